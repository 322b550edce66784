/*
 * Turns touches on the d-pad and the Select, Start, A and B buttons into one set of GamepadKey
 * values and reports that whole set to a KeysListener on each change. The d-pad source is chosen
 * from the gamepad style. Its direction changes, and each button's touch down, up or cancel, all
 * lead to notifyKeysChanged, which merges the active directions with pressedButtons into a fresh
 * set. Each GamepadKey carries an InputKey and looks up its current value in the controller key
 * map.
 */
package brinotix.com.cast.ui.activity.control;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.vicastnes.R;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import brinotix.com.cast.App;
import brinotix.com.cast.MaterialSettings;
import brinotix.com.cast.cache.InputKey;
import brinotix.com.cast.ui.activity.control.dpad.DPadContainerView;
import brinotix.com.cast.ui.activity.control.dpad.DPadSource;
import brinotix.com.cast.ui.activity.control.dpad.Direction;
import brinotix.com.cast.ui.activity.control.dpad.arrows.ArrowsDPadSource;
import brinotix.com.cast.ui.activity.control.dpad.sector.DPadSectorBinder;

final class DPadController {
    /**
     * Buttons currently held; a button enters on ACTION_DOWN and leaves on ACTION_UP or
     * ACTION_CANCEL for its own view.
     */
    private final Set<PadButton> pressedButtons = EnumSet.noneOf(PadButton.class);
    /**
     * No-op default, so touches before setListener are dropped instead of failing.
     */
    private KeysListener listener = new KeysListener() {
        @Override
        public void onKeysChanged(Set<GamepadKey> keys) {
        }
    };
    private DPadSource dpad;

    public DPadController(View container) {
        DPadContainerView dpadContainerView = container.findViewById(R.id.dpad_container_view);
        View startBtn = container.findViewById(R.id.start_btn);
        View selectBtn = container.findViewById(R.id.select_btn);
        ImageView aControlBtn = container.findViewById(R.id.a_control_btn);
        ImageView bControlBtn = container.findViewById(R.id.b_control_btn);

        // STYLED selects the sector binder; every other style uses the arrow d-pad.
        dpad = App.getSettings().getGamepadStyle() == MaterialSettings.GamepadStyle.STYLED ? new DPadSectorBinder(container.getContext(), dpadContainerView) : new ArrowsDPadSource(container.getContext(), dpadContainerView);
        dpad.setListener(new DPadSource.DirectionsListener() {
            @Override
            public void onDirectionsChanged(Set<Direction> activeDirections) {
                // Ignores the passed set; notifyKeysChanged re-reads the directions from dpad.
                notifyKeysChanged();
            }
        });

        selectBtn.setOnTouchListener(createButtonListener(PadButton.Select));
        startBtn.setOnTouchListener(createButtonListener(PadButton.Start));
        aControlBtn.setOnTouchListener(createButtonListener(PadButton.AControl));
        bControlBtn.setOnTouchListener(createButtonListener(PadButton.BControl));
    }

    private void notifyKeysChanged() {
        // Built fresh each time so the listener may keep it; for example, Up held with A pressed
        // yields {Up, AControl}, and nothing held yields an empty set.
        Set<GamepadKey> keys = new HashSet<GamepadKey>();
        keys.addAll(mapDirections(dpad.getActiveDirections()));
        keys.addAll(mapButtons(pressedButtons));
        listener.onKeysChanged(keys);
    }

    private Set<GamepadKey> mapButtons(Set<PadButton> buttons) {
        Set<GamepadKey> result = new HashSet<GamepadKey>();
        for (PadButton button : buttons) {
            switch (button) {
                case AControl:
                    result.add(GamepadKey.AControl);
                    break;
                case Select:
                    result.add(GamepadKey.Select);
                    break;
                case BControl:
                    result.add(GamepadKey.BControl);
                    break;
                case Start:
                    result.add(GamepadKey.Start);
                    break;
            }
        }

        return result;
    }

    private Set<GamepadKey> mapDirections(Set<Direction> directions) {
        Set<GamepadKey> result = new HashSet<GamepadKey>();
        for (Direction direction : directions) {
            switch (direction) {
                case Down:
                    result.add(GamepadKey.Down);
                    break;
                case Left:
                    result.add(GamepadKey.Left);
                    break;
                case Right:
                    result.add(GamepadKey.Right);
                    break;
                case Up:
                    result.add(GamepadKey.Up);
                    break;
            }
        }
        return result;
    }

    private View.OnTouchListener createButtonListener(final PadButton button) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Uses getAction, so only single-pointer DOWN, UP and CANCEL change state; moves
                // and other actions leave the set unchanged.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pressedButtons.add(button);
                        notifyKeysChanged();
                        // Returning false leaves the event unconsumed so the view's own touch
                        // handling still runs.
                        return false;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        pressedButtons.remove(button);
                        notifyKeysChanged();
                        return false;
                }

                return false;
            }
        };
    }

    public void setListener(KeysListener keysListener) {
        this.listener = keysListener;
    }

    public enum PadButton {
        Select,
        Start,
        AControl,
        BControl
    }

    /**
     * Each on-screen key maps to one InputKey; getKeyValue reads the live key map on every call,
     * so a changed controller config applies without rebuilding anything.
     */
    public enum GamepadKey {
        Select(InputKey.KeySelect),
        Start(InputKey.KeyStart),
        AControl(InputKey.KeyA),
        BControl(InputKey.KeyB),
        Right(InputKey.KeyRight),
        Up(InputKey.KeyUp),
        Left(InputKey.KeyLeft),
        Down(InputKey.KeyDown);

        private final InputKey keyCode;

        GamepadKey(InputKey code) {
            this.keyCode = code;
        }

        public InputKey getKeyCode() {
            return keyCode;
        }

        public int getKeyValue() {
            return App.getSlotManager().getInputSettings().getControllerConfig().getKeyMap().get(keyCode.getCode());
        }
    }

    /**
     * Receives the full set of held keys each time, not the change, so an empty set means
     * everything was released.
     */
    public interface KeysListener {
        void onKeysChanged(Set<GamepadKey> pressedKeys);
    }
}
