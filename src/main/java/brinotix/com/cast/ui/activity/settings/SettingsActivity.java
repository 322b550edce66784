/*
 * Builds a preference screen on the MaterialSettings base: initStorageInterface supplies
 * preference-backed storage, and onCreate adds the sections in a fixed sequence, each a header
 * plus one entry, with divider items between them and two more at the end. The checkbox entries
 * load their current value as they are built. The two text entries only react to taps, one opening
 * the gamepad key-mapping screen and the other handing off to the application object's privacy
 * policy display.
 */
package brinotix.com.cast.ui.activity.settings;

import android.content.Intent;
import android.os.Bundle;

import com.kenumir.materialsettings.MaterialSettings;
import com.kenumir.materialsettings.items.CheckboxItem;
import com.kenumir.materialsettings.items.DividerItem;
import com.kenumir.materialsettings.items.HeaderItem;
import com.kenumir.materialsettings.items.TextItem;
import com.kenumir.materialsettings.storage.PrefStorageInterface;
import com.kenumir.materialsettings.storage.StorageInterface;
import com.vicastnes.R;

import brinotix.com.cast.App;
import brinotix.com.cast.ui.GamepadSettingsActivity;

/**
 * Settings screen. The sections reach addItem in the order onCreate calls them; nothing here reorders
 * them later.
 */
public class SettingsActivity extends MaterialSettings
{
	@Override
	public StorageInterface initStorageInterface()
	{
		// The checkbox entries below are stored through this object under the key strings passed
		// to their constructors, such as VIBRATION_ENABLED.
		return new PrefStorageInterface(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Runs before any entry is built, since every entry below is constructed with getHost()
		// from the base class.
		super.onCreate(savedInstanceState);

		// On screen the order is skin, physical gamepad, games presentation, vibration, privacy,
		// which differs from the order the helper methods are declared in below.
		addSkinSetting();

		addSpacer();
		addPhysicalGamepadSetting();

		addSpacer();
		addGamesPresentationSetting();

		addSpacer();
		addVibrationSetting();

		addSpacer();
        addPrivacySetting();

		// Two dividers in a row follow the privacy section and close the list.
		addSpacer();
		addSpacer();
	}

	private void addSpacer()
	{
		// A divider has no key or value, unlike the checkbox and text entries.
		addItem(new DividerItem(getHost()));
	}

	private void addSkinSetting()
	{
		HeaderItem header = new HeaderItem(getHost());
		header.setTitle(getString(R.string.gamepad_skin));
		addItem(header);

		CheckboxItem classicGamepadPref = new CheckboxItem(getHost(), "GAMEPAD_CLASSIC_ENABLED");
		classicGamepadPref.setTitle(getString(R.string.classic_gamepad));
		classicGamepadPref.setSubtitle(getString(R.string.classic_gamepad_subtitle));
		// The default is set before loadValue so it is in place when the stored value is read;
		// with nothing stored under this key the box shows unchecked.
		classicGamepadPref.setDefaultValue(false);
		classicGamepadPref.loadValue(getHost());
		addItem(classicGamepadPref);
	}

	private void addGamesPresentationSetting()
	{
		HeaderItem header = new HeaderItem(getHost());
		header.setTitle(getString(R.string.games_presentation));
		addItem(header);

		CheckboxItem listViewPref = new CheckboxItem(getHost(), "LIST_VIEW_ENABLED");
		listViewPref.setTitle(getString(R.string.list_view_page_presentation));
		listViewPref.setSubtitle(getString(R.string.list_view_page_presentation_subtitle));
		// Both this and the skin entry default to false, while the vibration entry passes true.
		listViewPref.setDefaultValue(false);
		listViewPref.loadValue(getHost());
		addItem(listViewPref);
	}

    private void addVibrationSetting()
    {
        HeaderItem header = new HeaderItem(getHost());
        header.setTitle(getString(R.string.vibration));
        addItem(header);

        // No subtitle is set on this entry, unlike the other two checkbox entries.
        CheckboxItem vibrationPref = new CheckboxItem(getHost(), "VIBRATION_ENABLED");
        vibrationPref.setTitle(getString(R.string.vibration_title));
        vibrationPref.setDefaultValue(true);
        vibrationPref.loadValue(getHost());
        addItem(vibrationPref);
    }

	private void addPhysicalGamepadSetting()
	{
		HeaderItem header = new HeaderItem(getHost());
		header.setTitle(getString(R.string.physical_gamepad));
		addItem(header);

		TextItem gamepadKeysPref = new TextItem(getHost(), "GAMEPAD_KEYS_MAPPING");
		gamepadKeysPref.setTitle(getString(R.string.gamepad_keys_mapping));
		gamepadKeysPref.setSubtitle(getString(R.string.gamepad_keys_mapping_subtitle));
		// Opens GamepadSettingsActivity with an explicit Intent on top of this screen; this
		// activity is not finished, so going back returns here.
		gamepadKeysPref.setOnClickListener(new TextItem.OnClickListener() {
			@Override
			public void onClick(TextItem item)
			{
				SettingsActivity.this.startActivity(new Intent(SettingsActivity.this, GamepadSettingsActivity.class));
			}
		});
		addItem(gamepadKeysPref);
	}

    private void addPrivacySetting() {
        HeaderItem header = new HeaderItem(getHost());
        header.setTitle(getString(R.string.privacy_policy));
        addItem(header);

        TextItem privacyPageLinkPref = new TextItem(getHost(), "PRIVACY_POLICY");
        privacyPageLinkPref.setTitle(getString(R.string.privacy_policy_review));
        privacyPageLinkPref.setOnClickListener(new TextItem.OnClickListener() {
            @Override
            public void onClick(TextItem item)
            {
            // The privacy page is shown by the application object; this activity is passed along
            // as the context.
            App.getInstance().showPrivacyPolicy(SettingsActivity.this);
            }
        });
        addItem(privacyPageLinkPref);
	}
}
