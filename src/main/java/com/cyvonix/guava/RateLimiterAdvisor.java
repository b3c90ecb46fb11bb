/*
 * Spring AOP advisor that applies a RateLimiterInterceptor, built around the given handler, to
 * methods annotated with GuavaRateLimiter.
 */
package com.cyvonix.guava;

import org.aopalliance.aop.Advice;
import org.springframework.aop.Pointcut;
import org.springframework.aop.support.AbstractPointcutAdvisor;
import org.springframework.aop.support.annotation.AnnotationMatchingPointcut;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;

@AutoConfigureAfter(GuavaConfiguration.class)
public class RateLimiterAdvisor extends AbstractPointcutAdvisor {
    /**
     * Matches on the method's own annotation, whatever class declares it.
     */
    private Pointcut pointcut = AnnotationMatchingPointcut.forMethodAnnotation(GuavaRateLimiter.class);
    private Advice advice;

    public RateLimiterAdvisor(RateLimiterHandler rateLimiterHandler) {
        this.advice = new RateLimiterInterceptor(rateLimiterHandler);
    }

    @Override
    public Pointcut getPointcut() {
        return this.pointcut;
    }

    @Override
    public Advice getAdvice() {
        return this.advice;
    }
}
