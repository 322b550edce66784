/*
 * Shows a full-screen grid of save-state slots so the user can pick one, either to load a saved
 * state or to save into. showPicker packs the purpose into the fragment arguments, onCreate reads
 * it back and fetches the slot manager, and onViewCreated fills a RecyclerView with a SlotAdapter
 * built from the thumbnail cache. A tapped slot comes back through onSlotPicked, which checks it
 * against the purpose, reports it to the host activity through PickerCallback and dismisses. The
 * thumbnail cache is looked up through the slot manager on each use rather than kept in a field.
 */
package brinotix.com.cast.ui.slotpicker;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vicastnes.R;

import java.util.Map;

import brinotix.com.cast.App;
import brinotix.com.cast.cache.GameSlotManager;
import brinotix.com.cast.cache.ThumbnailCache;
import brinotix.com.cast.cache.ThumbnailCache.CachedBitmap;
import brinotix.com.cast.cache.ThumbnailCache.Level;

public final class GameStatesPickerDialog extends DialogFragment
{
    private static final String TAG = GameStatesPickerDialog.class.getCanonicalName();
    /**
     * Built from the canonical class name, so it reads as TAG plus a suffix; showPicker writes the
     * purpose under it and onCreate reads it back.
     */
    public static final String PURPOSE_KEY = TAG + ".PICKER_PURPOSE_KEY";

    private RecyclerView recyclerView;

    /**
     * Stays Undefined when the arguments carry no purpose, for example when the dialog is created
     * without showPicker; with Undefined, onSlotPicked accepts any slot.
     */
    private PickerPurpose purpose = PickerPurpose.Undefined;

    private GameSlotManager slotManager;

    public enum PickerPurpose
    {
        PickSavedGameState,
        PickSlotForGameSaving,
        Undefined
    }

    /**
     * Implemented by the host activity; if the activity does not implement it, a picked slot is
     * neither reported nor followed by a dismiss.
     */
    public interface PickerCallback
    {
        void onStateChosen(Level level, PickerPurpose purpose);
    }

    private int columnCount()
    {
        return getResources().getInteger(R.integer.game_states_grid_view_column_count);
    }

    @NonNull
    private ThumbnailCache thumbnails()
    {
        // Goes through the slot manager each time and unwraps with get() without a presence check,
        // so every caller relies on the cache being available and on onCreate having set
        // slotManager.
        return slotManager.getThumbnailCache().get();
    }

    private void onSlotPicked(@NonNull Level slot)
    {
        // Loading needs an occupied slot, and an empty one only raises a toast and leaves the
        // dialog open. Saving and Undefined accept empty and occupied slots alike, e.g. picking
        // free slot 3 for saving goes straight to the callback.
        if ((purpose == PickerPurpose.PickSavedGameState) && (thumbnails().isAbsent(slot)))
        {
            Toast.makeText(getActivity(), "Please choose the saved slot", Toast.LENGTH_LONG).show();
        }
        else if ((getActivity() instanceof PickerCallback))
        {
            ((PickerCallback) getActivity()).onStateChosen(slot, purpose);
            dismiss();
        }
    }

    private void showStates(@NonNull Map<Level, CachedBitmap> states)
    {
        // The column count comes from an integer resource, so it can vary with the device
        // configuration. The adapter shows levelCount() tiles, which can exceed the number of
        // saved states; the rest appear as free slots.
        this.recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columnCount()));
        this.recyclerView.setAdapter(
                new SlotAdapter(states, thumbnails().levelCount(), new SlotAdapter.OnSlotClickListener()
                {
                    @Override
                    public void onSlotClick(Level level)
                    {
                        GameStatesPickerDialog.this.onSlotPicked(level);
                    }
                }));
    }

	public static void showPicker(FragmentManager manager, @NonNull PickerPurpose purpose)
    {
        Bundle args = new Bundle();
		// The enum is stored as a Serializable in the arguments, so the purpose is still there
		// when the fragment is recreated from them.
		args.putSerializable(PURPOSE_KEY, purpose);

        GameStatesPickerDialog pickerView = new GameStatesPickerDialog();
		pickerView.setArguments(args);
		pickerView.show(manager, TAG);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

		// Reading the picker purpose from the arguments
		if ((getArguments() != null) && (getArguments().getSerializable(PURPOSE_KEY) != null))
        {
			purpose = (PickerPurpose) getArguments().getSerializable(PURPOSE_KEY);
		}

		this.slotManager = App.getSlotManager();
	}

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
    {
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // DialogFragment later sets the view returned by onCreateView as the dialog's content,
        // replacing this one, so onViewCreated works only with that later view.
        View dialogNode = LayoutInflater.from(getActivity()).inflate(R.layout.game_saved_states_picker, null);
        dialog.getWindow().setContentView(dialogNode);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        // Touching outside cancels the dialog without calling PickerCallback.
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return LayoutInflater.from(getActivity()).inflate(R.layout.game_saved_states_picker, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        // The grid is filled once from the cache map at this point. SlotAdapter copies that map,
        // so later cache changes do not show until the view is built again.
        this.recyclerView = view.findViewById(R.id.game_states_grid_view);

		// Customize Toolbar background color
        Toolbar toolbar = view.findViewById(R.id.toolbar);
		toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));

		// Show the saved states
        showStates(thumbnails().itemsByLevel());
    }
}
