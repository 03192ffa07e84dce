package com.parse;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Parse client library's cache: the objectId last saved per class, kept in memory.
 */
class CacheManager {

    private static final CacheManager instance = new CacheManager();

    private final Map objectIds = new HashMap();

    static CacheManager getInstance() {
        return instance;
    }

    synchronized void putObjectId(String className, String objectId) {
        objectIds.put(className, objectId);
    }

    synchronized String getObjectId(String className) {
        return (String) objectIds.get(className);
    }
}
