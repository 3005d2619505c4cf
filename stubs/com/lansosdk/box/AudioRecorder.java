// Stand-in for the video SDK's audio recorder (its native audio engine is not in the tree): records the
// microphone into an .m4a with MediaRecorder. As the segment player's export audio timeline (tracks added), it
// mixes the tracks into a new .m4a with the AudioMixer stand-in.
package com.lansosdk.box;

import android.media.MediaRecorder;

import java.io.IOException;

public class AudioRecorder {
    private final String audioPath = FileUtils.newAacPath().replace(".aac", ".m4a");
    private MediaRecorder recorder;

    /** Starts recording the microphone; false when it can't be opened. */
    public boolean start() {
        if (!tracks.isEmpty()) {
            return writeTimeline();
        }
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

    // ---- the export's audio timeline ----

    private final java.util.List<TimelineTrack> tracks = new java.util.ArrayList<>();
    private long timelineDurationUs;
    private String outputPath;

    public void setDurationUs(long durationUs) {
        timelineDurationUs = durationUs;
    }

    /** A file's sound placed at startUs in the timeline; null when there is no file. */
    public TimelineTrack addAudio(String path, long durationUs, long startUs) {
        if (!FileUtils.fileExists(path)) {
            return null;
        }
        TimelineTrack track = new TimelineTrack(path, durationUs, startUs);
        tracks.add(track);
        return track;
    }

    public TimelineTrack addAudioTrack(String path, long durationUs, long startUs) {
        return addAudio(path, durationUs, startUs);
    }

    /** Mixes the tracks, each at its place, volume and cut range (repeated while looping), up to the timeline's end. */
    private boolean writeTimeline() {
        AudioMixer mixer = new AudioMixer();
        for (TimelineTrack track : tracks) {
            long length = track.getCutEndUs() - track.getCutStartUs();
            long endUs = timelineDurationUs > 0 ? timelineDurationUs : track.startTimeUs + Math.max(0, length);
            long at = track.startTimeUs;
            do {
                AudioLayer layer = mixer.addAudioRange(track.path, at, track.getCutStartUs(),
                        length > 0 ? Math.min(length, endUs - at) : 0);
                if (layer != null) {
                    layer.setVolume(track.getVolume());
                }
                at += length;
            } while (track.isLooping() && length > 0 && at < endUs);
        }
        outputPath = mixer.mixToFile();
        mixer.release();
        return outputPath != null;
    }

    /** The timeline's audio file, null when no track had sound. */
    public String getOutputPath() {
        return outputPath;
    }
}
