/*
 * Spring configuration that enables annotation caching, binds GuavaProperties and builds one Guava
 * cache manager from those settings. It then exposes a cache template over that manager and a
 * single rate-limiter handler bean.
 */
package com.cyvonix.guava;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;

import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.cache.guava.GuavaCacheManager;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableCaching
@EnableConfigurationProperties({GuavaProperties.class})
public class GuavaConfiguration {
    @Resource
    private GuavaProperties guavaProperties;

    @Bean
    public GuavaCacheManager guavaCacheManager(ObjectProvider<CacheLoader<Object, Object>> cacheLoader) {
        CacheBuilder<Object, Object> cacheBuilder = CacheBuilder.newBuilder();

        // Each setting is applied only when its property is positive, so zero or a negative value
        // keeps Guava's default; for example, maximumSize 0 leaves caches unbounded in size.
        if (guavaProperties.getMaximumSize() > 0)
            cacheBuilder.maximumSize(guavaProperties.getMaximumSize());
        // Expiry values are read as seconds, so 60 drops an entry a minute after its last access
        // or its last write.
        if (guavaProperties.getExpireAfterAccess() > 0)
            cacheBuilder.expireAfterAccess(guavaProperties.getExpireAfterAccess(), TimeUnit.SECONDS);
        if (guavaProperties.getExpireAfterWrite() > 0)
            cacheBuilder.expireAfterWrite(guavaProperties.getExpireAfterWrite(), TimeUnit.SECONDS);

        // Guava allows refreshAfterWrite only on a loading cache, so refresh is set only when a
        // CacheLoader bean exists.
        if (guavaProperties.getRefreshAfterWrite() > 0 && cacheLoader.getIfAvailable() != null)
            cacheBuilder.refreshAfterWrite(guavaProperties.getRefreshAfterWrite(), TimeUnit.SECONDS);

        if (guavaProperties.getInitialCapacity() > 0)
            cacheBuilder.initialCapacity(guavaProperties.getInitialCapacity());
        if (guavaProperties.getConcurrencyLevel() > 0)
            cacheBuilder.concurrencyLevel(guavaProperties.getConcurrencyLevel());

        GuavaCacheManager guavaCacheManager = new GuavaCacheManager();
        guavaCacheManager.setCacheBuilder(cacheBuilder);
        // getIfAvailable returns null when no CacheLoader bean is defined, so in that case the
        // manager gets no loader.
        guavaCacheManager.setCacheLoader(cacheLoader.getIfAvailable());
        return guavaCacheManager;
    }

    @Bean
    public GuavaCacheTemplate guavaCacheTemplate(GuavaCacheManager guavaCacheManager) {
        return new GuavaCacheTemplate(guavaCacheManager);
    }

    @Bean
    public RateLimiterHandler rateLimiterHandler() {
        return new RateLimiterHandler();
    }
}
