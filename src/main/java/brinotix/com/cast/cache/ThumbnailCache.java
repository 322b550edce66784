/*
 * Maps each of eight fixed slots to two files in the ROM's folder, slotN.state and slotN.png, and
 * judges whether a slot is saved by the state file alone. saveLevel takes the state and a copy of
 * the frame from InputSettings and writes both; loadLevel feeds the state file back to the engine;
 * itemsByLevel reads thumbnails and dates back for display. IO failures come out as
 * EmulatorException rather than as checked exceptions.
 */
package brinotix.com.cast.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

import brinotix.com.cast.optional.Optional;

/**
 * The save slots of the loaded ROM. Each saved slot is a state file of the engine and a thumbnail
 * of the frame it was saved at, in the ROM's own folder; the state file's time is the slot's date.
 */
public final class ThumbnailCache {

    public enum Level {
        Slot1(1),
        Slot2(2),
        Slot3(3),
        Slot4(4),
        Slot5(5),
        Slot6(6),
        Slot7(7),
        Slot8(8);

        private final int number;

        Level(int number) {
            this.number = number;
        }

        /**
         * A linear search over the eight levels; a number outside 1 to 8, such as 0 or 9, gives
         * absent.
         */
        public static Optional<Level> fromNumber(int number) {
            for (Level level : values()) {
                if (level.number == number) {
                    return Optional.of(level);
                }
            }
            return Optional.absent();
        }

        public int getNumber() {
            return number;
        }
    }

    public static final class CachedBitmap {

        private final Level level;
        private final Bitmap bitmap;
        private final Date date;

        CachedBitmap(Level level, Bitmap bitmap, Date date) {
            this.level = level;
            this.bitmap = bitmap;
            this.date = date;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Date getDate() {
            return date;
        }

        public Level getLevel() {
            return level;
        }
    }

    private final File folder;
    private final InputSettings settings;

    ThumbnailCache(File folder, InputSettings settings) {
        this.folder = folder;
        this.settings = settings;
    }

    private File stateFile(Level level) {
        // Slot3 maps to slot3.state, with its thumbnail beside it as slot3.png.
        return new File(folder, "slot" + level.getNumber() + ".state");
    }

    private File thumbnailFile(Level level) {
        return new File(folder, "slot" + level.getNumber() + ".png");
    }

    public boolean hasItems() {
        for (Level level : Level.values()) {
            // Returns at the first saved slot found.
            if (!isAbsent(level)) {
                return true;
            }
        }
        return false;
    }

    public boolean isAbsent(Level level) {
        // Only the state file counts, so a slot whose png is missing still shows as saved.
        return !stateFile(level).isFile();
    }

    public int levelCount() {
        return Level.values().length;
    }

    public Map<Level, CachedBitmap> itemsByLevel() {
        // EnumMap keeps slot order, Slot1 first, and holds only the saved slots.
        Map<Level, CachedBitmap> items = new EnumMap<>(Level.class);
        for (Level level : Level.values()) {
            if (!isAbsent(level)) {
                // BitmapFactory.decodeFile returns null when the png is missing or unreadable, so
                // a CachedBitmap's bitmap can be null.
                Bitmap thumbnail = BitmapFactory.decodeFile(thumbnailFile(level).getPath());
                // The date is the state file's modification time, set by the slot's last save.
                items.put(level, new CachedBitmap(level, thumbnail, new Date(stateFile(level).lastModified())));
            }
        }
        return items;
    }

    /**
     * Saves the engine's state and the current frame into the slot, replacing what it held.
     */
    public void saveLevel(Level level) {
        try {
            // The state file goes first because FileUtils creates the missing ROM folder, which
            // the plain FileOutputStream below needs. A failure after this line leaves the new
            // state beside the old thumbnail.
            FileUtils.writeByteArrayToFile(stateFile(level), settings.saveState());
            try (OutputStream out = new FileOutputStream(thumbnailFile(level))) {
                // PNG is lossless, so Android ignores the quality of 100.
                settings.captureFrame().compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (IOException e) {
            // Thrown from a method with no throws clause, so EmulatorException is unchecked and
            // callers need not catch it.
            throw new EmulatorException("Unable to save slot " + level.getNumber() + ": " + e);
        }
    }

    /**
     * Puts the engine back in the state saved in the slot.
     */
    public void loadLevel(Level level) {
        try {
            // An empty slot has no state file, so reading it fails with an IOException, which is
            // wrapped the same way as save errors.
            settings.loadState(FileUtils.readFileToByteArray(stateFile(level)));
        } catch (IOException e) {
            throw new EmulatorException("Unable to load slot " + level.getNumber() + ": " + e);
        }
    }
}
