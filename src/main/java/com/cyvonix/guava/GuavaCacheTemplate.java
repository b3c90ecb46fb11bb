/*
 * Wraps a Spring Guava cache manager so that callers read, write and evict entries by cache name
 * and key. Every method first looks up the named cache through getCache and then delegates to
 * Spring's Cache.
 */
package com.cyvonix.guava;

import org.springframework.cache.Cache;
import org.springframework.cache.guava.GuavaCacheManager;

public class GuavaCacheTemplate {
    private GuavaCacheManager guavaCacheManager;

    protected GuavaCacheTemplate(GuavaCacheManager guavaCacheManager) {
        this.guavaCacheManager = guavaCacheManager;
    }

    public Cache getCache(String cacheName) {
        return guavaCacheManager.getCache(cacheName);
    }

    public <T> T get(String cacheName, String key) {
        Cache cache = getCache(cacheName);
        Cache.ValueWrapper valueWrapper = cache.get(key);
        // A null wrapper means there is no entry. The unchecked cast leaves type checking to the
        // caller, so a wrong T fails where the result is used.
        return null == valueWrapper ? null : (T) valueWrapper.get();
    }

    public <T> void put(String cacheName, String key, T value) {
        Cache cache = this.getCache(cacheName);
        cache.put(key, value);
    }

    public <T> T putIfAbsent(String cacheName, String key, T value) {
        Cache cache = this.getCache(cacheName);
        Cache.ValueWrapper valueWrapper = cache.putIfAbsent(key, value);
        // Returns the value already present, and then nothing is stored; null means the new value
        // was stored.
        return null == valueWrapper ? null : (T) valueWrapper.get();
    }

    public void evict(String cacheName, String key) {
        Cache cache = this.getCache(cacheName);
        cache.evict(key);
    }

    public void clear(String cacheName) {
        Cache cache = this.getCache(cacheName);
        cache.clear();
    }
}
