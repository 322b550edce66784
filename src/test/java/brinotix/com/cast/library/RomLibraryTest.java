/*
 * Exercises the ROM library screen: adding games through the device file browser, search and tab
 * filtering, favourites and recent play, the list-row setting, the storage permission flow, and
 * opening a missing file by intent. Each test grants storage access and sets the privacy flag
 * first, then builds the activity and polls with waitFor until background work shows up on the
 * main looper. page finds a tab's grid by the pager's fragment tag. names reads adapter data,
 * while rows reads the laid-out views. waitFor and page are also used by CoversTest.
 */
package brinotix.com.cast.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.vicastnes.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import brinotix.com.cast.App;
import brinotix.com.cast.romcache.RomEntity;
import brinotix.com.cast.romcache.RomRepository;
import brinotix.com.cast.ui.activity.select.SelectRomActivity;
import brinotix.com.cast.ui.activity.select.adapter.ItemAdapter;
import brinotix.com.cast.ui.activity.select.adapter.RomRowAdapter;
import brinotix.com.cast.ui.browse.FileBrowserDialog;

@RunWith(RobolectricTestRunner.class)
public class RomLibraryTest {
    /**
     * Read storage is granted in setUp and denied only in the permission test.
     */
    private static final String STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(STORAGE);
        // commit() stores the flag synchronously, before any test builds the activity.
        app.getSharedPreferences("SharedPreferencesMain", 0).edit().putBoolean("PRIVACY_SHOW", true).commit();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds, each giving background threads 10 ms of real time and the main looper
        // 20 ms of its time: about 3 s of wall time before the final assertion fails.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
        // One more idle lets work posted as the condition turned true settle before the caller
        // continues.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static RecyclerView page(SelectRomActivity activity, int position) {
        Fragment page = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.select_nes_viewpager + ":" + position);
        return page.getView().findViewById(R.id.nes_grid);
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Reads the adapter's items rather than views, so rows not laid out still count.
        for (RomEntity rom : ((ItemAdapter<?>) list.getAdapter()).getItems()) {
            names.add(rom.computeName());
        }
        return names;
    }

    private static List<String> rows(RecyclerView list) {
        // Idles first so pending updates are drawn; only laid-out children are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.name_view)).getText().toString());
        }
        return rows;
    }

    private static void click(RecyclerView list, String row) {
        // Clicks the first visible row with exactly that text.
        list.getChildAt(rows(list).indexOf(row)).performClick();
    }

    @Test
    public void browserListsOnlyRomsAndPickedOnesStaySortedAndStored() throws Exception {
        // The external files dir sits four levels below the storage root
        // (Android/data/<package>/files), so four parents reach the root.
        File root = app.getExternalFilesDir(null).getParentFile().getParentFile().getParentFile().getParentFile();
        File roms = new File(root, "roms");
        roms.mkdirs();
        for (String name : new String[] {"Tetris.nes", "readme.txt", "Super Mario Bros.nes"}) {
            // All three files get identical bytes, yet readme.txt must still be left out of the
            // listing checked below.
            Files.write(new File(roms, name).toPath(), new byte[] {'N', 'E', 'S', 0x1a});
        }
        SelectRomActivity activity = Robolectric.buildActivity(SelectRomActivity.class).setup().get();
        for (String pick : new String[] {"Tetris.nes", "Super Mario Bros.nes"}) {
            activity.findViewById(R.id.fab_browse_device).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            FileBrowserDialog browser = null;
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // Keeps the last FileBrowserDialog among the fragments, so on the second pick the
                // newly opened browser is used.
                browser = f instanceof FileBrowserDialog ? (FileBrowserDialog) f : browser;
            }
            RecyclerView list = browser.getView().findViewById(R.id.items_list_view);
            // The browser starts at a list holding only the root; entering it adds "..", and ".."
            // leads back to that single-root list.
            assertEquals(List.of(root.getPath()), rows(list));
            click(list, root.getPath());
            assertEquals("..", rows(list).get(0));
            click(list, "..");
            assertEquals(List.of(root.getPath()), rows(list));
            click(list, root.getPath());
            click(list, "roms");
            // Only the two games are listed, sorted by name, after "..".
            assertEquals(List.of("..", "Super Mario Bros.nes", "Tetris.nes"), rows(list));
            click(list, pick);
        }
        // Picking a file closes the browser and adds the game, and the page shows names without
        // the extension, sorted.
        waitFor(() -> names(page(activity, 0)).equals(List.of("Super Mario Bros", "Tetris")));

        List<RomEntity> stored = new ArrayList<>();
        // A fresh repository reads the stored entries, proving the picks were persisted and not
        // only held in the activity.
        new RomRepository().getEntries().subscribe(stored::addAll);
        waitFor(() -> stored.size() == 2);
        assertTrue(stored.contains(new RomEntity(new File(roms, "Tetris.nes"))));
    }

    @Test
    public void searchFiltersVisibleTabAndStarAndDateFillFavouriteAndRecent() throws Exception {
        App.getRomRepository().addEntry(new RomEntity("/roms/Super Mario Bros.nes"));
        RomEntity played = new RomEntity("/roms/Tetris.nes");
        // A play date puts Tetris on the recent tab.
        played.setDate(new Date());
        App.getRomRepository().addEntry(played);
        SelectRomActivity activity = Robolectric.buildActivity(SelectRomActivity.class).setup().get();
        waitFor(() -> names(page(activity, 0)).size() == 2);

        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search_nes);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("MARIO", false);
        waitFor(() -> names(page(activity, 0)).equals(List.of("Super Mario Bros")));

        TabLayout tabs = activity.findViewById(R.id.select_nes_tabs);
        tabs.getTabAt(1).select();
        // The query filters only the tab it was typed on, so the recent tab still shows Tetris.
        waitFor(() -> names(page(activity, 1)).equals(List.of("Tetris")));
        tabs.getTabAt(0).select();
        // Back on the first tab the filter no longer applies, so both games are listed.
        waitFor(() -> names(page(activity, 0)).size() == 2);

        // Position 1 is Tetris, since names sort Super Mario Bros first; starring it puts it on
        // the favourites tab.
        page(activity, 0).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.favorite_button).performClick();
        tabs.getTabAt(2).select();
        waitFor(() -> names(page(activity, 2)).equals(List.of("Tetris")));
    }

    @Test
    public void listViewSettingShowsRows() throws Exception {
        app.getSharedPreferences(app.getPackageName() + "_materialsettings", 0).edit()
                .putBoolean("LIST_VIEW_ENABLED", true).commit();
        App.getRomRepository().addEntry(new RomEntity("/roms/Tetris.nes"));
        SelectRomActivity activity = Robolectric.buildActivity(SelectRomActivity.class).setup().get();
        waitFor(() -> names(page(activity, 0)).equals(List.of("Tetris")));
        // With the setting on, the grid uses the row adapter instead of tiles.
        assertTrue(page(activity, 0).getAdapter() instanceof RomRowAdapter);
    }

    @Test
    public void noPermissionsViewShowsUntilGranted() {
        shadowOf(app).denyPermissions(STORAGE);
        ActivityController<SelectRomActivity> controller = Robolectric.buildActivity(SelectRomActivity.class).setup();
        SelectRomActivity activity = controller.get();
        // Without the permission, the activity asks for it while starting.
        assertEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is delivered by hand with request code 1, which makes the no-permissions view
        // appear.
        activity.onRequestPermissionsResult(1, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        View noPermissions = activity.findViewById(R.id.no_permissions_view);
        assertEquals(View.VISIBLE, noPermissions.getVisibility());

        activity.findViewById(R.id.grant_permissions).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The grant button opens the system details page for this package.
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), details.getData());

        shadowOf(app).grantPermissions(STORAGE);
        // After the grant, coming back through restart and resume hides the view again.
        controller.pause().stop().restart().start().resume();
        assertEquals(View.GONE, noPermissions.getVisibility());
    }

    @Test
    public void viewIntentForMissingFileShowsUnknownFileDialog() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File("/nowhere/Missing.nes")));
        // The URI names a file that does not exist, so the activity shows the unknown-file dialog
        // instead of opening it.
        Robolectric.buildActivity(SelectRomActivity.class, intent).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.unknown_file_text),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
