/*
 * Plain stand-in for the com.kenumir.materialsettings settings-screen library (not served here):
 * a section header item.
 */
package com.kenumir.materialsettings.items;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.kenumir.materialsettings.MaterialSettings;

public class HeaderItem extends Item {

	private String title;

	public HeaderItem(MaterialSettings activity) {
		super(activity);
	}

	public void setTitle(String title) {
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
