/*
 * Checks that the thumbnail cache keeps numbered save slots per ROM: saving a slot records the
 * emulator frame, loading it brings that frame back, another ROM starts with empty slots, and the
 * slots survive quitting and loading the first ROM again.
 */
package brinotix.com.cast.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.File;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import brinotix.com.cast.App;
import brinotix.com.cast.cache.ThumbnailCache.Level;
import brinotix.com.cast.romcache.RomEntity;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailCacheTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final GameSlotManager manager = App.getSlotManager();

    /**
     * Writes a three-byte ROM whose first byte is the seed, so different seeds give different
     * ROMs, and returns the cache the manager made for it.
     */
    private ThumbnailCache load(String name, int seed) throws Exception {
        File rom = new File(folder.getRoot(), name);
        FileUtils.writeByteArrayToFile(rom, new byte[]{(byte) seed, 7, 9});
        manager.loadRom(new RomEntity(rom));
        return manager.getThumbnailCache().get();
    }

    /**
     * Reads every pixel of the frame the core captures now, row by row.
     */
    private int[] pixels() {
        Bitmap frame = manager.getInputSettings().captureFrame();
        int[] pixels = new int[frame.getWidth() * frame.getHeight()];
        frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        return pixels;
    }

    @Test
    public void loadingASavedSlotRestoresTheFrameAndSlotsArePerRom() throws Exception {
        ThumbnailCache first = load("first.nes", 1);
        assertFalse(first.hasItems());
        assertEquals(8, first.levelCount());

        manager.getInputSettings().runFrame();
        first.saveLevel(Level.Slot2);
        int[] saved = pixels();
        manager.getInputSettings().runFrame();
        // A second frame must change the first pixel, otherwise restoring the slot could not be
        // told from doing nothing.
        assertNotEquals(saved[0], pixels()[0]);

        first.loadLevel(Level.Slot2);
        assertArrayEquals(saved, pixels());
        assertTrue(first.hasItems());
        assertTrue(first.isAbsent(Level.Slot1));
        assertFalse(first.isAbsent(Level.Slot2));
        assertEquals(Collections.singleton(Level.Slot2), first.itemsByLevel().keySet());

        ThumbnailCache second = load("second.nes", 2);
        assertFalse(second.hasItems());
        assertTrue(second.isAbsent(Level.Slot2));

        // Quitting leaves no cache; loading the same file again must find the slot saved earlier.
        manager.quit();
        assertFalse(manager.getThumbnailCache().isPresent());
        ThumbnailCache again = load("first.nes", 1);
        assertFalse(again.isAbsent(Level.Slot2));
    }

    @Test
    public void levelsAreNumberedFromOne() {
        // Numbers outside 1 to 8 give an empty Optional rather than failing.
        assertFalse(Level.fromNumber(0).isPresent());
        assertEquals(Level.Slot1, Level.fromNumber(1).get());
        assertEquals(8, Level.fromNumber(8).get().getNumber());
        assertFalse(Level.fromNumber(9).isPresent());
    }
}
