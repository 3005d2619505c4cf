// Stand-in for the video SDK's main audio layer (not in the tree): the source video's sound (or silence of its
// length), whose range can be cut.
package com.lansosdk.box;

public class TrimmableAudioLayer extends AudioLayer {
    TrimmableAudioLayer(String path, long sourceStartUs, long durationUs) {
        super(path, sourceStartUs, durationUs, 0);
    }

    /** Keeps the source from startUs to endUs (source times; the part before the layer's own start is not used). */
    public void setRange(long startUs, long endUs) {
        long from = Math.max(startUs, sourceStartUs);
        if (endUs > from) {
            sourceStartUs = from;
            durationUs = endUs - from;
        }
    }
}
