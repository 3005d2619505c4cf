// Stand-in for the video SDK's draw-pad runnable's audio step (its engine is not in the tree): the players' export
// muxes the rendered video with the mixed audio file through MediaMerger (MediaMuxer, no re-encoding).
package com.lansosdk.box;

public class DrawPadAllRunnable2 {
    /** Writes videoPath's video and audioPath's audio into outPath; false when either track is missing. */
    public static boolean mergeAudioVideo(String videoPath, String audioPath, String outPath) {
        return MediaMerger.mergeAudioToVideo(videoPath, 0f, audioPath, outPath);
    }
}
