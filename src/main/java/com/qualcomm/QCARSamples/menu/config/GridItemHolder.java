/*
 * Holds the widgets of one grid cell plus its blink animation, shared by the adapter's getView and
 * the download listener.
 */
package com.qualcomm.QCARSamples.menu.config;

import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class GridItemHolder {
	ImageView icon;
	TextView date, title;
	ImageView downloadBadge, downloadingBadge, downloadedBadge;
	ProgressBar progress;
	AlphaAnimation blinkAnimation;
}
