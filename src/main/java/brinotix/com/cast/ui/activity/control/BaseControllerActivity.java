/*
 * Hosts the on-screen gamepad: onCreate picks a layout from the gamepad style, builds a
 * DPadController over its container and hands it to the subclass through setupDPad, while
 * subclasses also supply and handle the menu items. Every key and touch event goes through normal
 * window dispatch first and is then replayed into the view returned by KeyHandler.createKeyView.
 * The shared gameSlotManager is paused when the menu button or the quit dialog is used and when
 * the activity pauses, and resumed when a dialog is dismissed or the activity resumes with no menu
 * showing. System bars are kept hidden, with a listener that hides them again 1.5 seconds after
 * they reappear.
 */
package brinotix.com.cast.ui.activity.control;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.vicastnes.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import brinotix.com.cast.App;
import brinotix.com.cast.MaterialSettings;
import brinotix.com.cast.cache.GameSlotManager;
import brinotix.com.cast.cache.InputSettings;
import brinotix.com.cast.input.KeyHandler;
import brinotix.com.cast.service.PresentationService;
import brinotix.com.cast.ui.CustomFontTextView;

public abstract class BaseControllerActivity extends AppCompatActivity {
    public static final String TAG = GamepadLocalActivity.class.getSimpleName();
    /**
     * Holds the keys last reported through setPressedKeys; getPressedKeys returns this same
     * instance, so whoever holds it sees later updates.
     */
    private final Set<DPadController.GamepadKey> pressedKeys = new HashSet<>();
    private GameSlotManager gameSlotManager;
    private KeyHandler keyHandler;
    private Vibrator vibrator;
    /**
     * Most recently created menu dialog; it stays null until showMenu first runs, and
     * resumeGamepad treats null as the menu being hidden.
     */
    private Dialog menuDialog;

    private View decorView() {
        return getWindow().getDecorView();
    }

    /**
     * NES_CLASSIC selects the original layout and every other style the default one; both layouts
     * must contain the views looked up in setupViews and in DPadController.
     */
    private int getControllerLayout() {
        return App.getSettings().getGamepadStyle() == MaterialSettings.GamepadStyle.NES_CLASSIC
                ? R.layout.controller_nes_original
                : R.layout.controller_default;
    }

    private void registerUiVisibilityListener() {
        // Installed in onResume and cleared in onPause, so the bars are re-hidden only while this
        // activity is in front.
        decorView().setOnSystemUiVisibilityChangeListener(flags -> onSystemUiVisibilityChanged(flags));
    }

    private void hideSystemUi() {
        // Uses plain IMMERSIVE rather than the sticky variant, so a swipe brings the bars back and
        // clears FULLSCREEN, which the visibility listener then reacts to.
        setSystemUiFlags(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    private void setupViews() {
        ImageView menuBtn = findViewById(R.id.menu_btn);
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The game is paused before the menu opens and resumes from the menu's dismiss
                // listener.
                vibrator.vibrate(5);
                stopGamepad();
                showMenu();
            }
        });

        // DPadController looks up the d-pad container and the start, select, A and B views beneath
        // R.id.container.
        DPadController dpad = new DPadController(findViewById(R.id.container));
        setupDPad(dpad);
    }

    /**
     * Called once from setupViews during onCreate, after the content view, slot manager, vibrator
     * and key handler are in place.
     */
    abstract protected void setupDPad(DPadController dpad);

    /**
     * Runs first in onCreate, before gameSlotManager, vibrator, keyHandler and the content view
     * exist, so overrides must not touch them; missing extras arrive as Bundle.EMPTY, never null.
     */
    protected void onExtrasLoaded(Bundle extras) {

    }

    /**
     * True only when the device has neither a permanent menu key nor a hardware back key; in that
     * case the dialogs are shifted sideways.
     */
    private boolean hasSoftKeys() {
        return !ViewConfiguration.get(this).hasPermanentMenuKey() && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }

    private void onSystemUiVisibilityChanged(int flags) {
        // The bars count as visible when the FULLSCREEN bit is clear; for example, flags of 0
        // after a user swipe schedule hideSystemUi 1500 ms later.
        boolean barsVisible = (flags & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0;
        if (barsVisible) {
            // The Handler binds to the looper of the calling thread, which is the UI thread for
            // this listener.
            new Handler().postDelayed(() -> hideUiAfterDelay(), 1500);
        }
    }

    private void hideUiAfterDelay() {
        hideSystemUi();
    }

    private void sizeMenuWindow() {
        // Must run after show(), as it does in showMenu; the width comes from menu_item_width and
        // the height wraps the items.
        if (menuDialog.getWindow() != null) {
            menuDialog.getWindow().setBackgroundDrawable(null);
            menuDialog.getWindow().setLayout(getResources().getDimensionPixelOffset(R.dimen.menu_item_width), WindowManager.LayoutParams.WRAP_CONTENT);

            if (hasSoftKeys()) {
                WindowManager.LayoutParams params = menuDialog.getWindow().getAttributes();
                TypedValue value = new TypedValue();
                getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true);
                // Shifts the dialog horizontally by half the action bar size; for an action bar of
                // 168 px, x becomes 84 px.
                params.x = getResources().getDimensionPixelSize(value.resourceId) / 2;
                menuDialog.getWindow().setAttributes(params);
            }
        }
    }

    private void setSystemUiFlags(int flags) {
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Keeps only the layout flags, so the bars become visible again while content stays laid out
     * behind them; used when the activity pauses.
     */
    private void setImmersiveMode() {
        setSystemUiFlags(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    InputSettings getSettings() {
        return getSlotManager().getInputSettings();
    }

    GameSlotManager getSlotManager() {
        return gameSlotManager;
    }

    Set<DPadController.GamepadKey> getPressedKeys() {
        return pressedKeys;
    }

    void stopGamepad() {
        // Pauses only when the slot manager reports it is running, so calling this when nothing
        // runs does nothing.
        if (gameSlotManager.isRunning()) {
            gameSlotManager.pause();
        }
    }

    @Override
    @SuppressLint("HandlerLeak")
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The key handler's view receives every event after normal dispatch, whether or not it was
        // consumed, and the normal dispatch result is what gets returned.
        boolean result = super.dispatchKeyEvent(event);
        keyHandler.createKeyView().dispatchKeyEvent(event);
        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = super.dispatchTouchEvent(ev);
        // Same ordering as for keys: window dispatch first, then the key handler's view, returning
        // the window's result.
        keyHandler.createKeyView().dispatchTouchEvent(ev);
        return ret;
    }

    void startGamepad() {
        if (gameSlotManager.isRunning()) {
            gameSlotManager.start();
        }
    }

    void resumeGamepad() {
        // Resume is skipped while the menu dialog is showing, so onResume does not restart the
        // game behind an open menu; a null dialog counts as hidden.
        boolean menuHidden = menuDialog == null || !menuDialog.isShowing();
        if (gameSlotManager.isRunning() && menuHidden) {
            gameSlotManager.resume();
        }
    }

    void setPressedKeys(Set<DPadController.GamepadKey> keys) {
        // Copies into the existing set instead of replacing it, keeping references handed out by
        // getPressedKeys valid.
        pressedKeys.clear();
        pressedKeys.addAll(keys);
    }

    protected abstract List<ControllerMenuItem> getMenuItems();

    public void showMenu() {
        // Each call builds a new dialog and replaces menuDialog; the item list is captured so the
        // click position indexes the same list the adapter shows.
        final List<ControllerMenuItem> items = getMenuItems();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // ArrayAdapter shows each item's toString() in menu_item_layout, so that layout's root
        // must be a TextView.
        builder.setAdapter(new ArrayAdapter<ControllerMenuItem>(BaseControllerActivity.this, R.layout.menu_item_layout, items), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onMenuItemSelected(items.get(which));
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Any dismissal, including the one after an item is picked, resumes the game if
                // the slot manager is running.
                resumeGamepad();
            }
        });

        menuDialog = builder.create();
        menuDialog.show();
        // Sized after show() so the dialog's window exists and its layout settings take effect.
        sizeMenuWindow();
    }

    protected abstract void onMenuItemSelected(ControllerMenuItem item);

    void showQuitDialog() {
        // Pauses directly, unlike stopGamepad, without checking isRunning first.
        gameSlotManager.pause();

        View dialogView = LayoutInflater.from(this).inflate(R.layout.quit_doalog_layout, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                resumeGamepad();
            }
        });
        // show() both builds and displays the dialog; the buttons are wired afterwards through the
        // inflated dialogView.
        final AlertDialog dialog = builder.show();

        CustomFontTextView yesBtn = dialogView.findViewById(R.id.yes_btn);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming quits the slot manager, returns the cast display to its default
                // screen when the service exists, reports RESULT_OK and closes the activity.
                gameSlotManager.quit();

                if (PresentationService.getInstance() != null) {
                    PresentationService.getInstance().showDefaultScreen();
                }

                setResult(RESULT_OK);
                finish();
            }
        });

        CustomFontTextView noBtn = dialogView.findViewById(R.id.no_btn);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resumeGamepad();
                dialog.dismiss();
            }
        });

        if (dialog.getWindow() != null) {
            // Same sizing as sizeMenuWindow but using quit_dilaog_width, applied after the dialog
            // is shown.
            dialog.getWindow().setLayout(getResources().getDimensionPixelOffset(R.dimen.quit_dilaog_width), WindowManager.LayoutParams.WRAP_CONTENT);

            if (hasSoftKeys()) {
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                TypedValue value = new TypedValue();
                getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true);
                params.x = getResources().getDimensionPixelSize(value.resourceId) / 2;
                dialog.getWindow().setAttributes(params);
            }
        }
    }

    void vibrate() {
        vibrator.vibrate(5);
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly; it opens the quit confirmation, whose yes
        // button calls finish.
        showQuitDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        onExtrasLoaded(extras == null ? Bundle.EMPTY : extras);

        // Must be set before getSettings(), which reads it through getSlotManager().
        gameSlotManager = App.getSlotManager();
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        keyHandler = new KeyHandler(this, getSettings());
        // The content view must exist before setupViews, which looks up views by id.
        setContentView(getControllerLayout());
        setupViews();

        // As on the quit path, the service exists only while casting.
        if (PresentationService.getInstance() != null) {
            PresentationService.getInstance().attachActivity(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the key handler that received every dispatched key and touch event.
        keyHandler.release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG, "activity key down event:" + keyCode);

        // Only system keys reach the default handling; every other key is consumed
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
            case KeyEvent.KEYCODE_APP_SWITCH:
            case KeyEvent.KEYCODE_3D_MODE:
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_BACK:
                // Alt+Back is consumed; a plain Back goes to the default handling, which ends in
                // onBackPressed and the quit dialog.
                if (event.isAltPressed()) {
                    return true;
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            case KeyEvent.KEYCODE_MENU:
                // MENU opens the menu on key down; its key up falls through to the final return
                // and is consumed.
                showMenu();
                return true;
        }

        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.i(TAG, "activity key up event:" + keyCode);

        // Mirrors onKeyDown so each passed-on key has both its down and up passed on, while MENU
        // acts only on key down.
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
            case KeyEvent.KEYCODE_APP_SWITCH:
            case KeyEvent.KEYCODE_3D_MODE:
                return super.onKeyUp(keyCode, event);
            case KeyEvent.KEYCODE_BACK:
                if (event.isAltPressed()) {
                    return true;
                } else {
                    return super.onKeyUp(keyCode, event);
                }
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        stopGamepad();
        setImmersiveMode();
        // Resets the input settings so no key stays held while the activity is in the background,
        // and drops the visibility listener so the bars are not re-hidden.
        gameSlotManager.getInputSettings().reset();
        decorView().setOnSystemUiVisibilityChangeListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only if no menu dialog is showing, then re-hides the bars, reinstalls the
        // listener and resets the key handler's state.
        resumeGamepad();
        hideSystemUi();
        registerUiVisibilityListener();
        keyHandler.reset();
    }
}
