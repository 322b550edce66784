/*
 * Drives the slot manager's input core with key events and checks, frame by frame, that its saved
 * state matches a separate JniBridge that loaded the same ROM bytes and ran each frame with the
 * key values the test expects for ports 0 to 3.
 */
package brinotix.com.cast.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Map;

import nostalgia.framework.base.JniBridge;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import brinotix.com.cast.App;
import brinotix.com.cast.romcache.RomEntity;

@RunWith(RobolectricTestRunner.class)
public class InputSettingsTest {

    private static final byte[] ROM = {0x4E, 0x45, 0x53, 0x1A, 1, 2, 3};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Both come from the slot manager after each ROM load.
     */
    private InputSettings core;
    private Map<Integer, Integer> keyMap;
    /** Runs the frames the core should have run, with the keys each should have held. */
    private final JniBridge expected = new JniBridge();

    @Before
    public void loadRom() throws Exception {
        File rom = folder.newFile("game.nes");
        FileUtils.writeByteArrayToFile(rom, ROM);
        App.getSlotManager().loadRom(new RomEntity(rom));
        core = App.getSlotManager().getInputSettings();
        keyMap = core.getControllerConfig().getKeyMap();
        expected.loadRom(ROM);
    }

    private void press(int port, InputKey key, boolean pressed) {
        // Key codes go through the controller's key map before reaching the core, so the test
        // presses keys as the app's configuration names them.
        core.onKey(port, keyMap.get(key.getCode()), pressed);
    }

    private void frame(int... keys) {
        core.runFrame();
        expected.runFrame(keys);
        // Equal save states after every frame mean any input difference shows up in the frame
        // where it happens.
        assertArrayEquals(expected.saveState(), core.saveState());
    }

    @Test
    public void keysHoldTheirBitsPerPortAndTurboKeysAlternate() {
        press(0, InputKey.KeyA, true);
        press(0, InputKey.KeyUp, true);
        press(1, InputKey.KeyB, true);
        frame(0x11, 0x02, 0, 0);

        press(0, InputKey.KeyUp, false);
        press(0, InputKey.KeyBTurbo, true);
        // While KeyBTurbo is held, port 0's value alternates 0x01, 0x03, 0x01 across frames; once
        // released it stays at 0x01.
        frame(0x01, 0x02, 0, 0);
        frame(0x03, 0x02, 0, 0);
        frame(0x01, 0x02, 0, 0);

        press(0, InputKey.KeyBTurbo, false);
        frame(0x01, 0x02, 0, 0);
        frame(0x01, 0x02, 0, 0);
    }

    @Test
    public void stopAndResetReleaseEveryKeyAndTheGameGoesOn() {
        press(0, InputKey.KeyA, true);
        press(2, InputKey.KeyATurbo, true);
        // Stop releases held keys, turbo ones included, so the next frame runs with zero on every
        // port.
        core.stop();
        frame(0, 0, 0, 0);

        press(1, InputKey.KeyStart, true);
        press(3, InputKey.KeyBTurbo, true);
        core.reset();
        frame(0, 0, 0, 0);
        frame(0, 0, 0, 0);
        assertTrue(App.getSlotManager().isRunning());
    }
}
