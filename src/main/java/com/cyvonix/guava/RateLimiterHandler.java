/*
 * Keeps one Guava RateLimiter per key, created on first request, and lets callers try to take
 * permits from it within a timeout.
 */
package com.cyvonix.guava;

import com.google.common.util.concurrent.RateLimiter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class RateLimiterHandler {
    private final ReentrantLock reentrantLock = new ReentrantLock();
    private Map<String, RateLimiter> rateLimiterMap = new ConcurrentHashMap<>();

    public boolean tryAcquire(String key, double permitsPerSecond, int permits, long timeout, TimeUnit timeUnit) {
        RateLimiter rateLimiter = rateLimiterMap.get(key);
        // The second lookup under the lock stops two threads from creating separate limiters for
        // the same key. The rate passed on first use stays fixed for that key, and later rates are
        // ignored.
        if (rateLimiter == null) {
            try {
                reentrantLock.lock();
                rateLimiter = rateLimiterMap.get(key);
                if (rateLimiter == null) {
                    rateLimiter = RateLimiter.create(permitsPerSecond);
                    rateLimiterMap.put(key, rateLimiter);
                }
            } finally {
                reentrantLock.unlock();
            }
        }

        // Returns false when the permits can't be had within the timeout; with a timeout of 0 it
        // answers at once.
        return rateLimiter.tryAcquire(permits, timeout, timeUnit);
    }

    public Map<String, RateLimiter> getRateLimiterMap() {
        return rateLimiterMap;
    }
}
