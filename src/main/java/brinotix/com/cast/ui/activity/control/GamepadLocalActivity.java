/*
 * Runs the on-screen controller for a game on this device. The menu always offers Resume, Reset,
 * Save and Quit, and adds Load only when the slot manager has a thumbnail cache with items. Each
 * D-pad callback is compared with the previously stored pressed set, so only keys that changed are
 * reported as pressed or released. Levels chosen in the picker dialog are loaded from or saved to
 * that thumbnail cache. For the Nes platform, onStart and onStop start and stop the controller hub
 * and its discovery as a pair.
 */
package brinotix.com.cast.ui.activity.control;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import brinotix.com.cast.App;
import brinotix.com.cast.MaterialSettings;
import brinotix.com.cast.cache.ThumbnailCache;
import brinotix.com.cast.controller.ControllerHub;
import brinotix.com.cast.optional.Optional;
import brinotix.com.cast.ui.slotpicker.GameStatesPickerDialog;

/**
 * Controller for a game running on this device. Menu actions drive the local gamepad, and key
 * changes are written through onKey with 0 as its first argument.
 */
public final class GamepadLocalActivity extends BaseControllerActivity
        implements GameStatesPickerDialog.PickerCallback {
    /**
     * Set in onCreate and read in onStart and onStop, which Android calls after onCreate, so it is
     * non-null there.
     */
    private ControllerHub controllerHub;

    /**
     * Menu entries handed to the base class; selection gives the same constant back to
     * onMenuItemSelected.
     */
    private enum LocalMenuAction implements ControllerMenuItem {
        Resume("Resume"),
        Reset("Reset"),
        Load("Load"),
        Save("Save"),
        Quit("Quit");

        LocalMenuAction(String title) {

        }
    }

    private void pickSlotForSaving() {
        launchPicker(GameStatesPickerDialog.PickerPurpose.PickSlotForGameSaving);
    }

    private void pickSavedState() {
        launchPicker(GameStatesPickerDialog.PickerPurpose.PickSavedGameState);
    }

    /**
     * The gamepad is stopped whatever happens next; the slot picker opens only when the slot
     * manager reports running, so otherwise Save only stops the gamepad.
     */
    private void saveGame() {
        stopGamepad();

        if (getSlotManager().isRunning()) {
            pickSlotForSaving();
        }
    }

    private void launchPicker(GameStatesPickerDialog.PickerPurpose purpose) {
        GameStatesPickerDialog.showPicker(getSupportFragmentManager(), purpose);
    }

    /**
     * A fresh list is built on each call, so Load appears as soon as the cache gains items; with
     * an absent or empty cache the list is Resume, Reset, Save, Quit.
     */
    @Override protected List<ControllerMenuItem> getMenuItems() {
        Optional<ThumbnailCache> thumbnailCache = getSlotManager().getThumbnailCache();
        List<ControllerMenuItem> items = new ArrayList<>();

        if (thumbnailCache.isPresent() && thumbnailCache.get().hasItems()) {
            items.addAll(Arrays.asList(LocalMenuAction.Resume, LocalMenuAction.Reset,
                    LocalMenuAction.Load, LocalMenuAction.Save, LocalMenuAction.Quit));
        } else {
            items.addAll(Arrays.asList(LocalMenuAction.Resume, LocalMenuAction.Reset,
                    LocalMenuAction.Save, LocalMenuAction.Quit));
        }

        return items;
    }

    @Override protected void onMenuItemSelected(ControllerMenuItem item) {
        // Items from any other enum are ignored.
        if (!(item instanceof LocalMenuAction)) {
            return;
        }

        LocalMenuAction action = (LocalMenuAction)item;

        switch (action) {
            case Resume:
                resumeGamepad();
                break;
            case Reset:
                // Reset restarts the gamepad instead of resuming it.
                startGamepad();
                break;
            case Load:
                pickSavedState();
                break;
            case Save:
                saveGame();
                break;
            case Quit:
                showQuitDialog();
                break;
            default:
                break;
        }
    }

    @Override protected void setupDPad(DPadController controller) {
        controller.setListener(new DPadController.KeysListener() {
            // Example: stored {A}, new {A, B} reports B pressed; a later {B} reports A released
            // and B nothing.
            @Override public void onKeysChanged(Set<DPadController.GamepadKey> keys) {
                Set<DPadController.GamepadKey> pressedKeys = getPressedKeys();

                for (DPadController.GamepadKey key : keys) {
                    if (!pressedKeys.contains(key)) {
                        getSettings().onKey(0, key.getKeyValue(), true);
                    }
                }

                for (DPadController.GamepadKey key : pressedKeys) {
                    if (!keys.contains(key)) {
                        getSettings().onKey(0, key.getKeyValue(), false);
                    }
                }

                // The stored set is replaced only after both passes, so each pass compares against
                // the previous callback's keys.
                setPressedKeys(keys);

                if (App.getSettings().isVibrationEnabled()) {
                    vibrate();
                }
            }
        });
    }

    @Override public void onStateChosen(ThumbnailCache.Level level,
                                        GameStatesPickerDialog.PickerPurpose purpose) {

        // Both branches call get() on the cache Optional, so they rely on the cache being present
        // when a level is chosen.
        switch (purpose) {
            case PickSavedGameState: {
                getSlotManager().getThumbnailCache().get().loadLevel(level);
                break;
            }

            case PickSlotForGameSaving: {
                getSlotManager().getThumbnailCache().get().saveLevel(level);
                break;
            }

            default: {
                Log.w(TAG, "Unknown picker launch purpose " + purpose);
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controllerHub = App.getControllerHub();
    }

    @Override protected void onStart() {
        super.onStart();

        // Start and stop use the same platform check, so hub and discovery are only stopped on
        // screens where they were started.
        if (App.getSettings().isPlatform(MaterialSettings.Platform.Nes)) {
            controllerHub.start();
            controllerHub.getDiscovery().start();
        }
    }

    @Override protected void onStop() {
        super.onStop();

        if (App.getSettings().isPlatform(MaterialSettings.Platform.Nes)) {
            controllerHub.stop();
            controllerHub.getDiscovery().stop();
        }
    }
}
