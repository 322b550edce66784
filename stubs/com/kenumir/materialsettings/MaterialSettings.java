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

import com.kenumir.materialsettings.items.Item;
import com.kenumir.materialsettings.storage.StorageInterface;

public abstract class MaterialSettings extends Activity {

	private StorageInterface storage;
	private LinearLayout list;

	/** The storage that the checkbox items read and write. */
	public abstract StorageInterface initStorageInterface();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		storage = initStorageInterface();
		list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(list);
		setContentView(scroll);
	}

	/** The screen that the items are built with. */
	public MaterialSettings getHost() {
		return this;
	}

	/** Adds the item's row below the rows added before it. */
	public void addItem(Item item) {
		list.addView(item.createView());
	}

	public StorageInterface getStorage() {
		return storage;
	}
}
