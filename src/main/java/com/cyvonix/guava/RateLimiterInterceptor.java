/*
 * Runs around each annotated method. It evaluates the annotation's key expression against the
 * call's arguments and asks the shared RateLimiterHandler for permits. If permits are granted, the
 * call proceeds. If they are denied, it throws the configured exception type, built through its
 * String constructor with a message naming the key, or returns null when the IgnoreException
 * default is left.
 */
package com.cyvonix.guava;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.LocalVariableTableParameterNameDiscoverer;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;

public class RateLimiterInterceptor implements MethodInterceptor {
    private static final Logger log = LoggerFactory.getLogger(RateLimiterInterceptor.class);

    private ExpressionParser parser = new SpelExpressionParser();
    private LocalVariableTableParameterNameDiscoverer discoverer = new LocalVariableTableParameterNameDiscoverer();
    private RateLimiterHandler rateLimiterHandler;


    public RateLimiterInterceptor(RateLimiterHandler rateLimiterHandler){
        this.rateLimiterHandler = rateLimiterHandler;
    }
    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
        Method method = invocation.getMethod();
        GuavaRateLimiter rateLimiter = method.getAnnotation(GuavaRateLimiter.class);
        Object[] parameters = invocation.getArguments();
        // The key is SpEL, so literals need quotes: "'user:' + #id" with argument id 7 gives
        // user:7, so each id gets its own limiter.
        String key = parseExpression(rateLimiter.key(), method, parameters);
        double permitsPerSecond = rateLimiter.permitsPerSecond();
        int permits = rateLimiter.permits();
        long waitTime = rateLimiter.timeout();
        TimeUnit timeUnit = rateLimiter.timeUnit();

        if (!rateLimiterHandler.tryAcquire(key, permitsPerSecond, permits, waitTime, timeUnit)) {
            String limitExceededMessage = String.format("Rate limiter [%s] has exceeded limit", key);
            if(rateLimiter.exception() != IgnoreException.class){
                // The exception class needs a public constructor taking one String, or
                // getConstructor throws NoSuchMethodException instead.
                throw rateLimiter.exception().getConstructor(String.class).newInstance(limitExceededMessage);
            }
            // Limit exceeded without a configured exception: skip the call
            return null;
        }
        return invocation.proceed();
    }

    private String parseExpression(String key, Method method, Object[] parameters){
        // Parameter names are read from the compiled class's local variable table.
        String[] paramNames = discoverer.getParameterNames(method);
        StandardEvaluationContext context = new StandardEvaluationContext();
        for (int i = 0; i < paramNames.length; i++) {
            // Each argument becomes a SpEL variable under its parameter name, referenced as #name
            // in the key.
            context.setVariable(paramNames[i], parameters[i]);
        }
        // A fresh context per call keeps one invocation's arguments out of another's evaluation;
        // the result is converted to String.
        return parser.parseExpression(key).getValue(context, String.class);
    }
}
