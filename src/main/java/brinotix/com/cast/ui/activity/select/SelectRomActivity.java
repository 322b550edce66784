/*
 * Hosts the ROM picker screen and starts Cast remote display for the chosen game. onCreate builds
 * the Cast route selector and the tabbed pager of RomListFragment pages, and the options menu adds
 * the cast button, search and settings. Opening a ROM needs Wi-Fi. If a presentation is already
 * running, the ROM goes to it and the gamepad opens. Otherwise the route chooser opens and the ROM
 * waits in currentFile until a route is selected, the cast service starts and onPresentationShown
 * sends it. currentFile also sets the cast notification's title and tap target, and it is cleared
 * when the presentation hides or the gamepad returns RESULT_OK.
 */
package brinotix.com.cast.ui.activity.select;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.mediarouter.app.MediaRouteChooserDialogFragment;
import androidx.mediarouter.app.MediaRouteDialogFactory;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;
import androidx.viewpager.widget.ViewPager;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.CastRemoteDisplayLocalService;
import com.google.android.gms.common.api.Status;
import com.google.android.material.tabs.TabLayout;
import com.vicastnes.R;

import java.io.File;

import brinotix.com.cast.App;
import brinotix.com.cast.MaterialSettings;
import brinotix.com.cast.billing.RemoveAdsManager;
import brinotix.com.cast.serverselect.ServerSelectDialog;
import brinotix.com.cast.optional.Optional;
import brinotix.com.cast.romcache.RomEntity;
import brinotix.com.cast.service.PresentationService;
import brinotix.com.cast.ui.CustomFontTextView;
import brinotix.com.cast.ui.activity.control.GamepadLocalActivity;
import brinotix.com.cast.ui.activity.settings.SettingsActivity;
import brinotix.com.cast.ui.browse.FileBrowserDialog;
import brinotix.com.cast.util.StringUtils;

public class SelectRomActivity extends AppCompatActivity implements PresentationService.PresentationListener {

    private static final String TAG = SelectRomActivity.class.getSimpleName();

    /**
     * Hides the remove-ads button once the purchase flag is set. It is registered in onStart and
     * removed in onStop.
     */
    private final RemoveAdsManager.RemoveAdsListener adStateListener = new RemoveAdsManager.RemoveAdsListener() {
        @Override
        public void onRemoveAdsPurchased() {
            removeAdsButton.setVisibility(App.getFileManager().isRemoveAdsPurchased() ? View.GONE : View.VISIBLE);
        }
    };

    /**
     * Selecting a cast route starts the remote display service for that device; a route whose
     * extras hold no CastDevice is ignored. Unselecting stops the service only if an instance
     * exists. The default route is also selected after a session error, which also leads here.
     */
    private final MediaRouter.Callback routeCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
            Log.d(TAG, "onRouteSelected");
            CastDevice device = CastDevice.getFromBundle(info.getExtras());
                    if (device != null) {
                        startCastService(device);
                    }
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
            if (isCastServiceRunning()) {
                CastRemoteDisplayLocalService.stopService();
            }
        }
    };
    /**
     * On a tab switch, clears the new page's search and shows or hides the FAB menu according to
     * that page's filter. A position whose fragment the pager has not created is skipped.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            Optional<RomListFragment> romListFragment = pagerAdapter.fragmentAt(position);
            if (romListFragment.isPresent()) {
                RomListFragment fragment = romListFragment.get();
                fragment.applyQuery("");
                onFilterSelected(fragment.getFilter());
            }
        }
    };
    private Toolbar toolbar;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private SearchView searchView;

    private FloatingActionsMenu fabMenu;
    private FloatingActionButton removeAdsButton;
    private View noPermissionsView;

    private SelectPagerAdapter pagerAdapter;
    private MediaRouteSelector routeSelector;
    private MediaRouter mediaRouter;
    /**
     * The ROM waiting for, or being shown on, the cast display. Null means nothing is playing,
     * which switches the notification's text and tap target.
     */
    private RomEntity currentFile;

    /**
     * Builds the notification for the cast service. Tapping it opens GamepadLocalActivity while a
     * ROM is set and this screen otherwise. Its action sends ACTION_NOTIFICATION_DISCONNECT to
     * PresentationService. The title is the now-playing text plus the ROM's computed name, or the
     * choose-game text when currentFile is null. The channel comes from ensureNotificationChannel,
     * so on API 26 and later the channel exists before the notification is built.
     */
    private CastRemoteDisplayLocalService.NotificationSettings buildNotificationSettings() {
        Intent notificationIntent = new Intent(this, (currentFile != null) ?
                GamepadLocalActivity.class : SelectRomActivity.class);
        int notificationPendingIntentRequestCode = 0;
        int notificationPendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent notificationPendingIntent = PendingIntent.getActivity(this,
                notificationPendingIntentRequestCode, notificationIntent, notificationPendingIntentFlags);

        Intent disconnectIntent = new Intent(this, PresentationService.class);
        disconnectIntent.setAction("ACTION_NOTIFICATION_DISCONNECT");
        PendingIntent disconnectPendingIntent = PendingIntent.getService(this,
                0, disconnectIntent, 0);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, ensureNotificationChannel());
        notificationBuilder.setSmallIcon(R.drawable.notification_icon);
        notificationBuilder.setContentIntent(notificationPendingIntent);
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.addAction(R.drawable.ic_dialog_close_light,
                getResources().getString(R.string.cast_notification_disconnect),
                disconnectPendingIntent);
        notificationBuilder.setPriority(Integer.MAX_VALUE);
        String title = (currentFile != null ? getResources().getString(R.string.now_playing) + " " + currentFile.computeName() : getResources().getString(R.string.choose_game));
        notificationBuilder.setContentTitle(title);
        return new CastRemoteDisplayLocalService.NotificationSettings.Builder()
                .setNotification(notificationBuilder.build()).build();
    }

    /**
     * If storage is readable, hides the permission notice and reloads the visible page. Otherwise
     * it requests READ_EXTERNAL_STORAGE with request code 1, and the answer arrives in
     * onRequestPermissionsResult.
     */
    private void checkStoragePermission() {
        if (hasStoragePermission()) {
            updatePermissionView(true);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    1);
        }
    }

    /**
     * From API 26 a notification needs a channel, so a low-importance channel keyed by the package
     * name is created and that id is returned. Creating a channel that already exists with the
     * same values does nothing, so calling this on every notification rebuild is harmless. On
     * older versions no channel is created.
     */
    private String ensureNotificationChannel() {
        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = getPackageName();
            String channelName = "Cast Service";
            NotificationChannel chan = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            chan.setLightColor(Color.BLUE);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager service = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            service.createNotificationChannel(chan);
        }
        return channelId;
    }

    /**
     * Search text goes only to the visible page. If no fragment exists at that position, the text
     * is dropped.
     */
    private void applyQuery(String query) {
        if (currentPageOptional().isPresent()) {
            currentPageOptional().get().applyQuery(query);
        }
    }

    /**
     * Looks up the fragment at the pager's current position, which may be absent before the pager
     * creates it.
     */
    private Optional<RomListFragment> currentPageOptional() {
        return pagerAdapter.fragmentAt(viewPager.getCurrentItem());
    }

    /**
     * The remove-ads button's visibility is refreshed from the purchase flag each time the menu
     * collapses. Every action collapses the menu after starting its dialog or purchase. The
     * join-game button shows only on the Nes platform and is hidden otherwise.
     */
    private void setupFabs() {
        fabMenu = findViewById(R.id.fab_add_nes_menu);
        removeAdsButton = findViewById(R.id.fab_remove_ads);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {

            }

            @Override
            public void onMenuCollapsed() {
                removeAdsButton.setVisibility(App.getFileManager().isRemoveAdsPurchased() ? View.GONE : View.VISIBLE);
            }
        });
        removeAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                App.getFileManager().purchaseRemoveAds(SelectRomActivity.this);
                fabMenu.collapse();
            }
        });

        FloatingActionButton fabAdd = findViewById(R.id.fab_browse_device);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FileBrowserDialog().show(getSupportFragmentManager(), null);
                fabMenu.collapse();
            }
        });
        FloatingActionButton joinGame = findViewById(R.id.fab_join_game);
        if (App.getSettings().isPlatform(MaterialSettings.Platform.Nes)) {
            joinGame.setVisibility(View.VISIBLE);
            joinGame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ServerSelectDialog.showDialog(getSupportFragmentManager());
                    fabMenu.collapse();
                }
            });
        } else {
            joinGame.setVisibility(View.GONE);
        }
    }

    /**
     * Limits the toolbar cast button to routes matching routeSelector, which onCreate builds
     * before the menu is created.
     */
    private void setupMediaRoute(Menu menu) {
        MenuItem mediaRouteMenuItem = menu.findItem(R.id.media_route_menu_item);
        MediaRouteActionProvider mediaRouteActionProvider =
                (MediaRouteActionProvider) MenuItemCompat.getActionProvider(mediaRouteMenuItem);
        mediaRouteActionProvider.setRouteSelector(routeSelector);
    }

    /**
     * The search field gets a translucent white hint and the editundo font. Expanding search hides
     * the FAB menu and collapsing shows it again; returning true lets the expand or collapse go
     * ahead.
     */
    private void setupSearch(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.search_nes);
        searchView = (SearchView) searchItem.getActionView();
        TextView textView = searchView.findViewById(R.id.search_src_text);
        textView.setHintTextColor(Color.parseColor("#88FFFFFF"));
        textView.setHint(getString(R.string.search_nes));
        textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/editundo.ttf"));
        searchView.setOnQueryTextListener(new SearchQueryListener() {
            @Override
            void onQuery(String query) {
                applyQuery(query);
            }
        });

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                hideFabMenu();
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                showFabMenu();
                return true;
            }
        });
    }

    private void setupSettingsMenu(Menu menu) {
        MenuItem settingsItem = menu.findItem(R.id.settings);
        settingsItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                startActivity(new Intent(SelectRomActivity.this, SettingsActivity.class));
                return true;
            }
        });
    }

    /**
     * View lookups come before initToolbar and setupViewPager, which read toolbar, tabLayout and
     * viewPager. The grant button opens this app's details page in system settings, where storage
     * access can be given by hand.
     */
    private void setupViews() {
        setupFabs();
        noPermissionsView = findViewById(R.id.no_permissions_view);
        toolbar = findViewById(R.id.toolbar);
        tabLayout = findViewById(R.id.select_nes_tabs);
        viewPager = findViewById(R.id.select_nes_viewpager);
        findViewById(R.id.grant_permissions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        initToolbar();
        setupViewPager();
    }

    /**
     * Checks Wi-Fi through the TYPE_WIFI NetworkInfo. A null entry counts as not connected.
     */
    private boolean isWifiConnected() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiInfo != null && wifiInfo.isConnected();
    }

    /**
     * The cast service counts as running whenever the library holds an instance.
     */
    private boolean isCastServiceRunning() {
        return CastRemoteDisplayLocalService.getInstance() != null;
    }

    /**
     * Request code 222 lets onActivityResult reset the notification when the gamepad finishes with
     * RESULT_OK.
     */
    private void openGamepad() {
        startActivityForResult(new Intent(this, GamepadLocalActivity.class), 222);
    }

    /**
     * The reload lets the visible page re-query files now that they may be readable.
     */
    private void updatePermissionView(boolean isStoragePermissionGranted) {
        noPermissionsView.setVisibility(isStoragePermissionGranted ? View.GONE : View.VISIBLE);
        if (currentPageOptional().isPresent()) {
            currentPageOptional().get().reload();
        }
    }

    /**
     * Favorite and Recent pages hide the FAB menu. All and any other value show it.
     */
    private void onFilterSelected(RomListFragment.RomFilter filter) {
        switch (filter) {
            case Favorite:
            case Recent:
                hideFabMenu();
                break;
            default:
                showFabMenu();
                break;
        }
    }

    /**
     * Opens a ROM passed by an ACTION_VIEW intent. Runs from onStart. onNewIntent stores a newer
     * intent with setIntent, so the latest one is seen here. A handled VIEW intent is used up, so a
     * later onStart opens nothing.
     */
    private void handleViewIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            setIntent(null);
            Uri data = intent.getData();
            if (data == null) {
                return;
            }
            String path = data.getPath();
            File file = new File(path);
            // A Uri path that does not name an existing file shows an unknown-file dialog instead
            // of opening anything.
            if (file.exists()) {
                openRomFile(new RomEntity(file));
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder
                        .setTitle(R.string.unknown_file_title).setMessage(R.string.unknown_file_text)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }

        }
    }

    /**
     * Hides the default action bar title and writes the text into the toolbar's custom-font title
     * view. Nothing happens if the layout has no toolbar.
     */
    private void setupToolbar(String title) {
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }

            CustomFontTextView titleTextView = toolbar.findViewById(R.id.toolbar_title);
            titleTextView.setText(title);
        }
    }


    /**
     * Clears FLAG_FULLSCREEN so the status bar shows on this screen.
     */
    private void initToolbar() {
        setSupportActionBar(toolbar);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setupToolbar(getString(R.string.rom_collection_title));
    }

    /**
     * Tabs are linked to the pager and take their titles from the adapter. The page listener added
     * here is removed in onDestroy.
     */
    private void setupViewPager() {
        pagerAdapter = new SelectPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabTextColors(Color.GRAY, Color.BLACK);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Opens the library's route chooser, limited to routeSelector. A route picked there reaches
     * routeCallback.onRouteSelected, because onStart registers that callback with the same
     * selector.
     */
    private void showRouteDialog() {
        final MediaRouteChooserDialogFragment mediaRouterDialog = MediaRouteDialogFactory.getDefault().onCreateChooserDialogFragment();
        mediaRouterDialog.setRouteSelector(routeSelector);
        mediaRouterDialog.show(getSupportFragmentManager(), null);
    }

    /**
     * The OK text view in the inflated layout dismisses the dialog.
     */
    private void showNoWifiDialog() {
        View dialogLayout = LayoutInflater.from(this).inflate(R.layout.no_wifi_doalog_layout, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogLayout);
        final AlertDialog noWifiDialog = dialogBuilder.show();
        CustomFontTextView okTextView = dialogLayout.findViewById(R.id.ok);
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noWifiDialog.dismiss();
            }
        });
    }


    /**
     * Starts PresentationService as the remote display service for the device, using the Cast app
     * id from nes_remote_id and the current notification. When the service is created this
     * activity subscribes to presentation events, so onPresentationShown can send the pending ROM.
     * On a session error a toast shows and the default route is selected, which unselects the cast
     * route.
     */
    private void startCastService(CastDevice device) {
        CastRemoteDisplayLocalService.NotificationSettings settings = buildNotificationSettings();
        CastRemoteDisplayLocalService.Options options = new CastRemoteDisplayLocalService.Options();
        options.setConfigPreset(1);

        CastRemoteDisplayLocalService.startServiceWithOptions(this,
                PresentationService.class, getString(R.string.nes_remote_id),
                device, options, settings, new CastRemoteDisplayLocalService.Callbacks() {
                    @Override
                    public void onServiceCreated(CastRemoteDisplayLocalService service) {
                        Log.d(TAG, "onServiceCreated");
                        PresentationService.getInstance().addListener(SelectRomActivity.this);
                    }

                    @Override
                    public void onRemoteDisplaySessionStarted(CastRemoteDisplayLocalService service) {
                        Log.d(TAG, "onServiceStarted");
                    }

                    @Override
                    public void onRemoteDisplaySessionError(Status status) {
                        Log.d(TAG, "onServiceError: " + status.getStatusCode());
                        Toast.makeText(getApplicationContext(),
                                "Unable to initialize",
                                Toast.LENGTH_SHORT).show();
                        mediaRouter.selectRoute(mediaRouter.getDefaultRoute());
                    }

                    @Override
                    public void onRemoteDisplaySessionEnded(CastRemoteDisplayLocalService service) {
                        Log.d(TAG, "onServiceEnded");
                    }

                });
    }

    public boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public void hideFabMenu() {
        fabMenu.setVisibility(View.GONE);
    }

    /**
     * Runs once the cast display is shown. A ROM chosen before connecting is sent now and the
     * gamepad opens; with no pending ROM nothing happens.
     */
    @Override
    public void onPresentationShown() {
        if (currentFile != null) {
            PresentationService.getInstance().showContent(currentFile);
            openGamepad();
        }
    }

    /**
     * Without Wi-Fi only the dialog shows and currentFile is left as it was. With a running
     * presentation, the ROM is sent straight away. currentFile is set before the notification is
     * rebuilt, because the title is read from it, and then the gamepad opens. Otherwise the ROM is
     * stored and the route chooser opens, and onPresentationShown finishes the job once casting
     * starts.
     */
    public void openRomFile(final RomEntity entity) {
        if (!isWifiConnected()) {
            showNoWifiDialog();
            return;
        }
        if (PresentationService.getInstance() != null && PresentationService.getInstance().isPresenting()) {
            PresentationService.getInstance().showContent(entity);
            currentFile = entity;
            CastRemoteDisplayLocalService.getInstance().updateNotificationSettings(buildNotificationSettings());
            openGamepad();
        } else {
            showRouteDialog();
            currentFile = entity;
        }
    }

    /**
     * Clearing currentFile keeps a later onPresentationShown from reopening the old game.
     */
    @Override
    public void onPresentationHidden() {
        currentFile = null;
    }

    /**
     * Clears the ROM and rebuilds the notification, so it shows the choose-game text and tapping
     * it reopens this screen. The rebuild is skipped when no cast service instance exists.
     */
    public void resetCastNotification() {
        currentFile = null;
        if (CastRemoteDisplayLocalService.getInstance() != null) {
            CastRemoteDisplayLocalService.getInstance().updateNotificationSettings(buildNotificationSettings());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 222 is the gamepad returning. Code 333 only logs the returned Uri.
        if (requestCode == 222) {
            if (resultCode == RESULT_OK) {
                resetCastNotification();
            }
        } else if (requestCode == 333) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                Log.w(TAG, "File Uri: " + uri.toString());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded FAB menu, and only then leaves the screen.
        if (fabMenu != null && fabMenu.isExpanded()) {
            fabMenu.collapse();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Matches only Cast devices that can run the receiver app whose id is in nes_remote_id;
        // startCastService uses the same id.
        MediaRouteSelector.Builder builder = new MediaRouteSelector.Builder();
        builder.addControlCategory(CastMediaControlIntent.categoryForCast(getString(R.string.nes_remote_id)));
        routeSelector = builder.build();
        mediaRouter = MediaRouter.getInstance(getApplicationContext());
        setContentView(R.layout.activity_select);
        setupViews();

        if (App.getInstance().shouldShowPrivacy()) {
            App.getInstance().showPrivacyPolicy(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);
        setupMediaRoute(menu);
        setupSearch(menu);
        setupSettingsMenu(menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addOnPageChangeListener in setupViewPager.
        viewPager.removeOnPageChangeListener(pageChangeListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Every requested permission must be granted. For example, results of GRANTED then DENIED
        // set the flag to false at index 1, and it stays false. Empty arrays, as with a cancelled
        // request, count as denied. Any other request code shows the permission notice.
        boolean permissionGranted = true;
        switch (requestCode) {
            case 1: {
                if (permissions.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        if (permissionGranted && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            permissionGranted = true;
                        } else {
                            permissionGranted = false;
                        }
                    }
                } else {
                    permissionGranted = false;
                }
                updatePermissionView(permissionGranted);
            }
            break;
            default:
                updatePermissionView(false);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.getControllerHub().getKeySource().onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-applies the saved layout setting on each start, so a changed setting shows on return.
        pagerAdapter.applyViewMode(App.getSettings().getListLayout());
        // The discovery flag keeps scanning for matching cast devices while the activity is
        // started; the callback is removed in onStop.
        mediaRouter.addCallback(routeSelector, routeCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
        handleViewIntent();
        checkStoragePermission();
        App.getAdController().refresh();
        App.getFileManager().addListener(adStateListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mediaRouter.removeCallback(routeCallback);
        // The presentation listener is added only when the cast service is created, so removal
        // needs a live instance.
        if (PresentationService.getInstance() != null) {
            PresentationService.getInstance().removeListener(this);
        }

        App.getFileManager().removeListener(adStateListener);
    }

    public void showFabMenu() {
        fabMenu.setVisibility(View.VISIBLE);
    }

    /**
     * Passes both submitted and changed search text, normalized, to {@link #onQuery(String)}.
     */
    private abstract class SearchQueryListener implements SearchView.OnQueryTextListener {
        /**
         * Returning true marks the event as handled, so SearchView takes no default action of its
         * own.
         */
        @Override
        public final boolean onQueryTextSubmit(String query) {
            onQuery(StringUtils.nullToEmpty(query));
            return true;
        }

        @Override
        public final boolean onQueryTextChange(String newText) {
            onQuery(StringUtils.nullToEmpty(newText));
            return true;
        }

        /**
         * Performs the query with the normalized search text.
         *
         * @param text user query
         */
        abstract void onQuery(String text);
    }
}
