// Stand-in for the video SDK's native video editor commands (not in the tree): a video's own track copied out
// without its sound, and the stream-copy commands (-i, -ss, -t, -map, -vn, -an, -y) run as a remux with
// MediaExtractor/MediaMuxer (MediaMerger, no re-encoding).
package com.lansosdk.box;

import java.util.ArrayList;
import java.util.List;

public final class BoxVideoEditor {
    public BoxVideoEditor() {
    }

    /** The video track of the file as a new .mp4, or null when it has none. */
    public static String getVideoTrack(String path) {
        return MediaMerger.copyVideoTrack(path);
    }

    /**
     * Runs a stream-copy command: the video from the input that "-map N:v" names (else the first input), the
     * audio from the input that "-map N:a" names (else the last input), from -ss for -t seconds, into the last
     * argument. Returns 0 when the output was written, -1 otherwise.
     */
    public int executeVideoEditor(String[] command) {
        List<String> inputs = new ArrayList<>();
        int videoInput = 0;
        int audioInput = -1;
        boolean noVideo = false;
        boolean noAudio = false;
        long startUs = 0;
        long limitUs = 0;
        for (int i = 0; i < command.length - 1; i++) {
            String arg = command[i];
            String value = command[i + 1];
            if ("-i".equals(arg)) {
                inputs.add(value);
            } else if ("-ss".equals(arg)) {
                startUs = (long) (Float.parseFloat(value) * 1000000L);
            } else if ("-t".equals(arg)) {
                limitUs = (long) (Float.parseFloat(value) * 1000000L);
            } else if ("-map".equals(arg) && value.endsWith(":v")) {
                videoInput = Integer.parseInt(value.substring(0, value.indexOf(':')));
            } else if ("-map".equals(arg) && value.endsWith(":a")) {
                audioInput = Integer.parseInt(value.substring(0, value.indexOf(':')));
            }
            noVideo |= "-vn".equals(arg);
            noAudio |= "-an".equals(arg);
        }
        if (inputs.isEmpty() || command.length == 0) {
            return -1;
        }
        if (audioInput < 0) {
            audioInput = inputs.size() - 1;
        }
        String video = noVideo || videoInput >= inputs.size() ? null : inputs.get(videoInput);
        String audio = noAudio || audioInput >= inputs.size() ? null : inputs.get(audioInput);
        String out = command[command.length - 1];
        return MediaMerger.remux(video, audio, startUs, limitUs, out) ? 0 : -1;
    }
}
