package com.parse;

import org.json.JSONException;
import org.json.JSONObject;

/*
    Creates push route instances from a JSON description that holds
    the class name under "name" and its data under "data".
 */
class PushRouteFactory {

  Class routeClass;
  JSONObject data;

  protected PushRouteFactory() { }

  PushRouteFactory(JSONObject in) throws ClassNotFoundException {
    JsonEncoder.logInfo("com.parse.ParsePushRouter", "Creating factory for class " + in.optString("name"));

    routeClass = Class.forName(in.optString("name"));

    if (routeClass == null) {
      throw new ClassNotFoundException("Missing class definition in " + in);
    }

    // Null when "data" is absent or not an object.
    data = in.optJSONObject("data");
  }

  /*
      Subclasses may override this to decide whether an instance can be created
   */
  boolean isValid() {
    return true;
  }

  PushRoute createInstance() throws IllegalAccessException, InstantiationException {
    // Needs an accessible no-argument constructor. A class that is not a PushRoute fails the cast
    // with ClassCastException.
    PushRoute route = (PushRoute) routeClass.newInstance();
    route.setData(data);

    return route;
  }

  JSONObject toJson() {
    JSONObject out = null;
    try {
      out = new JSONObject();
      out.put("name", routeClass.getCanonicalName());
      // putOpt skips a null value, so "data" is then left out.
      out.putOpt("data", data);
    } catch (JSONException e) {
      JsonEncoder.logError("com.parse.ParsePushRouter", "Failed to encode route: " + e.getMessage());
      // Callers get null when encoding fails and must handle it.
      out = null;
    }
    return out;
  }
}
