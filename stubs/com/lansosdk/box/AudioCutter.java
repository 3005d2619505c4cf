// Stand-in for the video SDK's audio cutter (not in the tree): a file's audio from a start for a length, remuxed
// into a new .m4a by AudioExtractor (no re-encoding).
package com.lansosdk.box;

public class AudioCutter extends AudioExtractor {
    /** The audio from startSec for durationSec seconds as a new file, or null when the file has none. */
    public String cut(String path, float startSec, float durationSec) {
        return extractAudio(path, startSec, startSec + durationSec);
    }
}
