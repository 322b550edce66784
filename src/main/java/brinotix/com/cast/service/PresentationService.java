/*
 * Runs a Cast remote display service that puts a dialog on the remote screen. The dialog starts
 * with a default screen and switches to the emulator renderer's view when a ROM is loaded. A
 * static reference to the running instance lets other code reach the service. Registered listeners
 * hear when the dialog is created and dismissed. Loading content stamps the ROM with the current
 * date, saves it to the repository and captures a cover if it has none. The slot manager set in
 * onCreate is paused when the dialog stops and released in onDestroy, so onCreate must run before
 * content is shown.
 */
package brinotix.com.cast.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Display;

import com.google.android.gms.cast.CastPresentation;
import com.google.android.gms.cast.CastRemoteDisplayLocalService;
import com.vicastnes.R;

import rx.functions.Action1;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import brinotix.com.cast.App;
import brinotix.com.cast.cache.GameSlotManager;
import brinotix.com.cast.covers.CoversProvider;
import brinotix.com.cast.optional.Optional;
import brinotix.com.cast.romcache.RomEntity;
import brinotix.com.cast.time.Duration;

public class PresentationService extends CastRemoteDisplayLocalService
{
    /**
     * Called from onCreatePresentation after the default screen is set, and from
     * onDismissPresentation after the dialog is closed.
     */
    public interface PresentationListener
    {
        void onPresentationShown();
        void onPresentationHidden();
    }

    /**
     * Timeout passed to the slot manager's screen capture when making a cover.
     */
    private static final Duration captureTimeout = Duration.ofSeconds(5L);
    private static final String TAG = PresentationService.class.getCanonicalName();
    /**
     * Null until onCreate runs, and again after onDestroy.
     */
    private static PresentationService instance;

    /**
     * ArrayList allows duplicates, so a listener added twice is called twice, and each
     * removeListener call removes only one registration.
     */
    private List<PresentationListener> listeners = new ArrayList<>();
    private GameSlotManager slotManager;
    /**
     * The current dialog, or null when none is shown. showPresentation replaces it and
     * dismissPresentation clears it.
     */
    private CastPresentation presentation;
    private CoversProvider coversProvider;

    private class PresentationDisplay extends CastPresentation
    {
        PresentationDisplay(Context context, Display display)
        {
            super(context, display);
        }

        /**
         * Back navigation goes to the owner activity instead of closing the dialog. With no owner
         * set, dismiss does nothing, and only close() removes the window.
         */
        @Override
        public void dismiss()
        {
            Log.d(TAG, "dismiss");
            if(getOwnerActivity() != null)
                getOwnerActivity().onBackPressed();
        }

        /**
         * Closes the dialog and its window, which dismiss() leaves to the owner activity.
         */
        void close()
        {
            super.dismiss();
        }

        /**
         * Also runs when close() dismisses the dialog, so a running game is paused whenever the
         * dialog stops.
         */
        @Override
        protected void onStop()
        {
            Log.d(TAG, "onStop");
            if(slotManager.isRunning())
                slotManager.pause();

        }
    }

    /**
     * Captures the screen and stores it as the cover of the given ROM, unless it already has one.
     */
    private void captureThumbnail(RomEntity entity)
    {
        // The capture is asynchronous: the cover is saved in the success callback, and a failure
        // is only logged. showContent returns before the cover exists.
        if (!coversProvider.hasCover(entity))
        {
            slotManager.captureScreen(captureTimeout)
                    .subscribe(new Action1<Bitmap>() {
                        @Override
                        public void call(Bitmap bitmap) {
                            coversProvider.saveCover(entity, bitmap);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Log.e(TAG, "Failed to capture screen.", throwable);
                        }
                    });
        }
    }

    /**
     * Creates and shows a new {@link PresentationDisplay} on the given remote display,
     * replacing any current one.
     */
    private void showPresentation(Display display)
    {
        // Closes any earlier dialog first, so the service holds at most one presentation.
        dismissPresentation();
        presentation = new PresentationDisplay(this, display);
        try
        {
            presentation.show();
        }
        catch (Exception ex)
        {
            // The display may have been removed in the meantime.
            Log.e(TAG, "Unable to show presentation, display was removed.", ex);

            // Clears the failed dialog so that isPresenting reports false.
            dismissPresentation();
        }
    }

    /** Dismiss the presentation. */
    private void dismissPresentation() {
        if (isPresenting()) {
            getPresentationOptional().get().close();
            presentation = null;
        }
    }

    public static PresentationService getInstance() {
        return instance;
    }

    public void addListener(PresentationListener presentationListener)
    {
        listeners.add(presentationListener);
    }

    public Optional<PresentationDisplay> getPresentationOptional()
    {
        // instanceof is false for null, so an unset presentation gives absent.
        if(presentation instanceof PresentationDisplay)
        {
            return Optional.ofNullable((PresentationDisplay) presentation);
        }
        else
        {
            return Optional.absent();
        }
    }

    public boolean isPresenting()
    {
        return getPresentationOptional().isPresent();
    }

    public void removeListener(PresentationListener presentationListener)
    {
        listeners.remove(presentationListener);
    }

    public void showDefaultScreen()
    {
        if(getPresentationOptional().isPresent())
        {
            // Replaces whatever view the dialog held, including the renderer's view.
            getPresentationOptional().get().setContentView(R.layout.default_screen);
        }
    }

    public void showContent(RomEntity entity)
    {
        if(getPresentationOptional().isPresent())
        {
            try
            {
                // The renderer view is attached before loadRom. If loadRom throws IOException, the
                // dialog keeps that view, but the date, repository entry and cover steps are
                // skipped.
                getPresentationOptional().get().setContentView(slotManager.getRenderer().getView());
                slotManager.loadRom(entity);
                // Records the time of this launch on the entity before it is saved through the
                // repository.
                entity.setDate(new Date());
                App.getRomRepository().addEntry(entity);
                captureThumbnail(entity);
            }
            catch (IOException e)
            {
                Log.e(TAG, "", e);
            }
        }
    }

    public void attachActivity(Activity showActivity)
    {
        // Requires a current presentation. The activity set here receives the back press issued by
        // dismiss().
        presentation.setOwnerActivity(showActivity);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // getInstance returns this service from here until onDestroy clears it.
        instance = this;
        slotManager = App.getSlotManager();
        coversProvider = App.getCoversProvider();
    }

    @Override
    public void onCreatePresentation(Display display)
    {
        // The dialog is shown and given the default screen before listeners are notified.
        // Listeners see isPresenting as true unless show() failed.
        showPresentation(display);
        showDefaultScreen();
        for (PresentationListener presentationListener : listeners)
        {
            presentationListener.onPresentationShown();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A disconnect action stops the remote display service and closes system dialogs. It
        // returns START_NOT_STICKY so the service is not restarted. Any other intent goes to the
        // base class.
        if (intent != null
                && "ACTION_NOTIFICATION_DISCONNECT".equals(intent.getAction()))
        {
            stopService();
            // Close any open system dialogs
            getApplicationContext().sendBroadcast(
                    new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            return START_NOT_STICKY;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDismissPresentation()
    {
        // Listeners are told the dialog is hidden even when none was present.
        dismissPresentation();
        for (PresentationListener presentationListener : listeners)
        {
            presentationListener.onPresentationHidden();
        }
    }

    @Override
    public void onDestroy()
    {
        // Releases the slot manager before the static instance is cleared.
        slotManager.release();
        instance = null;
        super.onDestroy();
    }

}
