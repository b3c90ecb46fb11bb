/*
 * Runs the example application together with a LimitedService bean and checks the starter's
 * behaviour: the cache manager type, skipped or rejected calls past the rate limit, exceptions
 * passing through, the cache template, Cacheable results, and the handler's per-key limiters. One
 * context serves every test, so the bean's run counts, limiters and cache entries carry over; each
 * test uses its own method names, keys and cache name to stay independent.
 */
package com.cyvonix.guava.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyvonix.guava.GuavaCacheTemplate;
import com.cyvonix.guava.GuavaRateLimiter;
import com.cyvonix.guava.RateLimiterHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.cache.guava.GuavaCacheManager;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.junit4.SpringRunner;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = {ExampleApplication.class, ExampleApplicationTest.LimitedService.class})
public class ExampleApplicationTest {
    @Autowired
    private ApplicationContext context;
    @Autowired
    private LimitedService service;
    @Autowired
    private GuavaCacheTemplate template;
    @Autowired
    private RateLimiterHandler handler;

    @Test
    public void autoConfigurationServesTheStarter() {
        assertTrue(context.getBean(CacheManager.class) instanceof GuavaCacheManager);
        assertTrue(AopUtils.isAopProxy(context.getBean(ExampleApplication.ExampleService.class)));
    }

    @Test
    public void pastTheRateTheCallIsSkippedPerKey() {
        assertEquals("a", service.limited("a"));
        // At 0.1 permits a second the next permit for limited:a is ten seconds away, so this call
        // is skipped and returns null, while limited:b has its own limiter.
        assertNull(service.limited("a"));
        assertEquals("b", service.limited("b"));
        // Two runs, a then b; the skipped call never entered the method.
        assertEquals(2, service.runs("limited"));
    }

    @Test
    public void pastTheRateTheConfiguredExceptionIsThrown() {
        service.strict();
        try {
            service.strict();
            fail();
        } catch (LimitException e) {
            // The configured exception is thrown with a message naming the limiter key.
            assertEquals("Rate limiter [strict] has exceeded limit", e.getMessage());
        }
        assertEquals(1, service.runs("strict"));
    }

    @Test
    public void anExceptionInsideTheMethodComesOutUnchanged() {
        try {
            service.failing();
            fail();
        } catch (Exception e) {
            // The exact class shows the method's own exception is not wrapped by the proxy.
            assertEquals(Exception.class, e.getClass());
            assertEquals("boom", e.getMessage());
        }
    }

    @Test
    public void cacheTemplateReadsAndWritesByCacheName() {
        template.put("t", "a", 1);
        assertEquals(1, (int) template.get("t", "a"));
        assertNull(template.get("t", "missing"));
        // putIfAbsent returns the value already stored and keeps it; on a missing key it stores
        // the value and returns null.
        assertEquals(1, (int) template.putIfAbsent("t", "a", 2));
        assertNull(template.putIfAbsent("t", "b", 3));
        assertEquals(3, (int) template.get("t", "b"));
        template.evict("t", "a");
        assertNull(template.get("t", "a"));
        template.clear("t");
        assertNull(template.get("t", "b"));
    }

    @Test
    public void cacheableRunsTheMethodOncePerKey() {
        assertEquals(4, service.square(2));
        assertEquals(4, service.square(2));
        // One run shows the second call was answered from the squares cache.
        assertEquals(1, service.runs("square"));
    }

    @Test
    public void handlerKeepsOneLimiterPerKeyAndWaitsWithinTheTimeout() {
        assertTrue(handler.tryAcquire("direct", 5.0, 1, 0, TimeUnit.MILLISECONDS));
        Object limiter = handler.getRateLimiterMap().get("direct");
        // The first call took the free permit; at 5.0 a second the next is due about 200 ms later,
        // which a zero timeout cannot wait for but the one-second timeout below can.
        assertFalse(handler.tryAcquire("direct", 5.0, 1, 0, TimeUnit.MILLISECONDS));
        assertTrue(handler.tryAcquire("direct", 5.0, 1, 1, TimeUnit.SECONDS));
        // The same object shows later calls reuse the limiter made for this key.
        assertSame(limiter, handler.getRateLimiterMap().get("direct"));
    }

    public static class LimitException extends RuntimeException {
        public LimitException(String message) {
            super(message);
        }
    }

    public static class LimitedService {
        /**
         * A plain HashMap counting how often each method body actually ran.
         */
        private final Map<String, Integer> runs = new HashMap<>();

        public int runs(String method) {
            return runs.getOrDefault(method, 0);
        }

        private void ran(String method) {
            runs.merge(method, 1, Integer::sum);
        }

        @GuavaRateLimiter(key = "'limited:' + #name", permitsPerSecond = 0.1)
        public String limited(String name) {
            ran("limited");
            return name;
        }

        @GuavaRateLimiter(key = "'strict'", permitsPerSecond = 0.1, exception = LimitException.class)
        public void strict() {
            ran("strict");
        }

        @GuavaRateLimiter(key = "'failing'")
        public void failing() throws Exception {
            throw new Exception("boom");
        }

        @Cacheable("squares")
        public int square(int n) {
            ran("square");
            return n * n;
        }
    }
}
