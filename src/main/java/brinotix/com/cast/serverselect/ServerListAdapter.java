/*
 * Binds discovered emulators to list rows, showing each one's name and model and hiding the model
 * line when the model is empty.
 */
package brinotix.com.cast.serverselect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.vicastnes.R;

import java.util.List;

import brinotix.com.cast.controller.discovery.DiscoveredEmulator;

class ServerListAdapter extends ArrayAdapter<DiscoveredEmulator> {
    ServerListAdapter(Context context, List<DiscoveredEmulator> servers) {
        super(context, R.layout.row_server_select_item, servers);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup
            parent) {
        // Reuses a recycled row when the list passes one; inflating with attachToRoot false leaves
        // adding the row to the ListView.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.row_server_select_item, parent, false);
        }
        DiscoveredEmulator server = getItem(position);
        TextView nameView = convertView.findViewById(R.id.server_descr);
        nameView.setText(server.getName());
        TextView modelView = convertView.findViewById(R.id.session_descr);
        modelView.setText(server.getModel());
        // An empty model string collapses its view with GONE so that it takes no space in the row.
        modelView.setVisibility(server.getModel().equals("") ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
