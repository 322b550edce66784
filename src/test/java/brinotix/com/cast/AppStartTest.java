/*
 * Starts the select screen under Robolectric, checks its toolbar title and three tabs, accepts the
 * privacy popup the first start shows, then starts the screen again and expects no popup.
 */
package brinotix.com.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.vicastnes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import brinotix.com.cast.ui.activity.select.SelectRomActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void selectScreenShowsTitleAndTabsAndThePrivacyPopupOnTheFirstStartOnly() {
        ActivityController<SelectRomActivity> first = Robolectric.buildActivity(SelectRomActivity.class).setup();
        // Runs the tasks posted to the main looper during setup, so views and the popup are in
        // place before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        SelectRomActivity activity = first.get();
        assertEquals("My games", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        TabLayout tabs = activity.findViewById(R.id.select_nes_tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("All", tabs.getTabAt(0).getText().toString());
        assertEquals("Recent", tabs.getTabAt(1).getText().toString());
        assertEquals("Favourite", tabs.getTabAt(2).getText().toString());

        // The latest dialog is the privacy popup; clicking its positive button must close it.
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        ((AlertDialog) privacy).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(privacy.isShowing());
        // Takes the first activity through its whole lifecycle before the second is built.
        first.pause().stop().destroy();

        // Forgets the dialogs recorded so far, so a null below can only mean the second start
        // showed none.
        ShadowDialog.reset();
        Robolectric.buildActivity(SelectRomActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
