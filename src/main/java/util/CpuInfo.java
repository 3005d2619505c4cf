package util;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/** Reads the processor's core count and values out of the kernel's cpu files. */
public final class CpuInfo {
    private CpuInfo() {
    }

    /** The cpuN folders of /sys/devices/system/cpu. */
    public static final FileFilter CPU_FILTER = new FileFilter() {
        private final Pattern name = Pattern.compile("cpu[0-9]+");

        @Override
        public boolean accept(File file) {
            return name.matcher(file.getName()).matches();
        }
    };

    /**
     * The number of cores in a range file such as "0-7" (8) or "0" (1); -1 when the file can't be
     * read or does not hold a range starting at 0.
     */
    public static int readCoreCount(String path) {
        try (FileInputStream in = new FileInputStream(path)) {
            String text = readAll(in).trim();
            if (!text.startsWith("0")) {
                return -1;
            }
            if (text.equals("0")) {
                return 1;
            }
            if (text.startsWith("0-")) {
                return Integer.parseInt(text.substring(2).trim()) + 1;
            }
        } catch (IOException | NumberFormatException e) {
            return -1;
        }
        return -1;
    }

    /**
     * The whole-number part of the first "key : value" line of the stream whose key starts with
     * key, or -1 when there is none.
     */
    public static int parseFileValue(String key, FileInputStream stream) throws IOException {
        for (String line : readAll(stream).split("\n")) {
            if (line.startsWith(key)) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String value = line.substring(colon + 1).trim();
                int end = 0;
                while (end < value.length() && Character.isDigit(value.charAt(end))) {
                    end++;
                }
                if (end > 0) {
                    return Integer.parseInt(value.substring(0, end));
                }
            }
        }
        return -1;
    }

    private static String readAll(InputStream in) throws IOException {
        byte[] buffer = new byte[1024];
        StringBuilder text = new StringBuilder();
        int n;
        while ((n = in.read(buffer)) > 0) {
            text.append(new String(buffer, 0, n, StandardCharsets.US_ASCII));
        }
        return text.toString();
    }
}
