// Stand-in helper for the video SDK's camera recording runnables (not in the tree): the recording state their
// tasks read and change (segments, background-audio layers, microphone recorder, length, listeners); no camera
// frames are captured or encoded here.
package com.lansosdk.box;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class CameraRecordState {
    final Object lock = new Object();
    final List<LSORecordFile> recordFiles = new ArrayList<>();
    final List<LSOCamAudioLayer> audioLayers = new ArrayList<>();
    AudioRecorder audioRecorder;
    volatile boolean recording;
    long recordDurationUs;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile OnRecordProgressListener progressListener;
    private volatile OnRecordCompletedListener completedListener;

    public void setOnRecordProgressListener(OnRecordProgressListener listener) {
        progressListener = listener;
    }

    public void setOnRecordCompletedListener(OnRecordCompletedListener listener) {
        completedListener = listener;
    }

    /** Reports the recorded length so far, with the current segment's progress in percent. */
    public void notifyProgress(int percent) {
        OnRecordProgressListener listener = progressListener;
        if (listener != null) {
            long durationUs = recordDurationUs;
            mainHandler.post(() -> listener.onRecordProgress(durationUs, percent));
        }
    }

    /** Hands the final file (null when nothing was recorded) to the listener on the main thread. */
    public void sendRecordCompletedMessage(String path) {
        OnRecordCompletedListener listener = completedListener;
        if (listener != null) {
            mainHandler.post(() -> listener.onRecordCompleted(path));
        }
    }

    /** The segments joined into one file (the only segment's own file when there is one). */
    String joinRecordFiles() {
        List<String> paths = new ArrayList<>();
        synchronized (lock) {
            for (LSORecordFile file : recordFiles) {
                if (FileUtils.isFileValid(file.path)) {
                    paths.add(file.path);
                }
            }
        }
        if (paths.isEmpty()) {
            return null;
        }
        if (paths.size() == 1) {
            return paths.get(0);
        }
        String out = FileUtils.createMp4Path();
        return MediaMerger.concat(paths, out) ? out : null;
    }
}
