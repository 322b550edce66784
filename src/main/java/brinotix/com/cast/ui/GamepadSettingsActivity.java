/*
 * Reads button names and codes from the running InputSettings' controller config and shows each
 * button with its bound key. chosen works as a two-step state: a list click sets it, and the next
 * key down binds that key and clears it. The list is rebuilt from KeyBindings after every bind, so
 * it shows what is stored.
 */
package brinotix.com.cast.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import brinotix.com.cast.App;
import brinotix.com.cast.cache.ControllerConfig;
import brinotix.com.cast.input.KeyBindings;

/**
 * Key-mapping screen: lists the gamepad buttons with the physical key bound to each. Choosing a
 * button binds the next physical key pressed to it.
 */
public class GamepadSettingsActivity extends Activity
{
    private static final String CHOOSE_PROMPT = "Choose a button, then press a key";

    /**
     * Parallel arrays: buttonNames[i] is the label of buttonCodes[i].
     */
    private String[] buttonNames;
    private int[] buttonCodes;
    private ArrayAdapter<String> adapter;
    private TextView prompt;
    /**
     * Index of the button waiting for a key, or -1 when none is.
     */
    private int chosen = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Depends on the slot manager's current core; the buttons shown are those of its config.
        ControllerConfig config = App.getSlotManager().getInputSettings().getControllerConfig();
        buttonNames = config.getButtonNames();
        buttonCodes = config.getKeyCodes();

        prompt = new TextView(this);
        prompt.setText(CHOOSE_PROMPT);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            chosen = position;
            prompt.setText("Press a key for " + buttonNames[position]);
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(prompt);
        root.addView(list);
        setContentView(root);
        showBindings();
    }

    private void showBindings()
    {
        KeyBindings bindings = KeyBindings.load(this);
        adapter.clear();
        for (int i = 0; i < buttonNames.length; i++) {
            // indexOfValue finds a key bound to this button, and bind keeps at most one, so the
            // first match is the binding. A result of -1 means unbound, and only the name is
            // shown.
            int index = bindings.codes.indexOfValue(buttonCodes[i]);
            // keyCodeToString gives names such as KEYCODE_BUTTON_A.
            adapter.add(index < 0 ? buttonNames[i] : buttonNames[i] + "    " + KeyEvent.keyCodeToString(bindings.codes.keyAt(index)));
        }
    }

    /**
     * Taken before the list sees the key, so that d-pad and enter keys can be bound too. Back
     * still leaves the screen.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Only key downs bind, so the matching key up passes through with chosen already back at
        // -1.
        if (chosen != -1 && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            KeyBindings.bind(this, event.getKeyCode(), buttonCodes[chosen]);
            chosen = -1;
            prompt.setText(CHOOSE_PROMPT);
            showBindings();
            // Consumed, so the key does not also act on the list.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
