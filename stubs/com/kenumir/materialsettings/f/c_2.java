/*
 * Plain stand-in for the com.kenumir.materialsettings settings-screen library (not served here):
 * a section header item.
 */
package com.kenumir.materialsettings.f;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

public class c_2 extends Item {

	private String title;

	public c_2(com.kenumir.materialsettings.a activity) {
		super(activity);
	}

	/** Title. */
	public void i(String title) {
		this.title = title;
	}

	@Override
	public View createView() {
		TextView header = new TextView(activity);
		header.setText(title);
		header.setTypeface(Typeface.DEFAULT_BOLD);
		header.setPadding(dp(16), dp(8), dp(16), dp(4));
		return header;
	}
}
