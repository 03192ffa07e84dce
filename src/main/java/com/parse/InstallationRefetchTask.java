/*
 * Refetches the installation to resolve a push for a channel that may be out of sync.
 */
package com.parse;

import java.util.List;

final class InstallationRefetchTask extends CallbackTask {
        final String channel;
        final PushService service;
        /**
         * Its result feeds the wrapped callback.
         */
        InstallationRefetchTask(ParseCallback2 wrapped, String chan, PushService svc) { super(wrapped); channel = chan; service = svc; }

        @Override
        public Object compute() throws ParseException{
            return checkSubscription();
        }

        /**
         * A refresh failure throws before the shared set is touched.
         */
        public Boolean checkSubscription() throws ParseException {
            ArrayValue refetchedInstallation = new ArrayValue();
            JsonEncoder.logDebug("com.parse.ParsePushRouter", "refetching installation to check for out of sync channel subscription in channel " + channel);
            
            refetchedInstallation.refresh();
            List names = refetchedInstallation.getList("channels");
            // Replacing and saving under one lock keeps the stored state equal to the refetched
            // list.
            synchronized (PushChannels.channels) {
                PushChannels.channels.clear();
                PushChannels.channels.addAll(names);
                PushChannels.saveState(service);
            }
            
            // The check runs against the set just refreshed, so a channel absent from the
            // refetched installation yields false.
            return PushChannels.isSubscribed(service, channel);
        }
    }
