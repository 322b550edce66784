/*
 * Turns hardware key presses on a view into emulator key events. Each Android key code is looked
 * up in the loaded bindings. The resulting map value is decoded into a player and then into a menu
 * action or one or two emulator keys, using the controller key map. reset must run before keys are
 * handled, because the bindings stay null until then.
 */
package brinotix.com.cast.input;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import java.util.Map;

import brinotix.com.cast.cache.Emulator;
import brinotix.com.cast.ui.activity.control.BaseControllerActivity;

public class KeyHandler {

  private static final String TAG = KeyHandler.class.getSimpleName();

  private int[] splitCodes = new int[2];
  private boolean[] pressedState = new boolean[4];
  private Context context;

  private Emulator emulator;
  private KeyBindings keyBindings;
  private Map<Integer, Integer> keyMapping;

  public KeyHandler(Context context, Emulator emulator) {
    this.context = context;
    this.emulator = emulator;
    this.keyMapping = emulator.getControllerConfig().getKeyMap();
  }

  /**
   * Composite codes pack two map keys after a 10000 offset: 12003 becomes 2003, giving 2 and 3;
   * the shared array is overwritten on each call.
   */
  private void splitCode(int gameCode, int[] splitCodes) {
    int left, right;
    gameCode -= 10000;
    left = gameCode / 1000;
    right = gameCode - left * 1000;
    splitCodes[0] = left;
    splitCodes[1] = right;
  }

  private void processKey(int index, boolean pressedState) {
    Log.i(TAG, "processKey, mapValue: " + index);
    int indexPlayer;
    // values from 100000 upwards belong to the second player
    if (index >= 100000) {
      indexPlayer = 1;
      index -= 100000;
    } else {
      indexPlayer = 0;
    }
    // if map value is 900 then ignore
    if (index == 900) {
      return;
    }
    // 902 opens the menu on press only and assumes the context is a BaseControllerActivity.
    if (index == 902) {
      if (pressedState) {
        ((BaseControllerActivity) context).showMenu();
      }
    } else if (isComposite(index)) {
      // process composite key
      splitCode(index, splitCodes);
      // Both halves are pressed or released together for the player decoded above, so 112003 sends
      // keys 2 and 3 for player 1.
      emulator.onKey(indexPlayer, keyMapping.get(splitCodes[0]), pressedState);
      emulator.onKey(indexPlayer, keyMapping.get(splitCodes[1]), pressedState);
    } else {
      // process ordinary key
      Log.i(TAG, "process key " + index + " " + keyMapping);
      emulator.onKey(indexPlayer, keyMapping.get(index), pressedState);
    }
  }

  private static boolean isComposite(int code) {
    return code >= 10000;
  }


  public View createKeyView() {

    return new View(context) {

      @Override
      public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyBindings != null) {

          int mapValue = keyBindings.codes.get(keyCode, -1);
          // -1 marks an unbound key, which falls through to the default View handling.
          if (mapValue != -1) {

            processKey(mapValue, true);
            return true;
          }
        }
        return super.onKeyDown(keyCode, event);
      }

      @Override
      public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyBindings != null) {

          int mapValue = keyBindings.codes.get(keyCode, -1);
          if (mapValue != -1) {

            processKey(mapValue, false);
            return true;
          }
        }
        return super.onKeyUp(keyCode, event);
      }
    };
  }

  public void release() {
    context = null;
  }

  public void reset() {

    keyBindings = KeyBindings.load(context);
    this.emulator.stop();
    // Clears all four pressed flags so no key counts as held after a reset.
    for (int index = 0; index < pressedState.length; index++) {
      pressedState[index] = false;
    }
  }
}
