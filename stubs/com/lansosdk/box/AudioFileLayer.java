// Stand-in for the video SDK's added-audio layer (not in the tree): an audio file's range mixed in at a time.
package com.lansosdk.box;

public class AudioFileLayer extends AudioLayer {
    AudioFileLayer(String path, long sourceStartUs, long durationUs, long offsetUs) {
        super(path, sourceStartUs, durationUs, offsetUs);
    }
}
