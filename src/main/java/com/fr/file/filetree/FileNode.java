package com.fr.file.filetree;

/**
 * A file or folder of the environment, by its path from the environment's folder (reportlets/a/b.cpt),
 * with the template privileges a user holds on it.
 */
public class FileNode {

    private final String envPath;
    private final boolean directory;
    private long page;
    private long write;
    private long design;

    public FileNode(String envPath, boolean directory) {
        this.envPath = envPath;
        this.directory = directory;
    }

    public String getEnvPath() {
        return envPath;
    }

    public String getName() {
        return envPath.substring(envPath.lastIndexOf('/') + 1);
    }

    public boolean isDirectory() {
        return directory;
    }

    public long getPage() {
        return page;
    }

    public void setPage(long page) {
        this.page = page;
    }

    public long getWrite() {
        return write;
    }

    public void setWrite(long write) {
        this.write = write;
    }

    public long getDesign() {
        return design;
    }

    public void setDesign(long design) {
        this.design = design;
    }
}
