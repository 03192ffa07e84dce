/*
 * Handles the finished eventual save of an installation: a failure is logged and ends there;
 * otherwise the shared channel set is rebuilt from the installation's list, the push service is
 * stopped when no channels remain, and a background save is queued.
 */
package com.parse;

import android.content.Context;
import android.content.Intent;

import java.util.List;

final class ChannelSyncCallback extends ParseCallback {

  final Context context;
  final ArrayValue installation;

  ChannelSyncCallback(Context ctx, ArrayValue installation) {
    context = ctx;
    this.installation = installation;
  }

  @Override
  public void onSaveComplete(ParseException e) {
    if (e != null) {
      JsonEncoder.logError("com.parse.ParsePushRouter", "Failed to save installation eventually", e);
      return;
    }

    PushChannels.onInstallationSaved(context);

    // Clear and refill under one lock, so other holders never see a half-replaced set.
    synchronized (PushChannels.channels) {
      PushChannels.channels.clear();
      List names = installation.getList("channels");
      PushChannels.channels.addAll(names);
    }

    if (!PushChannels.hasChannels(context)) {
      // If we have no channels associated to this device, we no longer need to keep the service alive.
      JsonEncoder.logInfo("com.parse.ParsePushRouter", "Shutting down push service. No remaining channels");
      context.stopService(new Intent(context, PushService.class));
    }

    // Saves run after the set is rebuilt.
    new ChannelRefreshTask(this, null).execute();
  }
}
