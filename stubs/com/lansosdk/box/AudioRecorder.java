// Stand-in for the video SDK's audio recorder (its native audio engine is not in the tree): records the
// microphone into an .m4a with MediaRecorder.
package com.lansosdk.box;

import android.media.MediaRecorder;

import java.io.IOException;

public class AudioRecorder {
    private final String audioPath = FileUtils.newAacPath().replace(".aac", ".m4a");
    private MediaRecorder recorder;

    /** Starts recording the microphone; false when it can't be opened. */
    public boolean start() {
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(audioPath);
            recorder.prepare();
            recorder.start();
            return true;
        } catch (IOException | RuntimeException e) {
            LSOLog.e("audio record start error. ", e);
            recorder.release();
            recorder = null;
            return false;
        }
    }

    /** Stops recording; the file is then complete. */
    private void stop() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                LSOLog.e("audio record stop error. ", e);
            }
            recorder.release();
            recorder = null;
        }
    }

    /** The recorded file, complete once stopped. */
    public String getAudioPath() {
        stop();
        return audioPath;
    }
}
