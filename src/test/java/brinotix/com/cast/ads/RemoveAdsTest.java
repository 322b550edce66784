/*
 * Checks the select screen's remove-ads purchase against the ad code: while ads are not removed
 * the start asks for an interstitial, the button starts a billing flow and stays shown, and a
 * recorded purchase hides it and stops further ad loads.
 */
package brinotix.com.cast.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.vicastnes.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import brinotix.com.cast.App;
import brinotix.com.cast.ui.activity.select.SelectRomActivity;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {

    private ActivityController<SelectRomActivity> select;
    private FloatingActionsMenu menu;
    private View removeAds;

    @Before
    public void startSelectScreen() {
        select = Robolectric.buildActivity(SelectRomActivity.class).setup();
        menu = select.get().findViewById(R.id.fab_add_nes_menu);
        removeAds = select.get().findViewById(R.id.fab_remove_ads);
    }

    /**
     * Looks for the interstitial request among the entries logged so far under the AdController
     * tag; ShadowLog keeps them until cleared.
     */
    private static boolean adLoadRequested() {
        return ShadowLog.getLogsForTag("AdController").stream().anyMatch(log -> log.msg.equals("load new interstitial"));
    }

    @Test
    public void startRequestsAnInterstitialWhileAdsAreNotRemoved() {
        assertTrue(adLoadRequested());
    }

    @Test
    public void removeAdsButtonStartsThePurchaseAndStaysShownUnpaid() {
        menu.expand();
        assertEquals(View.VISIBLE, removeAds.getVisibility());
        removeAds.performClick();
        assertFalse(menu.isExpanded());
        // Any BillingClient log entry counts as the purchase having started.
        assertFalse(ShadowLog.getLogsForTag("BillingClient").isEmpty());
        assertEquals(View.VISIBLE, removeAds.getVisibility());
    }

    @Test
    public void recordedPurchaseHidesTheButtonAndStopsAdLoads() {
        BillingClient.addPurchaseForTest(App.getInstance(), "remove_ads");
        assertEquals(View.GONE, removeAds.getVisibility());
        // Clearing the log lets the check below see only what the restart logs.
        ShadowLog.clear();
        // Restarting runs the start-up path again, which is where the first test saw the
        // interstitial requested.
        select.pause().stop().restart().start().resume();
        assertFalse(adLoadRequested());
    }
}
