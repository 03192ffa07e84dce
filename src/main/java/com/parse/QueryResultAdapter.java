/*
 * Adapts a query controller to the cacheable contract.
 */
package com.parse;

import java.util.List;

class QueryResultAdapter implements CacheableQuery {

  final QueryController source;

  QueryResultAdapter(QueryController source) { this.source = source; }

  public List queryObjects() throws ParseException {
    return source.findFromNetwork();
  }

  public List queryCached(boolean defaultResult) {
    return source.findFromCache(defaultResult);
  }

  /**
   * Fetch goes to the network find.
   */
  @Override
  public Object fetch() throws ParseException {
    return queryObjects();
  }

  /**
   * The flag passes straight to the controller's cache lookup.
   */
  @Override
  public Object fetchCached(boolean defaultResult) {
    return queryCached(defaultResult);
  }
}
