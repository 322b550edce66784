/*
 * Sends D-pad input to an emulator on another device. start() packs the server IP and a port index
 * into intent extras. onExtrasLoaded resolves the address and maps the index to a Port, and
 * onCreate passes both to the controller hub to create the target. Key changes are reduced to Down
 * and Up events for changed keys only, and the target is paused and resumed with the activity.
 * Quit is the only menu action.
 */
package brinotix.com.cast.ui.activity.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import brinotix.com.cast.App;
import brinotix.com.cast.cache.Port;
import brinotix.com.cast.controller.ControllerKeyEvent;
import brinotix.com.cast.controller.remote.EmulatorTarget;
import brinotix.com.cast.optional.Optional;

public final class GamepadRemoteActivity extends BaseControllerActivity {
    private InetAddress serverAddress;
    /**
     * Kept as the port when the extras carry an index that Port.fromIndex does not know.
     */
    private Port port = Port.Port1;
    private EmulatorTarget connection;

    private enum RemoteMenuAction implements ControllerMenuItem {
        Quit("Quit");

        RemoteMenuAction(String title) {

        }
    }

    public static final String TAG = GamepadRemoteActivity.class.getSimpleName();
    /**
     * Extra keys carry the class name as a prefix.
     */
    private static final String EXTRA_IP_ADDRESS = TAG + ".REMOTE_SERVER_IP_ADDRESS_KEY";
    private static final String EXTRA_PORT = TAG + ".REMOTE_SERVER_EMULATOR_GAME_PORT_KEY";

    /**
     * port is an index, turned into a Port by Port.fromIndex when the extras are read.
     */
    public static void start(Context context, String ipAddress, int port) {
        Intent intent = new Intent(context, GamepadRemoteActivity.class);
        intent.putExtra(EXTRA_IP_ADDRESS, ipAddress);
        intent.putExtra(EXTRA_PORT, port);
        context.startActivity(intent);
    }

    @Override protected List<ControllerMenuItem> getMenuItems() {
        List<ControllerMenuItem> items = new ArrayList<>();
        items.add(RemoteMenuAction.Quit);
        return items;
    }

    @Override protected void onMenuItemSelected(ControllerMenuItem item) {
        if (!(item instanceof RemoteMenuAction)) {
            return;
        }

        RemoteMenuAction action = (RemoteMenuAction)item;

        switch (action) {
            case Quit:
                showQuitDialog();
                break;
            default:
                break;
        }
    }

    @Override protected void setupDPad(DPadController controller) {
        controller.setListener(new DPadController.KeysListener() {
            @Override public void onKeysChanged(Set<DPadController.GamepadKey> keys) {
                // Same diff as the local screen, but it sends key codes to the target; a key held
                // across callbacks sends no repeat Down.
                Set<DPadController.GamepadKey> pressedKeys = getPressedKeys();
                for (DPadController.GamepadKey key : keys) {
                    if (!pressedKeys.contains(key)) {
                        connection.sendKey(ControllerKeyEvent.KeyAction.Down, key.getKeyCode());
                    }
                }

                for (DPadController.GamepadKey key : pressedKeys) {
                    if (!keys.contains(key)) {
                        connection.sendKey(ControllerKeyEvent.KeyAction.Up, key.getKeyCode());
                    }
                }

                // Stored after sending, so the next callback diffs against this set.
                setPressedKeys(keys);

                if (App.getSettings().isVibrationEnabled()) {
                    vibrate();
                }
            }
        });
    }

    @Override protected void onExtrasLoaded(Bundle extras) {
        // Both extras are required; a missing one throws instead of falling back to defaults.
        if (!extras.containsKey(EXTRA_IP_ADDRESS) || !extras.containsKey(EXTRA_PORT)) {
            throw new IllegalStateException("You have to pass parameters to GamepadRemoteActivity");
        }

        try {
            serverAddress = InetAddress.getByName(extras.getString(EXTRA_IP_ADDRESS));

            int portIndex = extras.getInt(EXTRA_PORT);
            // Example: an index with no matching Port logs an error and leaves port at Port1.
            Optional<Port> port = Port.fromIndex(portIndex);
            if (port.isPresent()) {
                this.port = port.get();
            } else {
                Log.e(TAG, "Unknown port " + portIndex);
            }
        } catch (UnknownHostException e) {
            // The screen closes when the host cannot be resolved, so no key goes to a null address.
            Toast.makeText(this, "Sorry. Could not find Server. Please try again.",
                    Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // serverAddress and port are read right after super.onCreate, so whatever they hold at
        // that point goes into the target.
        connection = App.getControllerHub().createTarget(serverAddress, port);
    }

    @Override public void onPause() {
        super.onPause();
        // pause and resume are forwarded to the target with the activity's lifecycle.
        connection.pause();
    }

    @Override public void onResume() {
        super.onResume();
        connection.resume();
    }
}
