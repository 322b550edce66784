/*
 * Supplies default labels and key codes for a twelve-button controller, and leaves layouts, audio
 * configs and the key map to subclasses.
 */
package brinotix.com.cast.cache;

import java.util.EnumSet;

public abstract class DefaultControllerConfig implements ControllerConfig {

    @Override
    public String[] getButtonNames() {
        return new String[]{"UP", "DOWN", "RIGHT", "LEFT", "START", "SELECT", "A", "B", "TURBO A", "TURBO B", "EXIT", "MENU"};
    }

    @Override
    public int[] getKeyCodes() {

        // EnumSet iterates in declaration order, so the codes end with Back then Menu, lining up
        // with EXIT and MENU.
        return InputKey.toCodes(EnumSet.of(
                InputKey.KeyUp,
                InputKey.KeyDown,
                InputKey.KeyRight,
                InputKey.KeyLeft,
                InputKey.KeyStart,
                InputKey.KeySelect,
                InputKey.KeyA,
                InputKey.KeyB,
                InputKey.KeyATurbo,
                InputKey.KeyBTurbo,
                InputKey.Key_Menu,
                InputKey.Key_Back));
    }
}
