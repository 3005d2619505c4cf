package app.media;

import java.io.File;

/**
 * The no-argument constructor leaves file, remotePath and type as null or 0.
 */
public class FileEntry {
    public File file;
    public int type;
    public String remotePath;

    public FileEntry() {
    }

    public FileEntry(File file, String remotePath, int type) {
        this.file = file;
        this.type = type;
        this.remotePath = remotePath;
    }
}
