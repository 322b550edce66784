/*
 * A client library screen opens the server list dialog and gets announcement datagrams from a host
 * gamepad or from raw sockets on loopback. Each announcement becomes a row, and picking the host
 * starts the remote gamepad. Touches on the remote gamepad travel as datagrams to the host core,
 * which stores them per port in its InputSettings key states; the test reads those states through
 * reflection. Every controller built is kept and destroyed in reverse order afterwards. Because
 * other sockets on this machine may take a datagram, sends are repeated until their effect is
 * seen.
 */
package brinotix.com.cast.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.vicastnes.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import brinotix.com.cast.App;
import brinotix.com.cast.cache.InputKey;
import brinotix.com.cast.cache.InputSettings;
import brinotix.com.cast.cache.Port;
import brinotix.com.cast.controller.ControllerKeyEvent;
import brinotix.com.cast.controller.discovery.DiscoveredEmulator;
import brinotix.com.cast.controller.remote.EmulatorTarget;
import brinotix.com.cast.ui.activity.control.GamepadLocalActivity;
import brinotix.com.cast.ui.activity.control.GamepadRemoteActivity;
import brinotix.com.cast.ui.activity.select.SelectRomActivity;

/**
 * Host and client of remote play in one process, talking over UDP on 127.0.0.1 only.
 */
@RunWith(RobolectricTestRunner.class)
public class RemotePlayTest {
    private static final String BROADCAST = "brinotix.cast.broadcast_address";
    /**
     * Destroyed newest first, so the remote gamepad goes down before the host and client it talks
     * to.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Set by openServerList; dialog() and the started-intent check read through it.
     */
    private SelectRomActivity client;

    @Before
    public void pointBroadcastAtThisMachine() {
        System.setProperty(BROADCAST, "127.0.0.1");
    }

    @After
    public void closeAll() {
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
    }

    @Test
    public void hostIsFoundAndPickedAndRemoteAPressesPort1OfHostCore() throws Exception {
        ListView list = openServerList();
        // The host's gamepad screen announces itself while started.
        started.add(Robolectric.buildActivity(GamepadLocalActivity.class).setup());
        await(() -> rows(list, true).size() == 1);
        // The host row shows the device model both as its name and as its model line.
        assertEquals(Arrays.asList(Build.MODEL + " | " + Build.MODEL), rows(list, true));
        Thread.sleep(1500);
        idle();
        // A second announcement from the same host must update its row, not add one.
        assertEquals("announced again, still one row", 1, rows(list, true).size());

        int position = 0;
        // Rows from other runs on this machine may come first, so the first host row is searched
        // for.
        while (!isHost(list, position)) {
            position++;
        }
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        idle();
        Intent intent = shadowOf(client).getNextStartedActivity();
        assertEquals(GamepadRemoteActivity.class.getName(), intent.getComponent().getClassName());
        assertNull("dismissed", dialog());

        ActivityController<GamepadRemoteActivity> remote = Robolectric.buildActivity(GamepadRemoteActivity.class, intent).setup();
        started.add(remote);
        InputSettings core = App.getSlotManager().getInputSettings();
        Field field = InputSettings.class.getDeclaredField("keyStates");
        field.setAccessible(true);
        // The host core's per-port key states, read by reflection: index 0 is the local player and
        // index 1 the first remote client.
        int[] keys = (int[]) field.get(core);
        int a = core.getControllerConfig().getKeyMap().get(InputKey.KeyA.getCode());
        View button = remote.get().findViewById(R.id.a_control_btn);

        // The remote A press must set port 1 to A's bit and leave port 0 at zero.
        touchUntil(button, MotionEvent.ACTION_DOWN, () -> keys[1] == a);
        assertEquals(0, keys[0]);
        touchUntil(button, MotionEvent.ACTION_UP, () -> keys[1] == 0);

        // A client on the fourth port reaches the host's fourth player.
        EmulatorTarget player4 = App.getControllerHub().createTarget(InetAddress.getByName("127.0.0.1"), Port.Port3);
        player4.resume();
        // The key is resent on every poll because a single datagram may be taken by another
        // socket.
        await(() -> {
            player4.sendKey(ControllerKeyEvent.KeyAction.Down, InputKey.KeyA);
            return keys[3] == a;
        });
        player4.pause();
    }

    @Test
    public void listShowsEachAnnouncementOnceWithModelAndCancelPausesDiscovery() throws Exception {
        ListView list = openServerList();
        try (DatagramSocket host = new DatagramSocket()) {
            // Resent until it lands: the client binds late, and another socket bound to the
            // port on this machine (reuse address) may take a datagram.
            await(() -> announce(host, "EMUDROID%Hall%tv%LongModelName") && rows(list, false).size() == 1);
            // Three fields, after a longer packet in the same receive buffer: no model.
            await(() -> announce(host, "EMUDROID%Box%mobile") && rows(list, false).size() == 2);
            assertEquals(Arrays.asList("Hall | LongModelName", "Box"), rows(list, false));
            await(() -> announce(host, "EMUDROID%Hall%tv%X1") && rows(list, false).get(0).equals("Hall | X1"));
            assertEquals(2, rows(list, false).size());

            dialog().getDialog().findViewById(R.id.dialog_select_server_btn_cancel).performClick();
            // The receive already waiting still takes the next packet; after it discovery idles.
            for (int i = 0; i < 3; i++) {
                // These sends are for the receive already waiting when cancel ran, so only later
                // packets test the idle state.
                announce(host, "EMUDROID%Slip%tv%");
            }
            Thread.sleep(300);
            announce(host, "EMUDROID%Late%tv%");
            Thread.sleep(1500);
            idle();
            // An announcement sent after discovery was cancelled never becomes a row.
            assertFalse(rows(list, false).contains("Late"));
        }
    }

    private ListView openServerList() {
        ActivityController<SelectRomActivity> controller = Robolectric.buildActivity(SelectRomActivity.class).setup();
        started.add(controller);
        client = controller.get();
        // The join button opens the server list dialog, and idling lets it show.
        client.findViewById(R.id.fab_join_game).performClick();
        idle();
        return dialog().getDialog().findViewById(R.id.dialog_select_server_list);
    }

    private DialogFragment dialog() {
        // Returns null once the dialog has been dismissed, which the pick test asserts.
        return (DialogFragment) client.getSupportFragmentManager().findFragmentByTag("ServerSelectDialog");
    }

    /** The host's own announcement (from this test or from other runs on this machine). */
    private static boolean isHost(ListView list, int position) {
        DiscoveredEmulator emulator = (DiscoveredEmulator) list.getAdapter().getItem(position);
        // Both the name and a loopback address are required, so a remote device with the same
        // model is not taken for the host.
        return emulator.getName().equals(Build.MODEL) && emulator.getAddress().isLoopbackAddress();
    }

    /**
     * The host's rows, or the rows of other names, each as shown: the name, then " | " and the
     * model when that line is visible.
     */
    private static List<String> rows(ListView list, boolean host) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A fresh row view for each position, so the text reflects the adapter's current data.
            View row = list.getAdapter().getView(i, null, list);
            String name = ((TextView) row.findViewById(R.id.server_descr)).getText().toString();
            TextView model = row.findViewById(R.id.session_descr);
            // Non-host rows are those whose name differs from the model, which also skips host
            // announcements from other runs.
            if (host ? isHost(list, i) : !name.equals(Build.MODEL)) {
                rows.add(name + (model.getVisibility() == View.VISIBLE ? " | " + model.getText() : ""));
            }
        }
        return rows;
    }

    private static boolean announce(DatagramSocket socket, String text) {
        try {
            // Announcements sent to this port on loopback are the ones that reach the server list
            // in these tests.
            socket.send(new DatagramPacket(text.getBytes(), text.length(), InetAddress.getByName("127.0.0.1"), 64313));
        } catch (Exception e) {
            // Wrapped because the lambdas passed to await cannot throw checked exceptions.
            throw new AssertionError(e);
        }
        // Always true, so a send can sit first in an && chain inside await and be repeated on
        // every poll.
        return true;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for at most 10 s. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        assertTrue("timed out", waitFor(condition, 10000));
    }

    private static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked at least once; between checks, 50 ms of real time passes and
        // the main looper is idled.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(50);
            idle();
        }
        return true;
    }

    /**
     * Touches the button with action until the host shows it; a key datagram taken by another
     * socket bound to the port on this machine is made good by touching again.
     */
    private static void touchUntil(View button, int action, BooleanSupplier done) throws InterruptedException {
        // Before each retry the opposite action is sent, so the button sees a fresh press or
        // release rather than a repeat of the same one.
        int undo = action == MotionEvent.ACTION_DOWN ? MotionEvent.ACTION_UP : MotionEvent.ACTION_DOWN;
        // Five tries of up to 2 s each: about 10 s before giving up.
        for (int i = 0; i < 5; i++) {
            if (i > 0) {
                button.dispatchTouchEvent(MotionEvent.obtain(0, 0, undo, 1, 1, 0));
            }
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
            if (waitFor(done, 2000)) {
                return;
            }
        }
        throw new AssertionError("the host never saw the touch");
    }
}
