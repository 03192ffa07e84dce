package com.parse;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Parse client library's push channel state: the channels this device is
 * subscribed to, kept in memory and saved in the app's preferences; pushes for the device are
 * handed on as broadcasts.
 */
final class PushChannels {

    private static final String TAG = "com.parse.ParsePushRouter";
    private static final String PREFS = "com.parse.PushChannels";

    static final List channels = new ArrayList();
    private static boolean loaded = false;

    private PushChannels() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Reads the saved channels once, before the first use of the list. */
    private static void load(Context context) {
        synchronized (channels) {
            if (loaded) {
                return;
            }
            loaded = true;
            try {
                JSONArray saved = new JSONArray(prefs(context).getString("channels", "[]"));
                for (int i = 0; i < saved.length(); i++) {
                    channels.add(saved.getString(i));
                }
            } catch (JSONException e) {
                JsonEncoder.logError(TAG, "Unreadable saved channels", e);
            }
        }
    }

    static void saveState(Context context) {
        synchronized (channels) {
            loaded = true;
            prefs(context).edit().putString("channels", new JSONArray(channels).toString()).commit();
        }
    }

    static void onInstallationSaved(Context context) {
        JsonEncoder.logDebug(TAG, "Installation saved; channels follow the saved installation");
    }

    static boolean hasChannels(Context context) {
        load(context);
        synchronized (channels) {
            return !channels.isEmpty();
        }
    }

    static Boolean isSubscribed(Context context, String channel) {
        load(context);
        synchronized (channels) {
            return channels.contains(channel);
        }
    }

    /** Broadcasts the push: the payload's "action" (or the default receive action), with its channel and data. */
    static void routePush(Context context, org.json.JSONObject payload) {
        Intent intent = new Intent(payload.optString("action", "com.parse.push.intent.RECEIVE"));
        intent.putExtra("com.parse.Channel", payload.optString("channel", null));
        intent.putExtra("com.parse.Data", payload.toString());
        context.sendBroadcast(intent);
    }
}
