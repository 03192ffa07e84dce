package com.parse;

import org.json.JSONObject;

/**
 * Stand-in for the Parse client library's push route: a class made by PushRouteFactory, given
 * the route's data.
 */
interface PushRoute {

    void setData(JSONObject data);
}
