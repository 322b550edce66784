/*
 * Dialog that lists emulators found by EmulatorDiscovery and starts the gamepad remote for the one
 * the user picks. onCreateDialog builds the view, binds the adapter to the shared servers list and
 * starts discovery, whose callback updates that list in place. Choosing a row records its host
 * address, pauses discovery, launches the gamepad as player 1 and dismisses the dialog; the Cancel
 * button also pauses discovery. launchGamepad uses the context saved in onAttach, so it relies on
 * onAttach having run first.
 */
package brinotix.com.cast.serverselect;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.vicastnes.R;

import java.util.ArrayList;
import java.util.List;

import brinotix.com.cast.App;
import brinotix.com.cast.controller.discovery.DiscoveredEmulator;
import brinotix.com.cast.controller.discovery.DiscoveryListener;
import brinotix.com.cast.controller.discovery.EmulatorDiscovery;
import brinotix.com.cast.ui.CustomFontTextView;
import brinotix.com.cast.ui.activity.control.GamepadRemoteActivity;

public class ServerSelectDialog extends DialogFragment {

    private static final String LOG_TAG = ServerSelectDialog.class.getSimpleName();
    /**
     * The adapter is built over this same list, so changes made here and followed by a notify call
     * show up in the rows.
     */
    private final List<DiscoveredEmulator> servers = new ArrayList<>();
    private final EmulatorDiscovery discovery;
    private ServerListAdapter adapter;
    /**
     * Overwritten by the picked server's host address before launchGamepad reads it.
     */
    private String serverAddress = "10.0.0.5";
    private Context context;

    /**
     * The discovery object is taken at construction, so App's controller hub must be ready whenever
     * this fragment is created or recreated.
     */
    public ServerSelectDialog() {
        discovery = App.getControllerHub().getDiscovery();
    }

    private void launchGamepad(int playerNumber) {
        GamepadRemoteActivity.start(context, serverAddress, playerNumber);
    }

    /**
     * LOG_TAG doubles as the fragment tag.
     */
    public static void showDialog(FragmentManager fragmentManager){
        new ServerSelectDialog().show(fragmentManager, LOG_TAG);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with a null parent because the AlertDialog hosts the view itself.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_select_server, null);
        builder.setView(contentView);
        final AlertDialog dialog = builder.create();

        ListView serverList = contentView.findViewById(R.id.dialog_select_server_list);
        adapter = new ServerListAdapter(getActivity(), servers);
        serverList.setAdapter(adapter);
        ProgressBar progressBar = contentView
                .findViewById(R.id.dialog_select_server_progressbar);
        Drawable progressDrawable = progressBar.getIndeterminateDrawable();
        // SRC_IN tints only the drawable's visible pixels with the primary dark color.
        progressDrawable.setColorFilter(ContextCompat
                .getColor(getActivity(), R.color.colorPrimaryDark), PorterDuff.Mode.SRC_IN);

        CustomFontTextView cancelBtn = contentView
                .findViewById(R.id.dialog_select_server_btn_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                discovery.pause();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                discovery.pause();
            }
        });

        discovery.start(new DiscoveryListener() {
            @Override
            public void onEmulatorFound(DiscoveredEmulator emulator) {
                // indexOf relies on DiscoveredEmulator.equals. A repeat sighting replaces the
                // listed entry in place, and a new one is appended.
                int index = servers.indexOf(emulator);
                if (index != -1) {
                    servers.set(index, emulator);
                    adapter.notifyDataSetInvalidated();
                } else {
                    servers.add(emulator);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        serverList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list that the adapter shows.
                DiscoveredEmulator server = servers.get(position);
                Log.i(LOG_TAG, server.getAddress().getHostAddress());
                serverAddress = server.getAddress().getHostAddress();
                // Discovery is paused before the gamepad activity starts, and the dialog is
                // dismissed last.
                discovery.pause();
                launchGamepad(1);

                dismiss();
            }
        });

        return dialog;
    }
}
