/*
 * Checks the on-screen gamepad against a second engine instance that is fed the same game bytes
 * and the key bits the touches should produce. Each test starts from the core with the game loaded
 * and the gamepad activity set up. Frames from the core come through nextFrame, and frames from
 * the reference engine come through expectedFrame. Every nextFrame must therefore be paired with
 * exactly one expectedFrame, and catchUp first lines the two engines up on the same frame. The
 * save and load test instead compares the core's frames with each other, and the quit test checks
 * the activity result and the core state.
 */
package brinotix.com.cast.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.vicastnes.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import nostalgia.framework.base.JniBridge;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import brinotix.com.cast.App;
import brinotix.com.cast.cache.GameSlotManager;
import brinotix.com.cast.cache.InputKey;
import brinotix.com.cast.romcache.RomEntity;
import brinotix.com.cast.time.Duration;
import brinotix.com.cast.ui.activity.control.GamepadLocalActivity;
import brinotix.com.cast.ui.slotpicker.GameStatesPickerDialog;

/**
 * The gamepad of a game loaded as the cast path loads it: keys, save and load slots, quit.
 */
@RunWith(RobolectricTestRunner.class)
public class GamepadLocalTest {
    /**
     * The same bytes go to a file for the app's core and straight to the reference engine, so both
     * run an identical game.
     */
    private static final byte[] ROM = {0x4E, 0x45, 0x53, 0x1A, 5, 8, 13};

    /**
     * A fresh folder for each test, deleted afterwards, holds the game file the core loads.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The app-wide slot manager that the gamepad activity drives; frames, key map and screen size
     * are all read from it.
     */
    private final GameSlotManager core = App.getSlotManager();
    /** Runs the frames the game should have run, with the keys each should have held. */
    private final JniBridge expected = new JniBridge();
    /**
     * Replaced whenever showGamepad runs, so the After method always tears down the latest
     * activity.
     */
    private ActivityController<GamepadLocalActivity> controller;
    private GamepadLocalActivity activity;

    @Before
    public void startGamepad() throws Exception {
        File rom = folder.newFile("game.nes");
        FileUtils.writeByteArrayToFile(rom, ROM);
        // The game is loaded before the activity is built, so the gamepad starts on a core that
        // already holds it.
        core.loadRom(new RomEntity(rom));
        expected.loadRom(ROM);
        showGamepad();
    }

    private void showGamepad() {
        // setup() takes the activity through create, start and resume, so its views are attached
        // and ready for touches.
        controller = Robolectric.buildActivity(GamepadLocalActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopGamepad() {
        controller.pause().stop().destroy();
    }

    /**
     * Returns the pixels in row order with a stride equal to the width, so two frames of the same
     * size compare element by element; a 4x2 bitmap gives 8 ints, with row 1 starting at index 4.
     */
    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    /** Lets the game loop run its next frame and gives that frame. */
    private int[] nextFrame() {
        final List<Bitmap> frames = new ArrayList<>();
        // The capture result is only collected when the main looper runs, which is why the loop
        // below advances it.
        core.captureScreen(Duration.ofSeconds(5)).subscribe(frames::add);
        // Advances the main looper 1 ms at a time for up to 100 steps and stops as soon as a frame
        // arrives; if none arrives, frames.get(0) throws and fails the test.
        for (int ms = 0; frames.isEmpty() && ms < 100; ms++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        }
        return pixels(frames.get(0));
    }

    private int[] expectedFrame(int port0Keys) {
        // Each call advances the reference engine by exactly one frame, with ports 1 to 3 idle. It
        // is written first in the assertions, so Java evaluates it before the paired nextFrame.
        expected.runFrame(new int[]{port0Keys, 0, 0, 0});
        // The core's screen size sizes the buffer, so the result has the same length and layout as
        // the pixels nextFrame returns.
        int width = core.getInputSettings().getScreen().width;
        int[] pixels = new int[width * core.getInputSettings().getScreen().height];
        expected.getPixels(pixels, width);
        return pixels;
    }

    /** Brings the expected engine to the frame the game is at (it ran some before the gamepad showed). */
    private void catchUp() {
        int[] shown = nextFrame();
        // Runs keyless reference frames until one matches the shown frame. Frames 0 to 9 may
        // mismatch, but the eleventh mismatch trips the assertion, so a match must come within 11
        // frames.
        for (int frames = 0; !Arrays.equals(expectedFrame(0), shown); frames++) {
            assertTrue(frames < 10);
        }
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are the same instant with no meta state, and the event goes
        // straight to the view without passing through a window.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Touches the d-pad halfway out from its centre, at the angle given (0 is right, 90 up). */
    private void touchDPad(int action, double degrees) {
        View dpad = activity.findViewById(R.id.dpad_container_view);
        float x = dpad.getWidth() / 2f;
        float y = dpad.getHeight() / 2f;
        // The radius is a quarter of the smaller side, so the point stays well inside the pad. For
        // a 200x100 pad the centre is (100, 50) and the radius 25, so 60 degrees lands at about
        // (112.5, 28.3). y is subtracted because screen y grows downward.
        double radius = Math.min(x, y) / 2;
        touch(dpad, action, x + (float) (radius * Math.cos(Math.toRadians(degrees))),
                y - (float) (radius * Math.sin(Math.toRadians(degrees))));
    }

    private int bits(InputKey... keys) {
        // Every key passed must be in the map: a missing code makes get return null, and unboxing
        // it throws.
        Map<Integer, Integer> keyMap = core.getInputSettings().getControllerConfig().getKeyMap();
        int bits = 0;
        for (InputKey key : keys) {
            // ORs each key's mapped bit, so bits(KeyRight, KeyA) is the port-0 value for holding
            // both keys.
            bits |= keyMap.get(key.getCode());
        }
        return bits;
    }

    private boolean vibrating() {
        return shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    /** Opens the menu with its button, picks the item titled so if listed, and gives the titles. */
    private String pickMenuItem(String title) {
        activity.findViewById(R.id.menu_btn).performClick();
        // The menu is an AlertDialog whose list holds the titles; the latest dialog is the one the
        // button just opened.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // All titles are gathered before any click, joined by single spaces and trimmed, so
            // the caller can assert the exact menu, such as "Resume Reset Save Quit".
            titles.append(list.getItemAtPosition(i)).append(' ');
        }
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().equals(title)) {
                // The click goes through the adapter's view for that position, and idling the main
                // looper lets the work the click posts (such as showing the slot picker) run
                // before returning.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                break;
            }
        }
        return titles.toString().trim();
    }

    private DialogFragment picker() {
        // The picker is registered under its class's canonical name; this returns null when it is
        // not shown.
        return (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(GameStatesPickerDialog.class.getCanonicalName());
    }

    private View tile(int slot) {
        RecyclerView grid = picker().requireDialog().findViewById(R.id.game_states_grid_view);
        // An exact 800x4000 measure and layout make the grid create and bind holders for its
        // slots, because findViewHolderForAdapterPosition only returns holders that are laid out.
        grid.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 800, 4000);
        // Slots are numbered from 1 and adapter positions from 0, so slot 2 is position 1.
        return grid.findViewHolderForAdapterPosition(slot - 1).itemView;
    }

    @Test
    public void rightThenAHoldTheKeyMapBitsAndReleasingClearsThem() {
        View a = activity.findViewById(R.id.a_control_btn);
        // The engines are aligned before any touch, so the keyed frames below differ from the
        // reference only by the keys held.
        catchUp();

        // 0 degrees is to the right of centre; with default settings a d-pad press starts the
        // vibrator.
        touchDPad(MotionEvent.ACTION_DOWN, 0);
        assertTrue(vibrating());
        touch(a, MotionEvent.ACTION_DOWN, 1, 1);
        assertArrayEquals(expectedFrame(bits(InputKey.KeyRight, InputKey.KeyA)), nextFrame());

        // The styled pad's sectors overlap: 60 degrees is Up and Right.
        touchDPad(MotionEvent.ACTION_MOVE, 60);
        assertArrayEquals(expectedFrame(bits(InputKey.KeyRight, InputKey.KeyUp, InputKey.KeyA)), nextFrame());

        touch(a, MotionEvent.ACTION_UP, 1, 1);
        touchDPad(MotionEvent.ACTION_UP, 60);
        // Both releases land before the next frame, so the game sees no key held at all.
        assertArrayEquals(expectedFrame(0), nextFrame());

        // A parent taking the gesture over cancels it: the key goes up as on a release.
        touchDPad(MotionEvent.ACTION_DOWN, 0);
        assertArrayEquals(expectedFrame(bits(InputKey.KeyRight)), nextFrame());
        touchDPad(MotionEvent.ACTION_CANCEL, 0);
        assertArrayEquals(expectedFrame(0), nextFrame());
    }

    @Test
    public void classicPadHasFourArrowsAndVibrationFollowsTheSetting() {
        // The gamepad from the Before method is destroyed first, so the one rebuilt below reads
        // the new settings when it is created.
        controller.pause().stop().destroy();
        App.getInstance().getSharedPreferences(App.getInstance().getPackageName() + "_materialsettings", 0)
                .edit().putBoolean("GAMEPAD_CLASSIC_ENABLED", true).putBoolean("VIBRATION_ENABLED", false).commit();
        showGamepad();
        // The new activity let the core run further, so the engines are aligned again.
        catchUp();

        touchDPad(MotionEvent.ACTION_DOWN, 60);
        // At the same 60 degrees that gives Up and Right on the styled pad, the classic pad gives
        // only Up.
        assertArrayEquals(expectedFrame(bits(InputKey.KeyUp)), nextFrame());
        assertFalse(vibrating());
    }

    @Test
    public void saveToSlotTwoThenLoadItBringsTheSavedFrameBack() {
        // This frame is the one on screen when the menu opens, and it becomes the thumbnail the
        // Load picker shows for the slot.
        int[] saved = nextFrame();
        // Load is absent while no slot is saved and present after the save below.
        assertEquals("Resume Reset Save Quit", pickMenuItem("Save"));
        assertEquals("Slot 2", ((TextView) tile(2).findViewById(R.id.free_slot_title)).getText().toString());
        tile(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The first frame after the save; loading slot 2 must lead the game back to this same
        // frame.
        int[] afterSave = nextFrame();
        // The game moves one more frame on, so the final comparison shows that the load really
        // rewound the state.
        nextFrame();

        assertEquals("Resume Reset Load Save Quit", pickMenuItem("Load"));
        String label = ((TextView) tile(2).findViewById(R.id.slot_title)).getText().toString();
        // The label is the save's day word and its time of day, such as "Today\n14:03:59".
        assertTrue(label, label.matches("Today\n\\d\\d:\\d\\d:\\d\\d"));
        Bitmap thumbnail = ((BitmapDrawable) ((ImageView) tile(2).findViewById(R.id.slot_image_view)).getDrawable()).getBitmap();
        assertArrayEquals(saved, pixels(thumbnail));
        assertEquals("Slot 1", ((TextView) tile(1).findViewById(R.id.free_slot_title)).getText().toString());

        tile(1).performClick();
        // In the Load picker a free slot only shows this toast and leaves the picker open.
        assertEquals("Please choose the saved slot", ShadowToast.getTextOfLatestToast());
        assertTrue(picker().isAdded());

        tile(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(afterSave, nextFrame());
    }

    @Test
    public void backThenYesQuitsTheGameWithResultOk() {
        activity.onBackPressed();
        // Back asks for confirmation; the yes button ends the game.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(core.isRunning());
    }
}
