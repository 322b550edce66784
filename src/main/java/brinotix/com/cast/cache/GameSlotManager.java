/*
 * Drives one loaded game from the main thread. loadRom hands the ROM to InputSettings and
 * schedules frameTask, and each runFrame steps the engine, redraws the current FrameView, feeds
 * captureScreen waiters and reposts itself. The loaded and paused flags gate that loop, and pause,
 * resume and quit remove the pending post first, so at most one post is pending at a time. Save
 * slots live in a ThumbnailCache made per ROM and dropped on quit.
 */
package brinotix.com.cast.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

import brinotix.com.cast.optional.Optional;
import brinotix.com.cast.romcache.RomEntity;
import brinotix.com.cast.time.Duration;
import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Runs the loaded game: frames are run on the main thread about 60 times a second, from loadRom
 * until pause or quit, and each one is drawn on the renderer's view.
 */
public final class GameSlotManager {

    /**
     * The delay is counted from the end of each frame's work, so a frame takes 16 ms plus its run
     * time: at most 62.5 frames a second, and fewer when frames are slow.
     */
    private static final long FRAME_MILLIS = 16;

    private final Context context;
    private final InputSettings inputSettings;
    /**
     * Bound to the main looper, so every frame, invalidate and frames.onNext run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Each frame, while someone waits for one (see captureScreen). */
    private final PublishSubject<Bitmap> frames = PublishSubject.create();
    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            runFrame();
        }
    };
    /**
     * Each getView call builds a fresh FrameView and keeps only that one in renderView; an earlier
     * view is no longer invalidated by runFrame or start.
     */
    private final ViewProvider renderer = new ViewProvider() {
        @Override
        public View getView() {
            renderView = new FrameView(context);
            return renderView;
        }
    };
    private Optional<ThumbnailCache> thumbnailCache = Optional.absent();
    private View renderView;
    private boolean loaded;
    private boolean paused;

    public GameSlotManager(Context context, InputSettings inputSettings) {
        this.context = context;
        this.inputSettings = inputSettings;
    }

    /**
     * Returns without reposting when unloaded or paused, which ends the loop until resume or
     * loadRom posts again. A frame is copied only while captureScreen has a subscriber, so frames
     * nobody waits for skip the bitmap copy.
     */
    private void runFrame() {
        if (!loaded || paused) {
            return;
        }
        inputSettings.runFrame();
        if (renderView != null) {
            renderView.invalidate();
        }
        if (frames.hasObservers()) {
            frames.onNext(inputSettings.captureFrame());
        }
        handler.postDelayed(frameTask, FRAME_MILLIS);
    }

    public InputSettings getInputSettings() {
        return inputSettings;
    }

    /**
     * Loads the ROM file into the engine, in place of any game already running, and starts it.
     */
    public void loadRom(RomEntity entity) throws IOException {
        // The file is read before quit, so a read failure throws while the current game stays
        // loaded and running.
        byte[] rom = FileUtils.readFileToByteArray(new File(entity.getPath()));
        quit();
        inputSettings.load(entity, rom);
        // Slots go under filesDir/states/computeName(), one folder per ROM name; the folder is not
        // created here but on the first save.
        File folder = new File(new File(context.getFilesDir(), "states"), entity.computeName());
        thumbnailCache = Optional.of(new ThumbnailCache(folder, inputSettings));
        // Set only after InputSettings.load returns; if load throws, the game stays unloaded,
        // since quit already ran.
        loaded = true;
        handler.postDelayed(frameTask, FRAME_MILLIS);
    }

    /**
     * True while a game is loaded, paused or not.
     */
    public boolean isRunning() {
        return loaded;
    }

    public void pause() {
        paused = true;
        // Removing the pending post stops the loop at once, rather than on the next runFrame
        // check.
        handler.removeCallbacks(frameTask);
    }

    public void resume() {
        paused = false;
        // Removed first so that calling resume while already running does not start a second loop
        // at twice the rate.
        handler.removeCallbacks(frameTask);
        if (loaded) {
            handler.postDelayed(frameTask, FRAME_MILLIS);
        }
    }

    /**
     * Starts the loaded game over.
     */
    public void start() {
        // Leaves the loop alone; InputSettings.start refreshes the frame, so the invalidate shows
        // the reset even while paused.
        inputSettings.start();
        if (renderView != null) {
            renderView.invalidate();
        }
    }

    /**
     * Stops the game and unloads it.
     */
    public void quit() {
        handler.removeCallbacks(frameTask);
        loaded = false;
        paused = false;
        // getThumbnailCache stays absent until the next loadRom.
        thumbnailCache = Optional.absent();
        inputSettings.unload();
    }

    public void release() {
        quit();
        // Dropping the view means no later runFrame or start invalidates it.
        renderView = null;
    }

    /**
     * Each call gives a new view, which from then on shows the frames.
     */
    public ViewProvider getRenderer() {
        return renderer;
    }

    /**
     * The next frame the game runs, or an error when none comes within the timeout.
     */
    public Observable<Bitmap> captureScreen(Duration timeout) {
        // first() subscribes only when the returned Observable is subscribed, so it takes the
        // first frame after that. While paused or unloaded no frame comes, and the timeout ends it
        // with an error.
        return frames.first().timeout(timeout.getAmount(), timeout.getUnit());
    }

    public Optional<ThumbnailCache> getThumbnailCache() {
        return thumbnailCache;
    }

    private final class FrameView extends View {

        private final ViewSizer sizer;

        FrameView(Context context) {
            super(context);
            sizer = new ViewSizer(context, inputSettings);
            setBackgroundColor(Color.BLACK);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Bounds are in view pixels; translating first lets draw paint at the origin, scaled
            // to the bounds' width and height.
            Bounds bounds = sizer.resolveBounds(getWidth(), getHeight(), 0, 0, false);
            canvas.translate(bounds.x, bounds.y);
            inputSettings.draw(canvas, bounds.width, bounds.height);
        }
    }
}
