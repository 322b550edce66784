/*
 * Stores bindings in one private SharedPreferences file, keyed by the Android key code as a string
 * with the button code as an int value. load rebuilds a SparseIntArray from every entry; bind
 * reads the entries, removes the button's old keys and writes the new pair.
 */
package brinotix.com.cast.input;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseIntArray;

import java.util.Map;

/**
 * The physical keys bound on the key-mapping screen: Android key code -> the code of the bound
 * button (one of ControllerConfig.getKeyCodes()), the value KeyHandler reads.
 */
public class KeyBindings {

  private static final String PREFS_NAME = "gamepad_key_bindings";

  public final SparseIntArray codes = new SparseIntArray();

  public static KeyBindings load(Context context) {
    KeyBindings bindings = new KeyBindings();
    for (Map.Entry<String, ?> entry : prefs(context).getAll().entrySet()) {
      // Keys are parsed back from decimal strings, for example "96" for KEYCODE_BUTTON_A.
      bindings.codes.put(Integer.parseInt(entry.getKey()), (Integer) entry.getValue());
    }
    return bindings;
  }

  /**
   * Binds the physical key to the button, in place of the key that was bound to it before.
   */
  public static void bind(Context context, int androidKeyCode, int buttonCode) {
    KeyBindings current = load(context);
    SharedPreferences.Editor editor = prefs(context).edit();
    // Keeps one key per button. Because the prefs are keyed by key code, putInt also moves the
    // pressed key off any button it held: binding key 96 to B when 96 held A leaves A unbound.
    for (int index = 0; index < current.codes.size(); index++) {
      if (current.codes.valueAt(index) == buttonCode) {
        editor.remove(String.valueOf(current.codes.keyAt(index)));
      }
    }
    // apply updates the in-memory prefs at once and writes to disk later, so an immediate load
    // already sees the change.
    editor.putInt(String.valueOf(androidKeyCode), buttonCode).apply();
  }

  private static SharedPreferences prefs(Context context) {
    return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }
}
