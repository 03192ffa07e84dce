package com.parse;

class ChannelRefreshTask extends CallbackTask {
    final ChannelSyncCallback owner;
    ChannelRefreshTask(ChannelSyncCallback c, ParseCallback2 wrapped) { super(wrapped); owner = c; }

    @Override
    public Object compute() {
        return runTask();
    }

    /**
     * Persists channel state through the owning callback's context; always returns null.
     */
    public Void runTask() {
        PushChannels.saveState(owner.context);
        return null;
    }
}
