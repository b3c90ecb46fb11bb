/*
 * Holds cache settings that Spring Boot binds from keys under guava.cache, matching relaxed names
 * such as guava.cache.maximum-size to maximumSize through the setters.
 */
package com.cyvonix.guava;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "guava.cache")
public class GuavaProperties {
    /**
     * Each field stays at Java's default of zero when its key is absent, so an unset value and an
     * explicit 0 look the same; the configuration test also sets maximum-size to -1 and finds the
     * cache unbounded.
     */
    private long maximumSize;
    private long expireAfterAccess;
    /**
     * In the configuration test, expire-after-write=1 removes an entry within 1.1 seconds.
     */
    private long expireAfterWrite;
    private long refreshAfterWrite;
    private int initialCapacity;
    private int concurrencyLevel;

    public long getMaximumSize() {
        return maximumSize;
    }

    public void setMaximumSize(long maximumSize) {
        this.maximumSize = maximumSize;
    }

    public long getExpireAfterAccess() {
        return expireAfterAccess;
    }

    public void setExpireAfterAccess(long expireAfterAccess) {
        this.expireAfterAccess = expireAfterAccess;
    }

    public long getExpireAfterWrite() {
        return expireAfterWrite;
    }

    public void setExpireAfterWrite(long expireAfterWrite) {
        this.expireAfterWrite = expireAfterWrite;
    }

    public long getRefreshAfterWrite() {
        return refreshAfterWrite;
    }

    public void setRefreshAfterWrite(long refreshAfterWrite) {
        this.refreshAfterWrite = refreshAfterWrite;
    }

    public int getInitialCapacity() {
        return initialCapacity;
    }

    public void setInitialCapacity(int initialCapacity) {
        this.initialCapacity = initialCapacity;
    }

    public int getConcurrencyLevel() {
        return concurrencyLevel;
    }

    public void setConcurrencyLevel(int concurrencyLevel) {
        this.concurrencyLevel = concurrencyLevel;
    }
}
