/*
 * The static block fills a lookup from an upper-case extension, such as "PNG", to a type number
 * and MIME type. JPG and JPEG share 31 and image/jpeg.
 */
package utils;

import java.util.HashMap;
import java.util.Map;

/**
 * File types by upper-case extension; the image types are numbered 31 to 35.
 */
public final class StickerFileTypes {

    /**
     * Keys are upper case only, so "png" finds no entry unless the caller upper-cases it first.
     */
    public static final Map<String, FileType> fileTypeMap = new HashMap<>();

    static {
        add("JPG", 31, "image/jpeg");
        add("JPEG", 31, "image/jpeg");
        add("GIF", 32, "image/gif");
        add("PNG", 33, "image/png");
        add("BMP", 34, "image/x-ms-bmp");
        add("WBMP", 35, "image/vnd.wap.wbmp");
    }

    private StickerFileTypes() {
    }

    private static void add(String extension, int fileType, String mimeType) {
        fileTypeMap.put(extension, new FileType(fileType, mimeType));
    }

    public static final class FileType {
        public final int fileType;
        public final String mimeType;

        FileType(int fileType, String mimeType) {
            this.fileType = fileType;
            this.mimeType = mimeType;
        }
    }
}
