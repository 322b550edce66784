/*
 * Holds either a single directory named by name alone, or a whole listing of directory entries
 * followed by files. The constructor copies both lists, so later changes to the lists passed to
 * the builder do not reach an entry. getItemCount and getDirectoryCount let the adapter place
 * directories before files.
 */
package brinotix.com.cast.ui.browse;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileEntry {
    private final String name;
    private final List<FileEntry> directories;
    private final List<File> files;

    public static FileEntry empty() {
        return new FileEntry("", Collections.<FileEntry>emptyList(), Collections.<File>emptyList());
    }

    public int getItemCount() {
        return directories.size() + files.size();
    }

    public List<FileEntry> getDirectories() {
        return directories;
    }

    public int getDirectoryCount() {
        return  directories.size();
    }

    public List<File> getFiles() {
        return files;
    }

    public String getName() {
        return name;
    }

    /**
     * Copies the lists, so the entry owns its own mutable lists, returned as they are by the
     * getters.
     */
    private FileEntry(String name, List<FileEntry> directories, List<File> files) {
        this.name = name;
        this.directories = new ArrayList<>(directories);
        this.files = new ArrayList<>(files);
    }

    public static class Builder {
        /**
         * Defaults give an empty name and no items, so a name-only build counts zero items.
         */
        private String name = "";
        private List<FileEntry> directories = Collections.emptyList();
        private List<File> files = Collections.emptyList();

        public FileEntry build() {
            return new FileEntry(name, directories, files);
        }

        public Builder setDirectories(List<FileEntry> directories) {
            this.directories = directories;
            return this;
        }

        public Builder setFiles(List<File> files) {
            this.files = files;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }
    }
}
