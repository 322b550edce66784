/*
 * Builds and shows one directory level at a time. On the first onStart the storage roots are
 * found; with none the dialog closes, otherwise the top level is shown. refresh rebuilds the
 * listing from currentDir, toggles the empty view and hands the listing to the adapter. Directory
 * clicks move currentDir down by name or up through "..", and each move calls refresh.
 */
package brinotix.com.cast.ui.browse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vicastnes.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import brinotix.com.cast.App;
import brinotix.com.cast.romcache.RomEntity;

/**
 * Lets the user walk storage roots and pick a file whose lowercased extension is in the App
 * extension set. Picking a file adds a RomEntity for it to the repository and closes the dialog. A null currentDir
 * means the top level, which lists the roots themselves.
 */
public class FileBrowserDialog extends DialogFragment {
    /**
     * Case-insensitive by comparing lowercased names; used for files.
     */
    private static final Comparator<File> FILE_NAME_ORDER = new Comparator<File>() {
        @Override
        public int compare(File a, File b) {
            return a.getName().toLowerCase().compareTo(b.getName().toLowerCase());
        }
    };

    /**
     * ".." sorts first; other directory names compare lowercased.
     */
    private static final Comparator<FileEntry> DIRECTORY_FIRST_ORDER =  new Comparator<FileEntry>() {
        @Override
        public int compare(FileEntry a, FileEntry b) {
            /*
              Ordering of entries is important. The `..` should always be on top
             */
            if (a.getName().equals("..")) {
                return -1;
            }

            if (b.getName().equals("..")) {
                return 1;
            }

            return a.getName().toLowerCase().compareTo(b.getName().toLowerCase());
        }
    };

    private FileListAdapter adapter;
    private File currentDir;
    private RecyclerView itemsList;
    private List<File> rootDirs;
    private View emptyView;
    private View cancelButton;
    /**
     * Guards onStart so a later restart keeps the current directory instead of jumping back to the
     * top level.
     */
    private boolean firstStart = true;

    private FileEntry buildEntries() {
        List<FileEntry> directories = new ArrayList<>();
        List<File> files = new ArrayList<>();

        // At the top level each root becomes a directory entry named by its full path.
        if (currentDir == null) {
            // build entries from file root directories
            for (File root : rootDirs) {
                FileEntry.Builder builder = new FileEntry.Builder();
                builder.setName(root.getPath());
                directories.add(builder.build());
            }
        } else {
            // A null from listFiles, for an unreadable or vanished directory, is treated as an
            // empty directory.
            File[] children = currentDir.listFiles() != null ? currentDir.listFiles() :
                    new File[] {};

            for (File child : Arrays.asList(children)) {
                if (child.isDirectory()) {
                    FileEntry.Builder builder = new FileEntry.Builder();
                    builder.setName(child.getName());
                    directories.add(builder.build());
                } else {
                    // Only files whose extension is in the App set are listed; directories are
                    // always listed.
                    if (App.getInstance().getExtensions().contains(getExtension(child))) {
                        files.add(child);
                    }
                }
            }

            // Roots get ".." too, even when their parent is not reachable, so the user can return
            // to the root list.
            if (hasParent(currentDir) || isRoot(currentDir)) {
                FileEntry.Builder parentDirectoryEntry = new FileEntry.Builder();
                parentDirectoryEntry.setName("..");
                directories.add(0, parentDirectoryEntry.build());
            }
        }

        Collections.sort(directories, DIRECTORY_FIRST_ORDER);
        Collections.sort(files, FILE_NAME_ORDER);

        FileEntry.Builder entriesBuilder = new FileEntry.Builder();
        entriesBuilder.setDirectories(directories);
        entriesBuilder.setFiles(files);
        return entriesBuilder.build();
    }

    private static boolean hasParent(File dir) {
        if (dir == null) {
            return false;
        }

        File parent = dir.getParentFile();
        // The parent must be readable and actually list this directory by path, so climbing stops
        // at the first unreadable ancestor.
        return parent != null && !parent.equals(dir) && parent.canRead() &&
                containsChild(parent, dir);
    }

    private static boolean samePath(File a, File b) {
        return a.getPath().equals(b.getPath());
    }

    // storage roots: four levels above each app-specific external files directory
    private List<File> getRootDirs() {
        List<File> rootDirs = new ArrayList<>();

        List<File> allPaths = new ArrayList<>();
        // getExternalFilesDir may return null; the resulting exception below leaves root null and
        // it is skipped.
        allPaths.add(getContext().getExternalFilesDir(null));

        File[] dirs = getContext().getExternalFilesDirs(null);
        allPaths.addAll(Arrays.asList(dirs));

        for (File path : allPaths) {
            File root;

            try {
                // Example: /storage/emulated/0/Android/data/pkg/files becomes /storage/emulated/0;
                // a missing ancestor throws and falls back to climbing while hasParent holds.
                root = path.getParentFile().getParentFile().getParentFile().getParentFile();
            } catch (Exception e) {
                root = path;
                while (hasParent(root)) {
                    root = root.getParentFile();
                }
            }

            // File equality compares paths, so the same root reached from two directories is kept
            // once.
            if (!rootDirs.contains(root) && root != null) {
                rootDirs.add(root);
            }
        }
        return rootDirs;
    }

    /**
     * Examples: "Game.NES" gives "nes", "rom." gives "" and "readme" gives "".
     */
    private static String getExtension(File file) {
        String nameLowerCase = file.getName().toLowerCase();
        int extensionSeparator = nameLowerCase.lastIndexOf(".");

        if (extensionSeparator == -1 || extensionSeparator == nameLowerCase.length() - 1) {
            return "";
        } else {
            return nameLowerCase.substring(extensionSeparator + 1, nameLowerCase.length());
        }
    }

    private static boolean containsChild(File file, File child) {
        File[] children = file.listFiles();

        if (children == null) {
            return false;
        }

        for (File c: children) {
            if (c.getPath().equals(child.getPath())) {
                return true;
            }
        }

        return false;
    }

    private boolean isRoot(File dir) {
        for (File rootDir : rootDirs) {
            if (samePath(rootDir, dir)) {
                return true;
            }
        }

        return false;
    }

    private void refresh() {
        // The count includes "..", so the empty view shows only when there is no parent link and
        // no directory or matching file.
        if (buildEntries().getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
        }

        adapter.setEntries(buildEntries());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_browse, container, false);
        itemsList = view.findViewById(R.id.items_list_view);
        emptyView = view.findViewById(R.id.no_items_view);

        // Column count comes from resources and can differ by configuration.
        itemsList.setLayoutManager(new GridLayoutManager(getContext(),
                getResources().getInteger(R.integer.browse_dialog_grid_column_count), GridLayoutManager.VERTICAL, false));
        itemsList.addItemDecoration(new DividerDecoration(getContext()));
        adapter = new FileListAdapter(new FileListAdapter.Listener() {
            @Override
            public void onFileClick(File file) {
                App.getRomRepository().addEntry(new RomEntity(file));
                FileBrowserDialog.this.dismiss();
            }

            @Override
            public void onDirectoryClick(FileEntry entry) {
                if (entry.getName().equals("..")) {
                    // ".." from a root goes back to the root list; elsewhere it moves to the
                    // parent.
                    if (isRoot(currentDir)) {
                        currentDir = null;
                    } else {
                        currentDir = currentDir.getParentFile();
                    }

                    refresh();
                } else {
                    // At the top level currentDir is null, and File with a null parent uses the
                    // name alone, which is the root's full path.
                    currentDir = new File(currentDir, entry.getName());
                    refresh();
                }
            }
        });

        itemsList.setAdapter(adapter);

        cancelButton = view.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileBrowserDialog.this.dismiss();
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The dialog window is widened to full width on every start; its height follows content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        if (firstStart) {
            firstStart = false;
            rootDirs = getRootDirs();

            if (rootDirs.isEmpty()) {
                dismiss();
            } else {
                currentDir = null;
                refresh();
            }
        }
    }
}
