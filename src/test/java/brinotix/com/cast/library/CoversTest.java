/*
 * Covers lookup runs against a local HTTPS CoversServer started once per class from a temporary
 * folder holding a config list and one image. The app fetches that config when it starts and
 * stores the fetch time in a preference, which the Before method waits for. coverUrl wraps the
 * provider's single-result lookup into a blocking call. requests counts how often the server
 * logged a path, which lets the tests check both cover fetches and the at-most-daily config fetch.
 * The tile tests build the library activity and watch cover images load and reset.
 */
package brinotix.com.cast.library;

import static brinotix.com.cast.library.RomLibraryTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.vicastnes.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import brinotix.com.cast.App;
import brinotix.com.cast.covers.CoversProvider;
import brinotix.com.cast.romcache.RomEntity;
import brinotix.com.cast.ui.activity.select.SelectRomActivity;
import coversserver.CoversServer;

// The JDK's TLS serves the stand-in; Conscrypt as first provider breaks its EC setup.
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class CoversTest {
    /**
     * The Before method checks that the app's covers_base_url resource equals this value, so every
     * app request reaches the server started below.
     */
    private static final String BASE = "https://127.0.0.1:8443";
    /**
     * Static because one server serves all tests in the class, and its request log accumulates
     * across them.
     */
    private static CoversServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The provider's preference file; LAST_CONFIG_LOADING_TIME in it decides whether a new
     * provider fetches the config.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("CoversProviderSharedPreferences", 0);

    @BeforeClass
    public static void startServer() throws Exception {
        File folder = Files.createTempDirectory("covers").toFile();
        // The config lists two cover names, one per line; only the first gets an image file, so a
        // listed name gives a URL even without an image behind it.
        Files.writeString(new File(folder, "covers_config.txt").toPath(), "super mario bros.png\nmario kart 64.png\n");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "super mario bros.png"));
        server = CoversServer.start(folder, BASE);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void waitForAppConfig() throws Exception {
        assertEquals(BASE, app.getString(R.string.covers_base_url));
        // The app fetched the config when it started.
        waitFor(() -> prefs.contains("LAST_CONFIG_LOADING_TIME"));
    }

    private static int requests(String path) {
        // Counts every logged request for the path, including those from earlier tests in the
        // class, so callers compare against a count taken first.
        return Collections.frequency(server.requestedPaths(), path);
    }

    private static String coverUrl(String romPath) throws Exception {
        // url[1] is set on success or error and marks completion, while url[0] is set only on
        // success, so an error returns null. An array is used because lambdas cannot assign
        // locals.
        String[] url = {null, null};
        App.getCoversProvider().getCoverUrl(new RomEntity(romPath))
                .subscribe(found -> url[0] = url[1] = found, error -> url[1] = "none");
        waitFor(() -> url[1] != null);
        return url[0];
    }

    @Test
    public void coverIsPickedByKeywordsElseScreenshot() throws Exception {
        // Every word of the ROM name, ignoring the region tag and extension, appears in the cover
        // name.
        assertEquals(BASE + "/super mario bros.png", coverUrl("/roms/Super Mario Bros (U).nes"));
        // Both words of "Mario Kart" appear in "mario kart 64", which is enough to pick that
        // cover.
        assertEquals(BASE + "/mario kart 64.png", coverUrl("/roms/Mario Kart.nes"));
        // Shares one of its three keywords with each cover: not more than half.
        assertNull(coverUrl("/roms/Mario Is Missing.nes"));

        // The saved bitmap is written as a PNG named after the ROM under files/covers, and a later
        // lookup returns it as a file URL.
        App.getCoversProvider().saveCover(new RomEntity("/roms/Mario Is Missing.nes"),
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        File screenshot = new File(app.getFilesDir(), "covers/Mario Is Missing.png");
        waitFor(screenshot::exists);
        assertEquals("file://" + screenshot.getPath(), coverUrl("/roms/Mario Is Missing.nes"));
    }

    @Test
    public void configIsFetchedAtMostOnceADay() throws Exception {
        int fetched = requests("/covers_config.txt");
        // The Before method saw a fresh fetch time, so a new provider must not ask again within
        // the 300 ms waited.
        new CoversProvider(app);
        Thread.sleep(300);
        assertEquals(fetched, requests("/covers_config.txt"));

        prefs.edit().putLong("LAST_CONFIG_LOADING_TIME",
                System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1) - 1).commit();
        new CoversProvider(app);
        waitFor(() -> requests("/covers_config.txt") == fetched + 1);
    }

    private SelectRomActivity showRoms(String... paths) {
        // The same permission and privacy flag RomLibraryTest sets, so the library opens on its
        // pages.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        app.getSharedPreferences("SharedPreferencesMain", 0).edit().putBoolean("PRIVACY_SHOW", true).commit();
        for (String path : paths) {
            // Entries are added before the activity is built, so its first page lists them.
            App.getRomRepository().addEntry(new RomEntity(path));
        }
        return Robolectric.buildActivity(SelectRomActivity.class).setup().get();
    }

    private boolean showsDefaultCover(ImageView cover) {
        // Drawables from the same resource share a ConstantState, so a loaded cover image compares
        // unequal to the default.
        return cover.getDrawable().getConstantState() == app.getDrawable(R.drawable.cover).getConstantState();
    }

    @Test
    public void tileRequestsItsCoverFromTheServer() throws Exception {
        showRoms("/roms/Super Mario Bros.nes");
        // Exactly one request: building the tile fetches its image once.
        waitFor(() -> requests("/super mario bros.png") == 1);
    }

    @Test
    public void reusedTileShowsTheDefaultCoverForARomWithoutOne() throws Exception {
        SelectRomActivity activity = showRoms("/roms/Super Mario Bros.nes", "/roms/Balloon Fight.nes");
        RecyclerView list = RomLibraryTest.page(activity, 0);
        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search_nes);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("MARIO", false);
        waitFor(() -> list.getChildCount() == 1);
        View tile = list.getChildAt(0);
        ImageView cover = tile.findViewById(R.id.rom_item_cover);
        waitFor(() -> !showsDefaultCover(cover));

        ((SearchView) search.getActionView()).setQuery("", false);
        waitFor(() -> list.getChildCount() == 2);
        // Clearing the filter rebinds the same view object to the first row, which is now Balloon
        // Fight, so the check below covers a reused tile.
        assertSame(tile, list.getChildAt(0));
        assertEquals("Balloon Fight", ((TextView) tile.findViewById(R.id.rom_item_name)).getText().toString());
        // The rebound tile must drop Mario's image and show the default cover, because Balloon
        // Fight has no match.
        waitFor(() -> showsDefaultCover(cover));
    }
}
