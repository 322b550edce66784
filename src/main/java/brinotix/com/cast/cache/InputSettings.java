/*
 * Wraps the native JniBridge as an Emulator. Held buttons are kept per port as bit masks, and each
 * runFrame merges turbo bits on alternate frames into a copy, passes it to the bridge, then pulls
 * the pixels into a Bitmap that draw and captureFrame use. load must run before the frame methods,
 * since it sizes the bitmap and pixel buffer from the subclass's layout; unload drops them.
 * Subclasses supply a ControllerConfig, usually a CoreConfig, whose key map gives the bits onKey
 * sets.
 */
package brinotix.com.cast.cache;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nostalgia.framework.base.JniBridge;

import brinotix.com.cast.romcache.RomEntity;

/**
 * A core on top of the engine: it keeps the keys held on each port, runs the engine a frame at a
 * time and keeps the last frame for drawing. Subclasses give the config and the layout of a ROM.
 */
public abstract class InputSettings implements Emulator {

    private final JniBridge bridge;
    /** Button bits held on each port. */
    private final int[] keyStates = new int[Port.values().length];
    /** Button bits held through a turbo key on each port; these are pressed every other frame. */
    private final int[] turboStates = new int[Port.values().length];
    /**
     * Flips on every runFrame, and turbo bits are added only on frames where it becomes true, so a
     * held turbo key is down one frame and up the next.
     */
    private boolean turboPhase;
    /**
     * Null before load and after unload.
     */
    private CacheSlot screen;
    private Bitmap frame;
    /**
     * One int per pixel, row by row, screen.width wide; kept across unload.
     */
    private int[] pixels;

    protected InputSettings(JniBridge bridge) {
        this.bridge = bridge;
    }

    public abstract ControllerConfig getConfig();

    public abstract CacheSlot getLayout(RomEntity entity);

    @Override
    public ControllerConfig getControllerConfig() {
        return getConfig();
    }

    @Override
    public CacheSlot createLayout(RomEntity entity) {
        return getLayout(entity);
    }

    /**
     * Starts the loaded game over.
     */
    @Override
    public void start() {
        // Resets the engine, not the held keys; the frame is refreshed so a view shows the reset
        // at once.
        bridge.reset();
        showFrame();
    }

    /**
     * Releases every held key; the game goes on.
     */
    @Override
    public void stop() {
        Arrays.fill(keyStates, 0);
        Arrays.fill(turboStates, 0);
    }

    /**
     * keyCode is a value of the key map: button bits, or a turbo value above 0xFF that holds the
     * bits of its button (KeyATurbo holds KeyA's).
     */
    @Override
    public void onKey(int port, int keyCode, boolean pressed) {
        int[] states = keyStates;
        int bits = keyCode;
        // Turbo values change both the target array and the bits. With NesCore, pressing 1001
        // (KeyATurbo) sets bit 0x01 in turboStates[port] and leaves keyStates as it was. Any value
        // above 0xFF other than KeyATurbo's is taken as KeyB turbo.
        if (keyCode > 0xFF) {
            Map<Integer, Integer> keyMap = getConfig().getKeyMap();
            InputKey button = keyCode == keyMap.get(InputKey.KeyATurbo.getCode()) ? InputKey.KeyA : InputKey.KeyB;
            states = turboStates;
            bits = keyMap.get(button.getCode());
        }
        if (pressed) {
            // OR and AND-NOT touch only this key's bits, so a repeated press, or a release of a
            // key not held, leaves the others as they were. port must be below the number of
            // Ports.
            states[port] |= bits;
        } else {
            states[port] &= ~bits;
        }
    }

    /**
     * The consoles these cores run have no pointer.
     */
    @Override
    public void onPointer(int x, int y) {
    }

    @Override
    public CacheSlot getScreen() {
        return screen;
    }

    @Override
    public void setKeyStates(int[] keyStates) {
        // Copies only the overlap: a shorter array leaves the later ports as they were, and a
        // longer one has its extra entries ignored. Turbo states are not touched.
        System.arraycopy(keyStates, 0, this.keyStates, 0, Math.min(keyStates.length, this.keyStates.length));
    }

    @Override
    public void reset() {
        // Only releases keys; the engine itself is reset by start.
        stop();
    }

    /**
     * Draws the last frame scaled to width x height at the canvas origin.
     */
    @Override
    public void draw(Canvas canvas, int width, int height) {
        if (frame != null) {
            // A null source rect takes the whole bitmap, so the 256 x 240 NES frame is stretched
            // to whatever width and height are given.
            canvas.drawBitmap(frame, null, new Rect(0, 0, width, height), null);
        }
    }

    void load(RomEntity entity, byte[] rom) {
        // Order matters: showFrame reads screen, frame and pixels, so they are set up before it,
        // and stop clears keys held in the previous game before the first frame.
        screen = createLayout(entity);
        frame = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888);
        pixels = new int[screen.width * screen.height];
        bridge.loadRom(rom);
        stop();
        showFrame();
    }

    void unload() {
        screen = null;
        frame = null;
    }

    void runFrame() {
        // A clone, so turbo bits go out for this frame only and are never stored in keyStates.
        // With Start (0x08) held and A turbo (0x01) on port 0, the frames send 0x09, 0x08, 0x09
        // and so on.
        int[] keys = keyStates.clone();
        turboPhase = !turboPhase;
        for (int port = 0; turboPhase && port < keys.length; port++) {
            keys[port] |= turboStates[port];
        }
        bridge.runFrame(keys);
        showFrame();
    }

    /** A copy of the last frame. */
    Bitmap captureFrame() {
        // A separate immutable copy, so the caller can keep or compress it while later frames
        // overwrite frame.
        return frame.copy(Bitmap.Config.ARGB_8888, false);
    }

    byte[] saveState() {
        // The engine's state bytes, which ThumbnailCache writes as a slot file.
        return bridge.saveState();
    }

    void loadState(byte[] state) {
        bridge.loadState(state);
        // Refreshed so that a paused game shows the loaded state at once.
        showFrame();
    }

    private void showFrame() {
        // Pulls the engine's pixels into the buffer, passing screen.width, then copies them into
        // frame with that stride; both buffers were sized from screen in load.
        bridge.getPixels(pixels, screen.width);
        frame.setPixels(pixels, 0, screen.width, 0, 0, screen.width, screen.height);
    }

    /**
     * The config of a core with one layout of a fixed frame size and one PCM port.
     */
    protected static class CoreConfig extends DefaultControllerConfig {

        /**
         * Fixes the order the constructor's bits follow, since getKeyMap pairs BUTTONS[i] with
         * bits[i].
         */
        private static final InputKey[] BUTTONS = {InputKey.KeyA, InputKey.KeyB, InputKey.KeySelect,
                InputKey.KeyStart, InputKey.KeyUp, InputKey.KeyDown, InputKey.KeyLeft, InputKey.KeyRight};

        private final List<CacheSlot> layouts = new ArrayList<>();
        private final List<AudioConfig> audioConfigs = new ArrayList<>();
        /**
         * Must hold at least eight values, one for each BUTTONS entry, or getKeyMap throws.
         */
        private final int[] bits;

        /**
         * bits are the values of A, B, Select, Start, Up, Down, Left and Right, in that order.
         */
        public CoreConfig(final int width, final int height, int... bits) {
            this.bits = bits;

            CacheSlot layout = new CacheSlot() {
                @Override
                public int estimateBytes() {
                    // Four bytes per ARGB pixel: 160 x 144 gives 92160, and 256 x 240 gives
                    // 245760.
                    return width * height * 4;
                }
            };
            layout.quality = 60;
            layout.name = "default";
            layout.width = width;
            layout.height = height;
            layouts.add(layout);

            AudioConfig audio = new AudioConfig() {
                @Override
                public int getChannels() {
                    return 1;
                }
            };
            audio.enabled = true;
            audio.format = AudioConfig.Format.PCM16;
            audio.bufferSize = 16384;
            audio.sampleRate = 22050;
            audioConfigs.add(audio);
        }

        @Override
        public CacheSlot getLayout() {
            // The constructor adds exactly one layout, so index 0 is always that layout.
            return layouts.get(0);
        }

        @Override
        public List<CacheSlot> getLayouts() {
            return layouts;
        }

        @Override
        public List<AudioConfig> getAudioConfigs() {
            return audioConfigs;
        }

        @Override
        public Map<Integer, Integer> getKeyMap() {
            // A new map on every call, so callers may change it freely; onKey builds one for each
            // turbo key event.
            Map<Integer, Integer> map = new HashMap<>();
            for (int i = 0; i < BUTTONS.length; i++) {
                map.put(BUTTONS[i].getCode(), bits[i]);
            }
            // The turbo values are above 0xFF, as in GameBoyCore.
            map.put(InputKey.KeyATurbo.getCode(), 1001);
            map.put(InputKey.KeyBTurbo.getCode(), 1002);
            return map;
        }
    }
}
