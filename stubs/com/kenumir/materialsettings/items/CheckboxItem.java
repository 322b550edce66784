/*
 * Plain stand-in for the com.kenumir.materialsettings settings-screen library (not served here):
 * a checkbox item bound to a boolean key of the activity's storage.
 */
package com.kenumir.materialsettings.items;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.kenumir.materialsettings.MaterialSettings;

public class CheckboxItem extends Item {

	private final String key;
	private String title;
	private String subtitle;
	private boolean defaultValue;
	private boolean checked;

	public CheckboxItem(MaterialSettings activity, String key) {
		super(activity);
		this.key = key;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	/** Value used while nothing is stored under the key. */
	public void setDefaultValue(boolean defaultValue) {
		this.defaultValue = defaultValue;
		checked = defaultValue;
	}

	/** Reads the current value from the activity's storage. */
	public void loadValue(MaterialSettings activity) {
		checked = activity.getStorage().getBoolean(key, defaultValue);
	}

	@Override
	public View createView() {
		LinearLayout row = new LinearLayout(activity);
		LinearLayout texts = texts(title, subtitle);
		row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		final CheckBox checkBox = new CheckBox(activity);
		checkBox.setChecked(checked);
		checkBox.setOnCheckedChangeListener((button, isChecked) -> {
			checked = isChecked;
			activity.getStorage().putBoolean(key, isChecked);
		});
		row.addView(checkBox);
		row.setOnClickListener(v -> checkBox.toggle());
		return row;
	}
}
