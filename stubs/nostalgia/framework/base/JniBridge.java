// A plain stand-in for the native emulator engine. It emulates no console: its "machine" is one
// number that starts from the ROM bytes and moves on with every frame and the keys held in it, and
// the frame is a pattern of 8 x 8 blocks coloured from that number. So the picture follows only
// from the ROM, the frames run and the input, and reset, saved and restored states show on screen.
package nostalgia.framework.base;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class JniBridge {

    private long romSeed;
    private long machine;
    private int frameCount;

    public void loadRom(byte[] rom) {
        romSeed = Arrays.hashCode(rom);
        reset();
    }

    public void reset() {
        machine = romSeed;
        frameCount = 0;
    }

    /** Runs one frame; keyStates holds the button bits of each port. */
    public void runFrame(int[] keyStates) {
        frameCount++;
        machine = mix(machine + frameCount * 31L + Arrays.hashCode(keyStates));
    }

    /** Fills pixels (ARGB, rows of width) with the current frame. */
    public void getPixels(int[] pixels, int width) {
        for (int i = 0; i < pixels.length; i++) {
            int block = (i / width / 8) * 1024 + (i % width) / 8;
            pixels[i] = 0xFF000000 | (int) mix(machine + block);
        }
    }

    public byte[] saveState() {
        return ByteBuffer.allocate(12).putLong(machine).putInt(frameCount).array();
    }

    public void loadState(byte[] state) {
        ByteBuffer buffer = ByteBuffer.wrap(state);
        machine = buffer.getLong();
        frameCount = buffer.getInt();
    }

    private static long mix(long value) {
        value = (value ^ (value >>> 33)) * 0xff51afd7ed558ccdL;
        value = (value ^ (value >>> 33)) * 0xc4ceb9fe1a85ec53L;
        return value ^ (value >>> 33);
    }
}
