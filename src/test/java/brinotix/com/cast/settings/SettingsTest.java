/*
 * Robolectric tests that change options on the settings screen by clicking its rows, then check
 * that other screens follow them: the gamepad's body colour and d-pad view, the ROM lists' layout,
 * vibration on a button touch, the privacy dialog's page, and key mapping into the core's held
 * keys. Each test gets a freshly set-up SettingsActivity from openSettings. click finds a row by
 * walking the view tree with collect and fires the nearest ancestor that has a click listener.
 * Each test asserts the default first, clicks, reads the new value from App.getSettings(), and
 * checks a newly built or restarted screen.
 */
package brinotix.com.cast.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vicastnes.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import brinotix.com.cast.App;
import brinotix.com.cast.MaterialSettings;
import brinotix.com.cast.cache.InputKey;
import brinotix.com.cast.cache.InputSettings;
import brinotix.com.cast.ui.GamepadSettingsActivity;
import brinotix.com.cast.ui.activity.control.GamepadLocalActivity;
import brinotix.com.cast.ui.activity.control.dpad.arrows.ArrowsView;
import brinotix.com.cast.ui.activity.control.dpad.sector.DPadSectorsView;
import brinotix.com.cast.ui.activity.select.SelectRomActivity;
import brinotix.com.cast.ui.activity.settings.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private SettingsActivity settings;

    @Before
    public void openSettings() {
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Clicks the settings row whose title is the string. */
    private void click(int title) {
        List<View> found = new ArrayList<>();
        collect(settings.getWindow().getDecorView(), TextView.class, found);
        for (View view : found) {
            if (settings.getString(title).contentEquals(((TextView) view).getText())) {
                // The title's own TextView usually has no listener, so this climbs parents to the
                // first view that has one, the row, and clicks that.
                while (!view.hasOnClickListeners()) {
                    view = (View) view.getParent();
                }
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no item " + settings.getString(title));
    }

    /**
     * Depth-first in pre-order: a view is added before its children, so found.get(0) in the tests
     * is the first match in layout order. The instanceof check in the loop condition stops at
     * plain views, which ends the recursion.
     */
    private static void collect(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view)) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    private static GamepadLocalActivity gamepad() {
        GamepadLocalActivity pad = Robolectric.buildActivity(GamepadLocalActivity.class).setup().get();
        // A new activity per call reads the settings as they stand when it is built, and idling
        // the main looper for 10 ms runs work posted during setup before the test inspects its
        // views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        return pad;
    }

    private static void assertGamepad(int bodyColor, Class<?> dpadView) {
        GamepadLocalActivity pad = gamepad();
        // The cast assumes the container's background is a ColorDrawable; any other drawable
        // throws ClassCastException instead of failing the assertion.
        assertEquals(pad.getColor(bodyColor), ((ColorDrawable) pad.findViewById(R.id.container).getBackground()).getColor());
        assertTrue(dpadView.isInstance(((ViewGroup) pad.findViewById(R.id.dpad_container_view)).getChildAt(0)));
    }

    @Test
    public void classicGamepadPicksNesLayoutAndArrows() {
        assertGamepad(R.color.pad_body, DPadSectorsView.class);
        click(R.string.classic_gamepad);
        assertEquals(MaterialSettings.GamepadStyle.NES_CLASSIC, App.getSettings().getGamepadStyle());
        assertGamepad(R.color.nes_body, ArrowsView.class);
        // A second click on the same row turns the option off again, so the row toggles.
        click(R.string.classic_gamepad);
        assertGamepad(R.color.pad_body, DPadSectorsView.class);
    }

    private static boolean romListsAreGrids(SelectRomActivity select) {
        List<View> lists = new ArrayList<>();
        collect(select.getWindow().getDecorView(), RecyclerView.class, lists);
        // At least one RecyclerView must exist, and all must agree on grid or not, so a mix fails
        // here instead of the first list deciding the result.
        assertFalse(lists.isEmpty());
        boolean grids = ((RecyclerView) lists.get(0)).getLayoutManager() instanceof GridLayoutManager;
        for (View list : lists) {
            assertEquals(grids, ((RecyclerView) list).getLayoutManager() instanceof GridLayoutManager);
        }
        return grids;
    }

    @Test
    public void listViewShowsRowsWhenSelectScreenStartsAgain() {
        ActivityController<SelectRomActivity> select = Robolectric.buildActivity(SelectRomActivity.class).setup();
        assertTrue(romListsAreGrids(select.get()));
        click(R.string.list_view_page_presentation);
        assertEquals(MaterialSettings.LayoutMode.List, App.getSettings().getListLayout());
        // The same activity goes through pause, stop, restart, start and resume without being
        // recreated, so this checks that the layout choice is applied when it returns to the
        // front.
        select.pause().stop().restart().start().resume();
        assertFalse(romListsAreGrids(select.get()));
    }

    private static boolean keyChangeVibrates() {
        GamepadLocalActivity pad = gamepad();
        pad.findViewById(R.id.a_control_btn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        return shadowOf((Vibrator) pad.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    @Test
    public void vibrationOffMeansNoVibrationOnKeyChanges() {
        assertTrue(keyChangeVibrates());
        click(R.string.vibration_title);
        assertFalse(App.getSettings().isVibrationEnabled());
        assertFalse(keyChangeVibrates());
    }

    @Test
    public void privacyItemShowsThePolicyPopup() {
        click(R.string.privacy_policy_review);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        WebView page = popup.findViewById(R.id.html_content);
        // getLastLoadedUrl records the URL the WebView was asked to load, here the privacy page
        // bundled in the app's assets.
        assertEquals("file:///android_asset/privacy_policy_castnes.html", shadowOf(page).getLastLoadedUrl());
    }

    private static void bind(Activity mapping, ListView list, int position, int keyCode) {
        // The row click comes first, then the key-down goes to the mapping activity, so the key is
        // bound to that row's button.
        shadowOf(list).performItemClick(position);
        mapping.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    /** Presses the physical key on the gamepad screen; gives the keys then held on the core. */
    private static int[] press(Activity pad, int keyCode) throws Exception {
        pad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        // keyStates is private in InputSettings, so it is read by reflection; the clone is a
        // snapshot that later presses don't change, which the comparison after pressing X relies
        // on.
        Field keyStates = InputSettings.class.getDeclaredField("keyStates");
        keyStates.setAccessible(true);
        return ((int[]) keyStates.get(App.getSlotManager().getInputSettings())).clone();
    }

    @Test
    public void mappedKeysPressTheirButtonsOnTheGamepadScreen() throws Exception {
        click(R.string.gamepad_keys_mapping);
        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(GamepadSettingsActivity.class.getName(), opened.getComponent().getClassName());
        Activity mapping = Robolectric.buildActivity(GamepadSettingsActivity.class, opened).setup().get();
        List<View> found = new ArrayList<>();
        collect(mapping.getWindow().getDecorView(), ListView.class, found);
        ListView list = (ListView) found.get(0);
        InputSettings core = App.getSlotManager().getInputSettings();
        List<String> names = Arrays.asList(core.getControllerConfig().getButtonNames());
        assertEquals(names.size(), list.getCount());
        assertEquals("A", list.getItemAtPosition(names.indexOf("A")));

        bind(mapping, list, names.indexOf("A"), KeyEvent.KEYCODE_BUTTON_A);
        bind(mapping, list, names.indexOf("MENU"), KeyEvent.KEYCODE_BUTTON_SELECT);
        // A bound row shows the name, four spaces and KeyEvent.keyCodeToString of the key, e.g. "A
        // KEYCODE_BUTTON_A"; an unbound row shows only the name.
        assertEquals("A    " + KeyEvent.keyCodeToString(KeyEvent.KEYCODE_BUTTON_A), list.getItemAtPosition(names.indexOf("A")));

        GamepadLocalActivity pad = gamepad();
        int[] held = press(pad, KeyEvent.KEYCODE_BUTTON_A);
        // The first held slot must hold the code the controller config's key map gives for
        // InputKey.KeyA, so the physical A reached the bound A button.
        assertEquals((int) core.getControllerConfig().getKeyMap().get(InputKey.KeyA.getCode()), held[0]);
        // KEYCODE_BUTTON_X was never bound, so pressing it leaves the held keys as they were; A
        // stays held because no key-up was sent.
        assertArrayEquals(held, press(pad, KeyEvent.KEYCODE_BUTTON_X));
        assertNull(ShadowDialog.getLatestDialog());
        // SELECT was bound to the MENU button, and pressing it must show a dialog where none was
        // shown before.
        press(pad, KeyEvent.KEYCODE_BUTTON_SELECT);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
