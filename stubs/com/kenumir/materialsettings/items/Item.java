/*
 * Plain stand-in for the com.kenumir.materialsettings settings-screen library (not served here):
 * the common base of the list items.
 */
package com.kenumir.materialsettings.items;

import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kenumir.materialsettings.MaterialSettings;

public abstract class Item {

	protected final MaterialSettings activity;

	protected Item(MaterialSettings activity) {
		this.activity = activity;
	}

	/** Builds this item's row. */
	public abstract View createView();

	protected int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
	}

	/** A vertical block of the title and, when set, the subtitle. */
	protected LinearLayout texts(String title, String subtitle) {
		LinearLayout texts = new LinearLayout(activity);
		texts.setOrientation(LinearLayout.VERTICAL);
		TextView titleView = new TextView(activity);
		titleView.setText(title);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		texts.addView(titleView);
		if (subtitle != null) {
			TextView subtitleView = new TextView(activity);
			subtitleView.setText(subtitle);
			texts.addView(subtitleView);
		}
		texts.setPadding(dp(16), dp(12), dp(16), dp(12));
		return texts;
	}
}
