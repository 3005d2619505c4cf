/*
 * Opens a color video and its separate mask video as one asset. The constructor probes the color
 * file, requires the mask file to exist, records size, duration and frame interval, and opens a
 * ResourceHolder over both files; failing either check throws. Frames are copied out through
 * writeFrame, and release closes the holder once, including when it is reached from finalize.
 */
package com.lansosdk.box;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 一个M+V通道格式的素材.
 * MV + A 格式的图层.
 *
 * A M+V channel format material.MV + A format of the layer.
 */
public final class MVAsset {

    private String maskPath;
    private AtomicBoolean released = new AtomicBoolean(false);

    private String audioPath;
    private String colorPath;

    private long durationUs;
    /**
     * Derived as 1,000,000 divided by the frame rate, e.g. 25 fps gives 40000 us.
     */
    private long frameIntervalUs = 0; // us

    public int width;
    public int height;

    private VideoMediaInfo decoder;
    private ResourceHolder player;
    public final String getColorPath() {
        return this.colorPath;
    }

    /**
     * Reads the decoder on each call rather than the durationUs cached by the constructor.
     */
    public final long getDurationUs() {
        return decoder.getDurationUs();
    }

    public final String getAudioPath() {
        // Extracted lazily once and cached; without an audio track it stays null and the check
        // repeats on every call.
        if (audioPath == null) {
            if(this.decoder.hasAudio()){
                audioPath = new AudioTrackExtractor().executeGetAudioTrack(this.colorPath);
            }
        }
        return audioPath;
    }

    public final void start() {
        if (player != null) {
            player.start();
        }
    }

    /**
     * Synchronized with release, so a write never overlaps closing the holder; after release it
     * returns false.
     */
    public final synchronized boolean writeFrame(int index, byte[] buffer ) {
        if (player != null) {
            return player.write(index, buffer);
        } else {
            return false;
        }
    }

    /**
     *
     * @param path MV文件的素材地址
     * @param maskFileFullPath mask视频文件路径
     * @throws Exception 出错
     */
    public MVAsset(String path, String maskFileFullPath) throws Exception {
        this.colorPath = path;
        this.maskPath = maskFileFullPath;

        this.decoder = new VideoMediaInfo(path);

        if (this.decoder.prepare() && FileUtils.exists(this.maskPath) ) {
            width = this.decoder.getWidth();
            height = this.decoder.getHeight();
            durationUs = this.decoder.getDurationUs();
            frameIntervalUs = (long) (1000000f / this.decoder.vFrameRate);
            player = new ResourceHolder(this.colorPath,this.maskPath,this.width,this.height, durationUs );
            player.open();
        } else {
            throw new Exception("LSOMVAsset  file error.colorPath is : "
                    + this.colorPath  +  " maskPath: "+ this.maskPath);
        }
    }

    public final synchronized void release() {
        // The flag makes repeated calls, including the one from finalize, close the holder only
        // once.
        if (released.get()) {
            return;
        }
        if (player != null) {
            player.close();
            player = null;
        }

        released.set(true);
        LSOLog.d("AexMVAsset release...");
    }

    @Override
    public final void finalize() throws Throwable {
        super.finalize();
        release();
    }
}
