/*
 * Checks how guava.cache properties shape the cache manager by starting a separate non-web context
 * per test with one property, fetching the cache named test, and observing eviction, expiry and
 * growth through put and get.
 */
package com.cyvonix.guava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.cache.Cache;
import org.springframework.cache.guava.GuavaCacheManager;
import org.springframework.context.ConfigurableApplicationContext;

public class GuavaConfigurationTest {
    /**
     * Set by cache() and closed after each test, so every test must call cache() first.
     */
    private ConfigurableApplicationContext context;

    @After
    public void close() {
        context.close();
    }

    private Cache cache(String property) {
        context = new SpringApplicationBuilder(GuavaConfiguration.class).web(false).properties(property).run();
        return context.getBean(GuavaCacheManager.class).getCache("test");
    }

    @Test
    public void maximumSizeEvictsTheOldestKey() {
        Cache cache = cache("guava.cache.maximum-size=1");
        cache.put("a", 1);
        cache.put("b", 2);
        // Spring's Cache.get returns null for an absent key, while a stored value comes back
        // wrapped and needs get() to unwrap it.
        assertNull(cache.get("a"));
        assertEquals(2, cache.get("b").get());
    }

    @Test
    public void expireAfterWriteDropsTheEntryAfterThatManySeconds() throws InterruptedException {
        Cache cache = cache("guava.cache.expire-after-write=1");
        cache.put("a", 1);
        assertEquals(1, cache.get("a").get());
        // Sleeping 1100 ms leaves 100 ms past the one-second expiry.
        Thread.sleep(1100);
        assertNull(cache.get("a"));
    }

    @Test
    public void refreshWithoutACacheLoaderLeavesTheCacheWorking() {
        Cache cache = cache("guava.cache.refresh-after-write=1");
        cache.put("a", 1);
        // Guava's CacheBuilder rejects refreshAfterWrite when building a cache without a
        // CacheLoader, so passing here shows the context still starts and stores values.
        assertEquals(1, cache.get("a").get());
    }

    @Test
    public void sizeBelowOneLeavesTheCacheUnbounded() {
        // With a limit of -1 all 100 entries stay readable.
        Cache cache = cache("guava.cache.maximum-size=-1");
        for (int i = 0; i < 100; i++)
            cache.put("k" + i, i);
        for (int i = 0; i < 100; i++)
            assertEquals(i, cache.get("k" + i).get());
    }
}
