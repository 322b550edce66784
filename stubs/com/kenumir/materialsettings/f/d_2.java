/*
 * Plain stand-in for the com.kenumir.materialsettings settings-screen library (not served here):
 * a clickable text item.
 */
package com.kenumir.materialsettings.f;

import android.view.View;

public class d_2 extends Item {

	public interface b_2 {
		void a(d_2 item);
	}

	private String title;
	private String subtitle;
	private b_2 listener;

	public d_2(com.kenumir.materialsettings.a activity, String key) {
		super(activity);
	}

	/** Title. */
	public void l(String title) {
		this.title = title;
	}

	/** Subtitle. */
	public void k(String subtitle) {
		this.subtitle = subtitle;
	}

	/** Click listener. */
	public void j(b_2 listener) {
		this.listener = listener;
	}

	@Override
	public View createView() {
		View row = texts(title, subtitle);
		row.setOnClickListener(v -> {
			if (listener != null) {
				listener.a(this);
			}
		});
		return row;
	}
}
