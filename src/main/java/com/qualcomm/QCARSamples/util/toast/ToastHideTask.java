/*
 * Runs after the delay set by showDuration. It removes one timed toast from the window and from
 * all three static collections, reveals the next newest toast, and stops the service once no
 * toasts remain.
 */
package com.qualcomm.QCARSamples.util.toast;

/**
 * Removes a timed toast once its duration has passed.
 */
class ToastHideTask implements Runnable {
    private final String toastId;
    final CustomToastService service;

    ToastHideTask(CustomToastService service, String toastId) {
        this.service = service;
        this.toastId = toastId;
    }

    @Override
    public void run() {
        try {
            // If the id is already gone, only the visibility pass and the empty check run; if the
            // collections are null, the lookup throws and the catch clears everything and stops
            // the service.
            if (CustomToastService.mToasts.get(toastId) != null) {
                ToastView targetToast = (ToastView) CustomToastService.mToasts
                        .get(toastId);
                targetToast.removeFromWindow();

                CustomToastService.mToasts.remove(toastId);
                CustomToastService.mDurationToasts.remove(toastId);
                CustomToastService.mToastInsertOrder.remove(toastId);
            }

            // Done after the removal so that the toast added before this one becomes visible.
            service.lastToastShow();
            if (CustomToastService.mToasts.size() == 0) {
                service.clearStatic();
                service.stopSelf();
            }
        }
        catch (Exception exception) {

            service.clearStatic();
            service.stopSelf();
        }
    }
}
