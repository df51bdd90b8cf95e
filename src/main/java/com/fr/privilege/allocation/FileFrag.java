package com.fr.privilege.allocation;

import com.fr.stable.StringUtils;

/**
 * A file (or folder) a role is given, by its path from the root, "/" first.
 */
public class FileFrag {

    private final String path;
    private final boolean folder;

    public FileFrag(String path, boolean folder) {
        this.path = StringUtils.perfectStart(path, "/");
        this.folder = folder;
    }

    public String getPath() {
        return path;
    }

    public boolean equals(Object obj) {
        return obj instanceof FileFrag && ((FileFrag) obj).path.equals(path) && ((FileFrag) obj).folder == folder;
    }

    public int hashCode() {
        return path.hashCode();
    }
}
