/*
 * Routes a held push payload only after a subscription check confirms the channel.
 */
package com.parse;

import org.json.JSONObject;

final class PushPayloadCallback extends ParseCallback2 {

  final PushService service;
  final JSONObject payload;

  PushPayloadCallback(PushService service, JSONObject payload) {
    this.service = service;
    this.payload = payload;
  }

  /**
   * A null or false result leaves the payload unrouted.
   */
  void handleResult(Boolean subscribed, ParseException e ) {
    if (subscribed != null && subscribed) {
      PushChannels.saveState(service);
      PushChannels.routePush(service, payload);
    }
  }

  @Override
  public void done(Object result, ParseException e) {
    // The result must be a Boolean, or the cast fails.
    handleResult((Boolean) result, e);
  }
}
