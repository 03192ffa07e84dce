package com.parse;

/**
 * Specifies how a query accesses the cache
 */
public enum CacheMode {
    /**
     * In IGNORE_CACHE mode, the Query ignores the cache
     */
    IGNORE_CACHE,
    /**
     * In CACHE_ONLY mode, the Query only looks into cache.
     */
    CACHE_ONLY,
    /**
     * In NETWORK_ONLY mode, the Query only looks into network.
     */
    NETWORK_ONLY,
    /**
     * In CACHE_ELSE_NETWORK mode, the Query looks into cache and then goes to
     * network if cache missed
     */
    CACHE_ELSE_NETWORK,
    /**
     * In NETWORK_ELSE_CACHE mode, the Query looks into network and then goes to
     * cache if network failed
     */
    NETWORK_ELSE_CACHE,
    /**
     * In CACHE_THEN_NETWORK mode, the Query looks into cache and then performs
     * the query again on the network.
     */
    CACHE_THEN_NETWORK,
};
