// Stand-in for the video SDK's audio-track extractor (its native tool is not in the tree): copies a file's audio
// track into an .m4a of its own with MediaMuxer.
package com.lansosdk.box;

public class AudioTrackExtractor {

    /** The audio track of the file as a new .m4a, or null when it has none. */
    public String executeGetAudioTrack(String path) {
        String out = new MediaMerger().convertAudio(path, 1f);
        return out == null || out.equals(path) ? null : out;
    }
}
