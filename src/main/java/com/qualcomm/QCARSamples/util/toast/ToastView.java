/*
 * Wraps one inflated toast layout and adds or removes it as a TYPE_TOAST window. The static
 * helpers send intents to CustomToastService, which creates, times and hides these views. The
 * window manager is kept in a static field, so the one passed to the latest createToast call is
 * used by every instance.
 */
package com.qualcomm.QCARSamples.util.toast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import jp.ne.rakupuri.promoar.R;

/**
 * This class implements a custom toast, a view that contains the text to render
 * on the screen.
 */
public class ToastView {
    /**
     * Per-instance window parameters, filled in each time addToWindow runs.
     */
    final private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    private View view;

    /**
     * Shared by all instances and replaced by every constructor call and every createToast call.
     */
    private static WindowManager windowManager;

    private Context context;

    private ToastView(Context newContext, WindowManager wManager) {
        context = newContext;
        windowManager = wManager;
    }

    protected static ToastView createToast(Context newContext, String text,
                                           WindowManager wManager) {
        // The constructor is given null, so the field is set again below.
        ToastView toast = new ToastView(newContext, null);
        LayoutInflater inflater = (LayoutInflater) newContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the size comes from the layout parameters set in
        // addToWindow.
        View toastLayout = inflater.inflate(R.layout.toast_layout, null);

        TextView toastTV = (TextView) toastLayout.findViewById(R.id.toast_text);
        toastTV.setText(text);

        toast.view = toastLayout;
        // Replaces the window manager for every existing toast as well.
        windowManager = wManager;

        return toast;
    }

    /**
     * The service ignores ids of timed toasts, so this only removes toasts shown with showToast.
     */
    public static void hideToast(Context context, String toastId) {
        Intent toastIntent = new Intent(context, CustomToastService.class);
        toastIntent.putExtra(CustomToastService.EXTRA_TOAST_ID, toastId);
        toastIntent.setAction(CustomToastService.ACTION_HIDE);
        context.startService(toastIntent);
    }

    /**
     * The service generates the id from the clock, so the caller gets no id; the toast ends only
     * after the delay or on a force hide.
     */
    public static void showToastForDuration(Context context, String text,
                                            int durationMS) {
        Intent toastIntent = new Intent(context, CustomToastService.class);
        toastIntent.setAction(CustomToastService.ACTION_SHOW_DURATION);
        toastIntent.putExtra(CustomToastService.EXTRA_TEXT, text);
        toastIntent.putExtra(CustomToastService.EXTRA_DURATION, durationMS);
        context.startService(toastIntent);
    }

    /**
     * Sending an id that is still shown is ignored; hide the toast with the same id before reusing
     * it.
     */
    public static void showToast(Context context, String text, String toastId) {
        Intent toastIntent = new Intent(context, CustomToastService.class);
        toastIntent.setAction(CustomToastService.ACTION_SHOW);
        toastIntent.putExtra(CustomToastService.EXTRA_TEXT, text);
        toastIntent.putExtra(CustomToastService.EXTRA_TOAST_ID, toastId);
        context.startService(toastIntent);
    }

    /**
     * Adds the view to the window and sets the desired layout parameters.
     */
    protected void addToWindow() {
        // Fixed height of 80 px across the full width. The flags keep the screen on while the
        // toast shows and let touches and focus pass to the windows beneath.
        layoutParams.height = 80;
        layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = android.R.style.Animation_Toast;
        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;

        // Fallback inflation that needs an Activity context; createToast always sets a view, so
        // toasts made by the service skip it.
        if (view == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(
                                    R.layout.toast_layout,
                                    (ViewGroup) ((Activity) context).findViewById(R.id.root));
        }

        // Places the toast at the top of the screen, centred horizontally.
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

        // Detaching first lets addToWindow run twice on the same toast without addView rejecting a
        // view that already has a parent.
        if (view.getParent() != null) {
            windowManager.removeView(view);
        }

        windowManager.addView(view, layoutParams);
    }

    protected void setVisibility(int visibility) {
        view.setVisibility(visibility);
    }

    /**
     * Does nothing when the view is not attached, so repeated removal calls are harmless.
     */
    protected void removeFromWindow() {
        if (view.getParent() != null) {
            windowManager.removeView(view);
        }
    }

}
