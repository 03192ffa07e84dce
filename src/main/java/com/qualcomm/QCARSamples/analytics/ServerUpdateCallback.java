/*
 * Receives the answer of the hasUpdatedServerData cloud function started by
 * ContentManager.checkServerUpdates. When there is no error and the result map has a "ret" entry,
 * it sets the manager's hasServerUpdates to whether ret's string form equals "true", then notifies
 * the manager's listener if one is set. On an error or a missing ret, nothing changes and no
 * listener is called.
 */
package com.qualcomm.QCARSamples.analytics;

import android.util.Log;

import com.parse.ParseException;
import com.parse.FunctionCallback;

import java.util.Map;

/**
 * サーバー側のコンテンツ更新チェックのコールバック
 */
class ServerUpdateCallback extends FunctionCallback {

    final ContentManager manager;

    @SuppressWarnings("unchecked")
    ServerUpdateCallback(ContentManager manager) {

        this.manager = manager;
    }

    @Override
    public void done(Object object, ParseException e) {
        // The cloud function's result is cast to a Map here.
        handleUpdateResult((Map) object, e);
    }

    public void handleUpdateResult(Map object, ParseException e) {
        // ret が "true" ならサーバー側に更新あり
        if (e == null && object != null && object.get("ret") != null) {
            Log.d("", "hasUpdatedServerData ret: " + object.get("ret").toString() + "  e: " + e);
            if (object.get("ret").toString().equals("true")) {
                manager.hasServerUpdates = true;
            } else {
                manager.hasServerUpdates = false;
            }
            if (manager.listener != null)
                manager.listener.onContentUpdated(manager.hasServerUpdates);

        }
    }
}
