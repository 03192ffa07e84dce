/*
 * Hands a save command's JSON and its result to the controller's applyServerData. A result that is
 * not a JSONObject makes the cast throw ClassCastException.
 */
package com.parse;

import org.json.JSONObject;

class ObjectSaveCallback implements ResultCallback {

    final ObjectController controller;

    ObjectSaveCallback(ObjectController controller) {
        this.controller = controller;
    }

    @Override
    public void onResult(ParseCommand command, Object result) {
        this.controller.applyServerData(command.json, (JSONObject)result);
    }
}
