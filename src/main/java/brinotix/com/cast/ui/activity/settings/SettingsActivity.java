package brinotix.com.cast.ui.activity.settings;

import android.content.Intent;
import android.os.Bundle;

import com.kenumir.materialsettings.f.c_2;
import com.kenumir.materialsettings.f.d_2;
import com.vicastnes.R;

import brinotix.com.cast.App;
import brinotix.com.cast.ui.GamepadSettingsActivity;

/**
 * Settings screen. The sections reach K in the order onCreate calls them; nothing here reorders
 * them later.
 */
public class SettingsActivity extends com.kenumir.materialsettings.a 
{
	@Override
	public com.kenumir.materialsettings.g.c_2 N()
	{
		// This object is built around this activity, so it does not outlive it.
		return new com.kenumir.materialsettings.g.a(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// A spacer goes before every section except the first. The two trailing spacers end the
		// list.
		addSkinSetting();

		addSpacer();
		addPhysicalGamepadSetting();

		addSpacer();
		addGamesPresentationSetting();

		addSpacer();
		addVibrationSetting();

		addSpacer();
        addPrivacySetting();

		addSpacer();
		addSpacer();
	}

	private void addSpacer()
	{
		K(new com.kenumir.materialsettings.f.b_2(L()));
	}

	private void addSkinSetting()
	{
		c_2 header = new c_2(L());
		header.i(getString(R.string.gamepad_skin));
		K(header);

		// The key string here must stay the same wherever else this flag is read. Renaming it
		// separates the two.
		com.kenumir.materialsettings.f.a appEnginePref = new com.kenumir.materialsettings.f.a(L(), "GAMEPAD_CLASSIC_ENABLED");
		appEnginePref.n(getString(R.string.classic_gamepad));
		appEnginePref.m(getString(R.string.classic_gamepad_subtitle));
		appEnginePref.l(false);
		appEnginePref.g(L());
		K(appEnginePref);
	}

	private void addGamesPresentationSetting()
	{
		c_2 header = new c_2(L());
		header.i(getString(R.string.games_presentation));
		K(header);

		com.kenumir.materialsettings.f.a appEnginePref = new com.kenumir.materialsettings.f.a(L(), "LIST_VIEW_ENABLED");
		appEnginePref.n(getString(R.string.list_view_page_presentation));
		appEnginePref.m(getString(R.string.list_view_page_presentation_subtitle));
		// Both this and the skin entry pass false to l, while the vibration entry passes true.
		appEnginePref.l(false);
		appEnginePref.g(L());
		K(appEnginePref);
	}

    private void addVibrationSetting()
    {
        c_2 header = new c_2(L());
        header.i(getString(R.string.vibration));
        K(header);

        com.kenumir.materialsettings.f.a appEnginePref = new com.kenumir.materialsettings.f.a(L(), "VIBRATION_ENABLED");
        appEnginePref.n(getString(R.string.vibration_title));
        appEnginePref.l(true);
        appEnginePref.g(L());
        K(appEnginePref);
    }

	private void addPhysicalGamepadSetting()
	{
		c_2 header = new c_2(L());
		header.i(getString(R.string.physical_gamepad));
		K(header);

		d_2 gamepadKeysPref = new d_2(L(), "GAMEPAD_KEYS_MAPPING");
		gamepadKeysPref.l(getString(R.string.gamepad_keys_mapping));
		gamepadKeysPref.k(getString(R.string.gamepad_keys_mapping_subtitle));
		gamepadKeysPref.j(new d_2.b_2() {
			@Override
			public void a(d_2 item)
			{
				// The listener starts the key-mapping screen from this activity. No value is
				// handed over.
				SettingsActivity.this.startActivity(new Intent(SettingsActivity.this, GamepadSettingsActivity.class));
			}
		});
		K(gamepadKeysPref);
	}

    private void addPrivacySetting() {
        c_2 header = new c_2(L());
        header.i(getString(R.string.privacy_policy));
        K(header);

        d_2 privacyPageLinkPref = new d_2(L(), "PRIVACY_POLICY");
        privacyPageLinkPref.l(getString(R.string.privacy_policy_review));
        privacyPageLinkPref.j(new d_2.b_2() {
            @Override
            public void a(d_2 item)
            {
            // The app-wide singleton shows the policy, using this activity as the host.
            App.getInstance().showPrivacyPolicy(SettingsActivity.this);
            }
        });
        K(privacyPageLinkPref);
	}
}
