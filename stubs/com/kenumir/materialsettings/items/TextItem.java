/*
 * Plain stand-in for the com.kenumir.materialsettings settings-screen library (not served here):
 * a clickable text item.
 */
package com.kenumir.materialsettings.items;

import android.view.View;

import com.kenumir.materialsettings.MaterialSettings;

public class TextItem extends Item {

	public interface OnClickListener {
		void onClick(TextItem item);
	}

	private String title;
	private String subtitle;
	private OnClickListener listener;

	public TextItem(MaterialSettings activity, String key) {
		super(activity);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setOnClickListener(OnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public View createView() {
		View row = texts(title, subtitle);
		row.setOnClickListener(v -> {
			if (listener != null) {
				listener.onClick(this);
			}
		});
		return row;
	}
}
