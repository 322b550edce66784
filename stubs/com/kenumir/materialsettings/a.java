/*
 * Plain stand-in for the com.kenumir.materialsettings settings-screen library (not served here):
 * the activity base. It shows the added items, in the order they are added, as rows of a
 * vertical list inside a ScrollView.
 */
package com.kenumir.materialsettings;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.kenumir.materialsettings.f.Item;

public abstract class a extends Activity {

	private com.kenumir.materialsettings.g.c_2 storage;
	private LinearLayout list;

	/** The storage that the checkbox items read and write. */
	public abstract com.kenumir.materialsettings.g.c_2 N();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		storage = N();
		list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(list);
		setContentView(scroll);
	}

	/** What the items are built with. */
	public a L() {
		return this;
	}

	/** Adds the item's row below the rows added before it. */
	public void K(Item item) {
		list.addView(item.createView());
	}

	public com.kenumir.materialsettings.g.c_2 getStorage() {
		return storage;
	}
}
