package utils;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by name, as the custom sticker tab lists the stickers it has saved.
 */
public class FileNameComparator implements Comparator<File> {

    @Override
    public int compare(File first, File second) {
        return first.getName().compareTo(second.getName());
    }
}
