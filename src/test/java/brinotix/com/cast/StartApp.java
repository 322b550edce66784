/*
 * Runs the select screen once under Robolectric with native graphics, after giving it connected
 * Wi-Fi, a cast route provider, a local covers server and storage permission. It prints the texts
 * a user can see on the screen and on any popup above it, then renders the decor view into a PNG;
 * the covers server is stopped however the run ends.
 */
package brinotix.com.cast;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDeviceRouteProvider;
import com.vicastnes.R;

import coversserver.CoversServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import brinotix.com.cast.ui.activity.select.SelectRomActivity;

/**
 * Starts the app under Robolectric, its host here: {@code mvn -B test -Dtest=StartApp}. The host's
 * part comes from stubs/: Wi-Fi up, the stand-in cast route offered, the covers stand-in server on
 * 127.0.0.1. Prints the select screen's visible texts and writes it to target/screens/select.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Reports a connected Wi-Fi network, so code reading the connectivity state sees one
        // before the activity starts.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Registers a cast route provider, built from the nes_remote_id string, with the app's
        // MediaRouter before the screen asks for routes.
        MediaRouter.getInstance(app).addProvider(new CastDeviceRouteProvider(app, app.getString(R.string.nes_remote_id)));
        File covers = new File("target/covers");
        covers.mkdirs();
        // Serves the target/covers folder at the covers_base_url address; the folder is created
        // first so the server has a root to read from.
        CoversServer server = CoversServer.start(covers, app.getString(R.string.covers_base_url));
        // Granted before the activity exists, so the first start already finds it held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        try {
            SelectRomActivity activity = Robolectric.buildActivity(SelectRomActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            View screen = activity.getWindow().getDecorView();
            System.out.println("== select screen:");
            printTexts(screen);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A popup is printed only when one is showing; a later start may show none.
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== popup over it (privacy policy on the first start):");
                printTexts(dialog.getWindow().getDecorView());
            }
            // Re-measures the decor view at its current size with exact specs, so drawing uses a
            // finished layout of that size.
            screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/screens/select.png");
            png.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(png)) {
                // PNG is lossless and ignores the quality of 100; try-with-resources closes the
                // file even if compression fails.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== wrote " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // Skips a view, with its whole subtree, when it is hidden, fully transparent or has no
        // part within the visible window, so only what a user could read is printed.
        if (!view.isShown() || view.getAlpha() == 0 || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
