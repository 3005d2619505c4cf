// Stand-in for the video SDK's media source cache (not in the tree): one MediaSource per file path.
package com.lansosdk.box;

import java.util.HashMap;
import java.util.Map;

public final class MediaSourceManager {
    private static final MediaSourceManager INSTANCE = new MediaSourceManager();

    private final Map<String, MediaSource> sources = new HashMap<>();

    private MediaSourceManager() {
    }

    public static MediaSourceManager getInstance() {
        return INSTANCE;
    }

    /** The source already kept for this path, or null. */
    public synchronized MediaSource obtainSource(String path) {
        return sources.get(path);
    }

    /** The source kept for this file, made and kept from the info when there is none yet. */
    public synchronized MediaSource obtainSource(VideoMediaInfo info) {
        MediaSource source = sources.get(info.filePath);
        if (source == null) {
            source = new MediaSource(info);
            sources.put(info.filePath, source);
        }
        return source;
    }
}
