package brinotix.com.cast;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Manages user preferences.
 * Stores settings in SharedPreferences and provides typed access.
 */
public class MaterialSettings {

	private final SharedPreferences prefs;

	/**
	 * Supported emulated platforms.
	 */
	public enum Platform {
		Nes("nes"),
		GameBoy("gb"),
		GameGear("gg");

		private final String shortName;

		Platform(String shortName) {
			this.shortName = shortName;
		}

		/**
		 * The loop matches "nes" case-insensitively, so this returns Nes. The throw is reached
		 * only if no constant's shortName equals "nes".
		 */
		static Platform getNesPlatform() {
			for (Platform platform : Platform.values()) {
				if ("nes".equalsIgnoreCase(platform.shortName)) {
					return platform;
				}
			}
			throw new IllegalStateException("Unresolved game name " + "nes");
		}
	}

	/**
	 * Gamepad rendering styles.
	 */
	public enum GamepadStyle {
		STYLED,
		NES_CLASSIC           // classic NES look
	}

	/**
	 * List layout options.
	 */
	public enum LayoutMode {
		Grid("Grid") {},
		/**
		 * The empty bodies make each constant an anonymous subclass, so getClass() is not
		 * LayoutMode.class. Use getDeclaringClass() instead.
		 */
		List("List") {};

		private final String label;

		LayoutMode(String label) {
			this.label = label;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	MaterialSettings(Context context) {
		// For package "a.b" the file is "a.b_materialsettings", so each package keeps its own
		// settings.
		String prefsName = context.getPackageName() + "_materialsettings";
		prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	public static Platform getCurrentPlatform() {
		// This always returns Nes, whatever is stored in prefs.
		return Platform.getNesPlatform();
	}

	/**
	 * @return the user-selected gamepad rendering style
	 */
	public GamepadStyle getGamepadStyle() {
		boolean useClassic = prefs.getBoolean("GAMEPAD_CLASSIC_ENABLED", false);
		// An unset key falls back to STYLED.
		return useClassic ? GamepadStyle.NES_CLASSIC : GamepadStyle.STYLED;
	}

	/**
	 * @return true if the current platform matches the given platform
	 */
	public boolean isPlatform(Platform platform) {
		// This is true only for Nes.
		return Platform.getNesPlatform() == platform;
	}

	/**
	 * @return the user-selected list layout (grid or list)
	 */
	public LayoutMode getListLayout() {
		boolean useListView = prefs.getBoolean("LIST_VIEW_ENABLED", false);
		return useListView ? LayoutMode.List : LayoutMode.Grid;
	}

	/**
	 * @return true if haptic feedback (vibration) is enabled
	 */
	public boolean isVibrationEnabled() {
		// Vibration is on when the key is absent.
		return prefs.getBoolean("VIBRATION_ENABLED", true);
	}
}
