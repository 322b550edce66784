/*
 * Drives the whole cast flow under Robolectric: two ROM files are added to the repository, the
 * select screen is started, and each test taps ROMs, picks the TV in the media route dialog and
 * checks the presentation on the extra display, the foreground notification, the gamepad activity,
 * saved dates, covers and favourites. The helpers find views by id, wait on background work by
 * running the main looper, and take the system's place by building the service from the intent the
 * app starts and by delivering activity results.
 */
package brinotix.com.cast.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Presentation;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.mediarouter.app.MediaRouteChooserDialogFragment;
import androidx.mediarouter.media.MediaRouter;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.cast.CastDeviceRouteProvider;
import com.google.android.gms.cast.CastRemoteDisplayLocalService;
import com.google.android.material.tabs.TabLayout;
import com.vicastnes.R;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import brinotix.com.cast.App;
import brinotix.com.cast.romcache.RomEntity;
import brinotix.com.cast.romcache.RomRepository;
import brinotix.com.cast.service.PresentationService;
import brinotix.com.cast.ui.activity.control.GamepadLocalActivity;
import brinotix.com.cast.ui.activity.select.SelectRomActivity;
import brinotix.com.cast.ui.activity.select.adapter.ItemAdapter;
import brinotix.com.cast.util.DateUtils;

/**
 * Casting a ROM from the select screen to the TV, a display of this machine offered by the cast
 * device's route provider. The run does the host's part: Wi-Fi state, registering the provider and
 * creating the service the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public class CastTest {
    /**
     * Holds the ROM files; view intents point into this folder.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private MediaRouter router;
    private CastDeviceRouteProvider tv;
    /**
     * Id of the added display that the route provider offers as the TV.
     */
    private int tvDisplay;
    private ActivityController<SelectRomActivity> controller;
    private SelectRomActivity activity;
    /**
     * Set only once chooseTv builds the service; stays null in tests that never cast, which
     * tearDown relies on.
     */
    private PresentationService service;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Written before the activity is built, so the select screen finds the privacy flag
        // already set on its first start.
        app.getSharedPreferences("SharedPreferencesMain", 0).edit().putBoolean("PRIVACY_SHOW", true).commit();
        wifi(true);
        // A fresh process: the router does not outlive the framework's one that Robolectric resets.
        Field global = MediaRouter.class.getDeclaredField("sGlobal");
        global.setAccessible(true);
        // With the static instance cleared, getInstance builds a new router tied to this test's
        // application.
        global.set(null, null);
        router = MediaRouter.getInstance(app);
        // The qualifier string gives the display its size in dp.
        tvDisplay = ShadowDisplayManager.addDisplay("w640dp-h360dp");
        tv = new CastDeviceRouteProvider(app, app.getString(R.string.nes_remote_id));
        router.addProvider(tv);
        for (String name : new String[] {"Tetris", "Zelda"}) {
            File rom = folder.newFile(name + ".nes");
            // The last byte is the name's length, 6 for Tetris and 5 for Zelda, so the two files
            // differ.
            FileUtils.writeByteArrayToFile(rom, new byte[] {'N', 'E', 'S', 0x1a, 1, 2, (byte) name.length()});
            App.getRomRepository().addEntry(new RomEntity(rom));
        }
        // Built only after the repository holds both ROMs, so the All page lists two rows.
        controller = Robolectric.buildActivity(SelectRomActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Undo in reverse: stop the cast service, reselect the default route and drop the
        // provider, so the next test starts with no TV selected.
        CastRemoteDisplayLocalService.stopService();
        if (service != null) {
            // the system destroys the stopped service
            service.onDestroy();
        }
        router.getDefaultRoute().select();
        router.removeProvider(tv);
        // Runs the callbacks those steps posted before Robolectric resets.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds, each sleeping 10 ms for background threads and advancing the main
        // looper 20 ms; about 3 s of real time before the final assert fails.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }

    private void wifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The same flag sets both the detailed state and the connected state.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    private RecyclerView page(int position) {
        // Tag scheme of fragments added by FragmentPagerAdapter: view id then page position, 0
        // All, 1 Recent, 2 Favourite.
        Fragment page = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.select_nes_viewpager + ":" + position);
        return page.getView().findViewById(R.id.nes_grid);
    }

    /** The names of the ROMs a page lists. */
    private List<String> names(int position) {
        List<String> names = new ArrayList<>();
        for (RomEntity rom : ((ItemAdapter<?>) page(position).getAdapter()).getItems()) {
            names.add(rom.computeName());
        }
        return names;
    }

    /** The ROM's row on the All page. */
    private View row(String name) throws Exception {
        RecyclerView list = page(0);
        // Waits until both ROMs' rows are laid out before searching them.
        waitFor(() -> list.getChildCount() == 2);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.rom_item_name)).getText().toString().equals(name)) {
                return row;
            }
        }
        // The message is the name that had no row.
        throw new AssertionError(name);
    }

    /** Taps the ROM's row on the All page; gives the ROM shown there. */
    private RomEntity tap(String name) throws Exception {
        View row = row(name);
        row.performClick();
        idle();
        // The adapter position of the tapped row picks the RomEntity from the adapter's own list,
        // so the caller checks the object the screen holds.
        return ((ItemAdapter<?>) page(0).getAdapter()).getItems().get(page(0).getChildAdapterPosition(row));
    }

    /** A file manager's request to open the ROM file. */
    private Intent view(String name) {
        return new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(folder.getRoot(), name + ".nes")));
    }

    private MediaRouteChooserDialogFragment routeDialog() {
        MediaRouteChooserDialogFragment chooser = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Keeps the last chooser in the fragment list, or null when no route dialog is open.
            chooser = f instanceof MediaRouteChooserDialogFragment ? (MediaRouteChooserDialogFragment) f : chooser;
        }
        return chooser;
    }

    /** The open route dialog's list of devices. */
    private ListView routeList() throws Exception {
        MediaRouteChooserDialogFragment chooser = routeDialog();
        ListView list = chooser.getDialog().findViewById(androidx.mediarouter.R.id.mr_chooser_list);
        // Waits until the TV route appears as the list's only entry.
        waitFor(() -> list.getCount() == 1);
        return list;
    }

    /** Chooses the TV in the route dialog; the system then creates the service the app started. */
    private void chooseTv() throws Exception {
        ListView list = routeList();
        // The item view comes straight from the adapter, so the click does not depend on the list
        // having laid out its rows.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
        // Robolectric only records startService; the test builds the service from that intent,
        // with start id 1, so its lifecycle runs as the system would run it.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(PresentationService.class.getName(), start.getComponent().getClassName());
        service = Robolectric.buildService(PresentationService.class, start).create().startCommand(0, 1).get();
        idle();
    }

    private Presentation tvScreen() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof Presentation && dialog.isShowing()) {
                return (Presentation) dialog;
            }
        }
        // Null when no shown presentation is still showing.
        return null;
    }

    private View tvContent() {
        // First child of the presentation's content frame, the view the app put on the TV.
        return ((ViewGroup) tvScreen().findViewById(android.R.id.content)).getChildAt(0);
    }

    private Notification notification() {
        // The service's most recent foreground notification, whose title the tests read.
        return shadowOf(service).getLastForegroundNotification();
    }

    private String notificationTarget() {
        return shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName();
    }

    private ShadowActivity.IntentForResult gamepadOpened() {
        // Consumes the next activity started for result, so every call checks a new start: it must
        // be the gamepad with request code 222.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GamepadLocalActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(222, started.requestCode);
        return started;
    }

    @Test
    public void withoutWifiTapShowsNoWifiDialogThatOkCloses() throws Exception {
        // Wi-Fi goes down before the tap, so the tap must show a dialog instead of the route
        // chooser.
        wifi(false);
        tap("Tetris");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());
        // After OK there is neither a route dialog nor a started service.
        assertNull(routeDialog());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void choosingTheTvShowsTheRomSetsItsDateSavesItsCoverAndOpensGamepad() throws Exception {
        RomEntity rom = tap("Tetris");
        // No cover exists before casting; the last step waits for one, since it arrives later.
        assertFalse(App.getCoversProvider().hasCover(rom));
        View device = routeList().getAdapter().getView(0, null, null);
        // The route's name in the chooser is the added display's name.
        assertEquals(((DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE)).getDisplay(tvDisplay).getName(),
                ((TextView) device.findViewById(androidx.mediarouter.R.id.mr_chooser_route_name)).getText().toString());
        chooseTv();
        assertEquals(tvDisplay, tvScreen().getDisplay().getDisplayId());
        assertEquals("FrameView", tvContent().getClass().getSimpleName());
        assertTrue(App.getSlotManager().isRunning());
        assertTrue(DateUtils.isToday(rom.getDate().get()));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification channel named after the package must exist and not be silenced.
        assertNotEquals(NotificationManager.IMPORTANCE_NONE,
                notifications.getNotificationChannel(app.getPackageName()).getImportance());
        gamepadOpened();
        waitFor(() -> App.getCoversProvider().hasCover(rom));
    }

    @Test
    public void anotherRomWhilePresentingShowsAtOnceAndTheNotificationNamesIt() throws Exception {
        tap("Tetris");
        chooseTv();
        gamepadOpened();
        assertEquals("Now playing: Tetris", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        View tetrisView = tvContent();

        // Ten milliseconds apart, Zelda's play time is later than Tetris's, which decides the
        // Recent order checked below.
        Thread.sleep(10);
        RomEntity zelda = tap("Zelda");
        // While presenting, a tap casts at once, with no route dialog.
        assertNull(routeDialog());
        assertTrue(zelda.getDate().isPresent());
        // The TV shows a new view for Zelda, not the one made for Tetris.
        assertNotSame(tetrisView, tvContent());
        ShadowActivity.IntentForResult gamepad = gamepadOpened();
        assertEquals("Now playing: Zelda", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(GamepadLocalActivity.class.getName(), notificationTarget());
        // Recent lists the last played first.
        waitFor(() -> names(1).equals(List.of("Zelda", "Tetris")));

        // Quit in the gamepad: the TV and the notification go back to choosing a game.
        GamepadLocalActivity pad = Robolectric.buildActivity(GamepadLocalActivity.class, gamepad.intent).setup().get();
        // Back asks for confirmation; yes finishes the gamepad.
        pad.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();
        assertTrue(pad.isFinishing());
        // Robolectric does not pass the result back by itself, so the select screen gets it here.
        shadowOf(activity).receiveResult(gamepad.intent, shadowOf(pad).getResultCode(), null);
        assertEquals(app.getString(R.string.choose_game), notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(SelectRomActivity.class.getName(), notificationTarget());
        // The TV's content now holds the choose-game text as its first child.
        assertEquals(app.getString(R.string.choose_game), ((TextView) ((ViewGroup) tvContent()).getChildAt(0)).getText().toString());
    }

    @Test
    public void starAndPlayDateOutliveARestart() throws Exception {
        // Stars Zelda, which is never played; Tetris is played and never starred.
        row("Zelda").findViewById(R.id.favorite_button).performClick();
        tap("Tetris");
        chooseTv();
        // Destroys the screen with the TV still chosen, before the restart.
        controller.pause().stop().destroy();

        // The app starts again: a new repository reads the store.
        Field registry = App.class.getDeclaredField("romRepository");
        registry.setAccessible(true);
        registry.set(App.getInstance(), new RomRepository());
        activity = Robolectric.buildActivity(SelectRomActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.select_nes_tabs)).getTabAt(2).select();
        // Recent holds only the played ROM, Favourite only the starred one.
        waitFor(() -> names(1).equals(List.of("Tetris")) && names(2).equals(List.of("Zelda")));
    }

    @Test
    public void aViewIntentOpensItsRomOnceAndANewerOneOpensItsOwn() throws Exception {
        // Delivers the view intent to the running screen the way a file manager's request would
        // arrive.
        controller.pause().stop().newIntent(view("Tetris")).restart().start().resume();
        chooseTv();
        ShadowActivity.IntentForResult gamepad = gamepadOpened();

        // Quit in the gamepad, back to the select screen: nothing opens again.
        controller.pause().stop();
        // The result arrives while the screen is stopped, as after the gamepad closes.
        shadowOf(activity).receiveResult(gamepad.intent, Activity.RESULT_OK, null);
        controller.restart().start().resume();
        idle();
        // Resuming again opens nothing, so the Tetris intent was handled once.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        controller.pause().stop().newIntent(view("Zelda")).restart().start().resume();
        // The TV is still presenting, so the newer intent opens the gamepad without a route
        // dialog.
        gamepadOpened();
        assertEquals("Now playing: Zelda", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void notificationDisconnectStopsTheService() throws Exception {
        tap("Tetris");
        chooseTv();
        Presentation screen = tvScreen();
        // The notification's first action carries the disconnect intent; the test hands it to the
        // service with start id 2.
        Intent disconnect = shadowOf(notification().actions[0].actionIntent).getSavedIntent();
        service.onStartCommand(disconnect, 0, 2);
        assertFalse(screen.isShowing());
        assertNull(CastRemoteDisplayLocalService.getInstance());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(service.isPresenting());
    }

    @Test
    public void unselectingTheRouteStopsTheService() throws Exception {
        tap("Tetris");
        chooseTv();
        // Selecting the default route takes the TV route away, as the system would on unselecting.
        router.getDefaultRoute().select();
        idle();
        assertNull(CastRemoteDisplayLocalService.getInstance());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(service.isPresenting());
    }

    @Test
    public void sessionErrorToastsAndSelectsTheDefaultRoute() throws Exception {
        tap("Tetris");
        // Removing the TV display before choosing makes the session fail to start.
        ShadowDisplayManager.removeDisplay(tvDisplay);
        chooseTv();
        assertEquals("Unable to initialize", ShadowToast.getTextOfLatestToast());
        assertTrue(router.getSelectedRoute().isDefault());
        assertNull(CastRemoteDisplayLocalService.getInstance());
        assertFalse(service.isPresenting());
    }
}
