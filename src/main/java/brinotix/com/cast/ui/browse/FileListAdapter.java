/*
 * Shows a FileEntry listing as one flat list: the first getDirectoryCount positions are
 * directories with view type 0, and the rest are files with view type 1. Bound items report clicks
 * to the Listener, which decides what a click does. setEntries swaps in a whole new listing and
 * redraws all rows.
 */
package brinotix.com.cast.ui.browse;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vicastnes.R;

import java.io.File;

public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Listener listener;
    /**
     * Starts empty so the list has zero items before the first setEntries.
     */
    private FileEntry entries = FileEntry.empty();

    FileListAdapter(Listener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return entries.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 3 directories, position 4 is type 1 and shows file index 1.
        if (position < entries.getDirectoryCount()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The click listener is set on each bind because holders are reused for other positions.
        if (holder.getItemViewType() == 0) {
            final FileEntry entry = entries.getDirectories().get(position);
            EntryViewHolder viewHolder = (EntryViewHolder)holder;
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDirectoryClick(entry);
                }
            });

            viewHolder.nameView.setText(entry.getName());
        } else {
            final File file = entries.getFiles().get(position - entries.getDirectoryCount());
            ((EntryViewHolder)holder).nameView.setText(file.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onFileClick(file);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both types use the same holder class, so both layouts must contain name_view.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.dialog_browse_directory_item, parent, false);
            return new EntryViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.dialog_browse_file_item, parent, false);
            return new EntryViewHolder(view);
        }
    }

    void setEntries(FileEntry entries) {
        this.entries = entries;
        // The whole list is redrawn, since a listing can differ entirely from the previous one.
        notifyDataSetChanged();
    }

    public interface Listener {
        void onDirectoryClick(FileEntry entry);
        void onFileClick(File file);
    }

    static class EntryViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;

        EntryViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name_view);
        }
    }
}
