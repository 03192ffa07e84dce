/*
 * Background task that persists the push channel state of its owner's context, yielding no result.
 */
package com.parse;

class ChannelRefreshTask extends CallbackTask {
    final ChannelSyncCallback owner;
    ChannelRefreshTask(ChannelSyncCallback owner, ParseCallback2 wrapped) { super(wrapped); this.owner = owner; }

    @Override
    public Object compute() {
        return runTask();
    }

    public Void runTask() {
        // Context comes from the owning callback, so it is saved after that callback has rebuilt
        // the channel set.
        PushChannels.saveState(owner.context);
        return null;
    }
}
