/*
 * Draws text overlays as window views and tracks them in three static collections shared with
 * ToastHideTask: a map from id to view, the ids of timed toasts, and all ids in the order they
 * were added. onStart dispatches each startService intent by its action. Showing adds a view and
 * then calls lastToastShow, so only the newest toast is visible. Hiding removes a view and stops
 * the service once none remain. Any exception during dispatch removes every view and stops the
 * service.
 */
package com.qualcomm.QCARSamples.util.toast;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CustomToastService extends Service {
    /**
     * Static so that ToastHideTask can reach it and so that onCreate can remove views left over
     * from an earlier instance.
     */
    static HashMap mToasts = null;
    /**
     * hide() refuses to remove these ids, so a timed toast leaves only through its ToastHideTask
     * or a full clear.
     */
    static ArrayList mDurationToasts = null;
    /**
     * Oldest first; lastToastShow keeps only the last element visible.
     */
    static ArrayList mToastInsertOrder = null;

    /**
     * While true, lastToastShow keeps even the newest toast hidden.
     */
    private boolean mIsSuspend;
    private WindowManager mWindowManager;

    /**
     * Sets all three collections to null; onStart creates new ones on the next intent.
     */
    final void clearStatic() {
        if (mToasts != null) {
            try {
                for (Map.Entry e : (Set<Map.Entry>) mToasts.entrySet()) {
                    ((ToastView) e.getValue()).removeFromWindow();
                }
            }
            catch (Exception breakException) {
            }

            // A failure while removing views stops the loop and is swallowed, but the collections
            // are still cleared.
            mToasts.clear();
            mToasts = null;
        }

        if (mDurationToasts != null) {
            mDurationToasts.clear();
            mDurationToasts = null;
        }

        if (mToastInsertOrder != null) {
            mToastInsertOrder.clear();
            mToastInsertOrder = null;
        }
    }

    /**
     * Unlike hide, this also removes timed toasts.
     */
    private void forceHide() {
        clearStatic();
        stopSelf();
    }

    /**
     * An unknown id or the id of a timed toast changes nothing, but the visibility pass and the
     * empty check still run, so this call can still stop the service when no toasts remain.
     */
    private void hide(Intent intent) {
        String toastId = intent.getStringExtra(EXTRA_TOAST_ID);
        if ((mToasts.get(toastId) != null)
                && (!mDurationToasts.contains(toastId))) {
            ToastView targetToast = (ToastView) mToasts.get(toastId);
            targetToast.removeFromWindow();
            mToasts.remove(toastId);
            mToastInsertOrder.remove(toastId);
        }

        // Removing the newest toast reveals the one added before it.
        lastToastShow();

        if (mToasts.size() == 0) {
            clearStatic();
            stopSelf();
        }
    }

    // Only shown the top toast (the newest toast)
    final void lastToastShow() {
        // Example: with order [a, b, c], a and b become INVISIBLE and c becomes VISIBLE unless
        // suspended; an empty list does nothing.
        int len = mToastInsertOrder.size();
        for (int i = 0; i < len; i++) {
            String tempId = (String) mToastInsertOrder.get(i);
            ToastView targetToast = (ToastView) mToasts.get(tempId);
            if (i == len - 1) {
                if (!mIsSuspend) {
                    targetToast.setVisibility(View.VISIBLE);
                }
                else {
                    targetToast.setVisibility(View.INVISIBLE);
                }
            }
            else {
                targetToast.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shows every toast, not only the newest, until the next lastToastShow call hides the older
     * ones.
     */
    private void resumeAllShow() {
        mIsSuspend = false;
        int len = mToastInsertOrder.size();
        for (int i = 0; i < len; i++) {
            String tempId = (String) mToastInsertOrder.get(i);
            ToastView targetToast = (ToastView) mToasts.get(tempId);
            targetToast.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An id that is already shown is ignored, so its text is not replaced.
     */
    private void show(Intent intent) {
        String toastId = intent.getStringExtra(EXTRA_TOAST_ID);
        if (!mToasts.containsKey(toastId)) {
            ToastView toast = ToastView.createToast(this,
                                                    intent.getStringExtra(EXTRA_TEXT),
                                                    mWindowManager);
            toast.addToWindow();
            mToasts.put(toastId, toast);
            mToastInsertOrder.add(toastId);

            lastToastShow();
        }
    }

    private void showDuration(Intent intent) {
        // The id comes from the clock, so two calls within the same millisecond share an id and
        // the second is ignored by the check below.
        String toastId = "MyToast" + java.lang.System.currentTimeMillis();
        if (!mToasts.containsKey(toastId)) {
            String text = intent.getStringExtra(EXTRA_TEXT);
            // A missing extra gives 0, so the hide task runs on the next turn of the message loop.
            int duration = intent.getIntExtra(EXTRA_DURATION, 0);

            ToastView toast = ToastView.createToast(this, text, mWindowManager);
            toast.addToWindow();
            mToasts.put(toastId, toast);
            mDurationToasts.add(toastId);
            mToastInsertOrder.add(toastId);

            lastToastShow();

            // The Handler binds to the looper of the thread running onStart, so the hide task runs
            // on that same thread.
            Handler h = new Handler();
            h.postDelayed(new ToastHideTask(this, toastId), duration);
        }
    }

    /**
     * Only hides the current toasts; later shows still stay hidden because lastToastShow checks
     * mIsSuspend.
     */
    private void suspendAllHide() {
        mIsSuspend = true;
        for (Map.Entry e : (Set<Map.Entry>) mToasts.entrySet()) {
            ((ToastView) e.getValue()).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through startService intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // Clean all toasts if the Service restart.
        clearStatic();

        // These replace whatever the static fields held before this instance was created.
        mToasts = new HashMap<String, ToastView>();
        mDurationToasts = new ArrayList<String>();
        mToastInsertOrder = new ArrayList<String>();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // The fields can be null here when an earlier command cleared them but this instance has
        // not yet been destroyed.
        if (mToasts == null) {
            mToasts = new HashMap<String, ToastView>();
        }

        if (mDurationToasts == null) {
            mDurationToasts = new ArrayList<String>();
        }

        if (mToastInsertOrder == null) {
            mToastInsertOrder = new ArrayList<String>();
        }

        // Unknown actions are ignored; a null intent throws on getAction and ends up in the catch.
        try {
            if (CustomToastService.ACTION_SHOW.equals(intent.getAction())) {
                show(intent);
            }
            else if (CustomToastService.ACTION_HIDE.equals(intent.getAction())) {
                hide(intent);
            }
            else if (CustomToastService.ACTION_SHOW_DURATION.equals(intent
                    .getAction())) {
                showDuration(intent);
            }
            else if (CustomToastService.ACTION_FORCE_HIDE.equals(intent
                    .getAction())) {
                forceHide();
            }
            else if (CustomToastService.ACTION_SUSPEND_ALL_HIDE.equals(intent
                    .getAction())) {
                suspendAllHide();
            }
            else if (CustomToastService.ACTION_RESUME_ALL_SHOW.equals(intent
                    .getAction())) {
                resumeAllShow();
            }
        }
        catch (Exception exception) {
            // Any failure removes every toast and stops the service rather than leaving the
            // collections partly updated.
            clearStatic();
            stopSelf();
        }
    }

    // //////////////////////////////////////////////////
    // INTENT ACTION CONSTANT
    // //////////////////////////////////////////////////

    public static final String ACTION_SHOW_DURATION = "action_show_duration";
    public static final String ACTION_SHOW = "action_show";
    public static final String ACTION_HIDE = "action_hide";

    /**
     * Read as an int number of milliseconds.
     */
    public static final String EXTRA_DURATION = "extra_duration";
    public static final String EXTRA_TEXT = "extra_text";
    public static final String EXTRA_TOAST_ID = "extra_toast_Id";

    // Hide all the toasts in action.
    public static final String ACTION_FORCE_HIDE = "action_force_hide";
    public static final String ACTION_SUSPEND_ALL_HIDE = "action_suspend_all_hide";
    public static final String ACTION_RESUME_ALL_SHOW = "action_resume_all_show";
}
