// Stand-in for the video SDK's audio extractor (not in the tree): the audio-track extractor under the name the MV
// asset uses.
package com.lansosdk.box;

public class AudioExtractor extends AudioTrackExtractor {
    /** The audio track of the file as a new .m4a, or null when it has none. */
    public String extractAudio(String path) {
        return executeGetAudioTrack(path);
    }
}
