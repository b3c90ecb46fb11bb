/*
 * Marks a method for rate limiting. key is a SpEL expression over the method's parameters that
 * picks a shared limiter.
 */
package com.cyvonix.guava;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface GuavaRateLimiter {
    String key();
    double permitsPerSecond() default 1.0;
    int permits() default 1;
    /**
     * With a timeout of 0, a denied call fails at once rather than waiting.
     */
    long timeout() default 0l;
    TimeUnit timeUnit() default TimeUnit.MILLISECONDS;
    Class<? extends RuntimeException> exception() default IgnoreException.class;
}
