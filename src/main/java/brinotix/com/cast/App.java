/*
 * Builds the app's shared services once in onCreate and hands them out through static getters that
 * read the single stored instance. Startup order matters: the instance is set first, then covers,
 * ROM repository, preferences, billing and ads, Realm, the emulator core, settings and finally the
 * controller hub, which is built from the core. It also drives a one-time privacy dialog, which
 * loads a platform-specific HTML asset and records acceptance in preferences. Accessors for the
 * shader source, the palette size and the hardware scaling flag return fixed values.
 */
package brinotix.com.cast;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.vicastnes.R;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.Arrays;
import java.util.List;

import nostalgia.framework.base.JniBridge;

import brinotix.com.cast.ads.AdController;
import brinotix.com.cast.billing.RemoveAdsManager;
import brinotix.com.cast.callbacks.Marker;
import brinotix.com.cast.cache.GameSlotManager;
import brinotix.com.cast.controller.ControllerHub;
import brinotix.com.cast.covers.CoversProvider;
import brinotix.com.cast.romcache.RomRepository;

public class App extends Application {

	/**
	 * Set in onCreate; every static getter dereferences it, so calling one before onCreate runs
	 * throws NullPointerException.
	 */
	private static App instance;

	private CoversProvider coversProvider;
	private RomRepository romRepository;
	private List<String> extensions;
	private AdController adController;
	private GameSlotManager slotManager;
	private ControllerHub controllerHub;
	private Marker cheatManager;
	private RemoveAdsManager fileManager;
	private MaterialSettings settings;

	private SharedPreferences prefs;

	/**
	 * Chooses which privacy policy asset showPrivacyPolicy loads; configureCore overwrites this
	 * default for each listed platform.
	 */
	private String platformPrefix = "castnes";

	public static AdController getAdController() {
		return getInstance().adController;
	}

	public static Marker getCheatManager() {
		return getInstance().cheatManager;
	}

	public static CoversProvider getCoversProvider() {
		return getInstance().coversProvider;
	}

	public static GameSlotManager getSlotManager() {
		return getInstance().slotManager;
	}

	public static App getInstance() {
		return instance;
	}

	public static ControllerHub getControllerHub() {
		return getInstance().controllerHub;
	}

	public static RemoveAdsManager getFileManager() {
		return getInstance().fileManager;
	}

	public static RomRepository getRomRepository() {
		return getInstance().romRepository;
	}

	public static MaterialSettings getSettings() {
		return getInstance().settings;
	}

	private void configureCore() {
		// This switch has no default branch. For a platform not listed here, slotManager stays
		// null and platformPrefix keeps its previous value.
		switch (MaterialSettings.getCurrentPlatform()) {
			case GameGear:
				platformPrefix = "castretrogear";
				slotManager = new GameSlotManager(this, new GameGearCore(new JniBridge()));
				break;
			case Nes:
				platformPrefix = "castnes";
				slotManager = new GameSlotManager(this, new NesCore(new JniBridge()));
				break;
			case GameBoy:
				platformPrefix = "castgbc";
				slotManager = new GameSlotManager(this, new GameBoyCore(new JniBridge()));
				break;
		}
	}

	private void initControllerHub() {
		controllerHub = new ControllerHub(this, getSlotManager());
	}

	private void initRealm() {
		Realm.init(this);
		RealmConfiguration.Builder builder = new RealmConfiguration.Builder();
		// A schema change wipes the stored Realm data instead of migrating it.
		builder.deleteRealmIfMigrationNeeded();
		Realm.setDefaultConfiguration(builder.build());
	}

	private void initSettings() {
		settings = new MaterialSettings(this);
	}

	/**
	 * shouldShowPrivacy reads this key, so once it is true the dialog is no longer offered;
	 * apply() writes in the background.
	 */
	private void markPrivacyAccepted() {
		prefs.edit()
			.putBoolean("PRIVACY_SHOW", true)
			.apply();
	}

	/**
	 * Built once from a comma-separated string resource and then cached; for example "nes,zip"
	 * becomes ["nes", "zip"], with surrounding spaces kept because nothing trims them.
	 */
	public List<String> getExtensions() {
		if (extensions == null) {
			extensions = Arrays.asList(getString(R.string.game_file_extensions).split(","));
		}
		return extensions;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		androidx.appcompat.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		// Assigned before anything else because later steps, such as initControllerHub through
		// getSlotManager(), reach fields via getInstance().
		instance = this;

		coversProvider = new CoversProvider(this);

		romRepository = new RomRepository();

		prefs = getInstance().getSharedPreferences("SharedPreferencesMain", Context.MODE_PRIVATE);

		fileManager = new RemoveAdsManager(this);
		// Takes fileManager, so the billing manager must already exist at this point.
		adController = new AdController(this, fileManager);

		initRealm();

		// This must come before initControllerHub, which passes the core chosen here to
		// ControllerHub.
		configureCore();

		initSettings();

		initControllerHub();
	}

	/**
	 * Returns false before onCreate has set prefs, and true until the OK button has been tapped.
	 */
	public boolean shouldShowPrivacy() {
		return prefs != null
			&& !prefs.getBoolean("PRIVACY_SHOW", false);
	}

	public void showPrivacyPolicy(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
			new ContextThemeWrapper(
				context, R.style.myDialog));

		final View popupView = LayoutInflater.from(context)
			.inflate(R.layout.privacy_policy_popup_layout, null, false);

		WebView webView = popupView.findViewById(R.id.html_content);
		String fileName = String.format("file:///android_asset/privacy_policy_%s.html", platformPrefix);

		webView.loadUrl(fileName);
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);

		builder.setView(popupView);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				markPrivacyAccepted();
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Fragment shader that reads the alpha of s_texture as a 0..1 index and looks up the RGB
	 * colour at that x position in s_palette.
	 */
	public String getShaderSource() {
		return "precision mediump float;"
			+ "varying vec2 v_texCoord;"
			+ "uniform sampler2D s_texture;"
			+ "uniform sampler2D s_palette; "
			+ "void main(){\t\t float a = texture2D(s_texture, v_texCoord).a;"
			+ "\t\t float x = a;\t\t\t vec2 curPt = vec2(x, 0);      "
			+ "gl_FragColor.rgb = texture2D(s_palette, curPt).rgb;}";
	}

	/**
	 * Width of the palette the shader indexes into.
	 */
	public int getPaletteSize() {
		return 256;
	}

	public boolean isHardwareScalingEnabled() {
		return true;
	}
}
