/*
 * Contract for a query that can be run live or answered from cache.
 */
package com.parse;

interface CacheableQuery {
    Object fetch() throws ParseException;
    Object fetchCached(boolean forRemote);
}
