/*
 * Plain stand-in for the com.kenumir.materialsettings settings-screen library (not served here):
 * an empty spacer item.
 */
package com.kenumir.materialsettings.f;

import android.view.View;
import android.widget.LinearLayout;

public class b_2 extends Item {

	public b_2(com.kenumir.materialsettings.a activity) {
		super(activity);
	}

	@Override
	public View createView() {
		View spacer = new View(activity);
		spacer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(16)));
		return spacer;
	}
}
