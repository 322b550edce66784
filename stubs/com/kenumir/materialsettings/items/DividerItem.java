/*
 * Plain stand-in for the com.kenumir.materialsettings settings-screen library (not served here):
 * an empty spacer item.
 */
package com.kenumir.materialsettings.items;

import android.view.View;
import android.widget.LinearLayout;

import com.kenumir.materialsettings.MaterialSettings;

public class DividerItem extends Item {

	public DividerItem(MaterialSettings activity) {
		super(activity);
	}

	@Override
	public View createView() {
		View spacer = new View(activity);
		spacer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(16)));
		return spacer;
	}
}
