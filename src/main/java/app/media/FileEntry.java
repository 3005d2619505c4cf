package app.media;

import java.io.File;

/**
 * The no-argument constructor leaves file, name and type as null or 0.
 */
public class FileEntry {
    public File file;
    public int type;
    public String name;

    public FileEntry() {
    }

    public FileEntry(File file, String name, int type) {
        this.file = file;
        this.type = type;
        this.name = name;
    }
}
