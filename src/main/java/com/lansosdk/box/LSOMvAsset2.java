/*
 * Wraps a color video and a black-and-white mask video so they can be read frame by frame. Each
 * constructor probes the color file with VideoMediaInfo and copies its size, duration and
 * per-frame time from it. It may extract the audio to a file, then starts an MvFrameReader over
 * both paths. Callers can wait on waitForFrameReady and then pull frames by timestamp with
 * readFrame. release, called directly or from finalize, drops the reader; after that readFrame
 * returns false and waitForFrameReady returns at once.
 */
package com.lansosdk.box;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 视频蒙版Mask的封装.<br>
 * <br>
 * 用户传入 两个视频:彩色视频 和 带蒙版的黑白视频以实现蒙版动画效果<br>
 */
public class LSOMvAsset2 {

    /**
     * 彩色视频绝对路径
     */
    public String colorPath;
    /**
     * 蒙版视频绝对路径
     */
    private String maskPath;
    /**
     * 提取出的音频路径
     */
    private String audioPath;
    /**
     * 视频文件的信息获取类
     */
    public VideoMediaInfo mediaDecoder;
    /**
     * 彩色视频宽度
     */
    public int width;
    /**
     * 彩色视频高度
     */
    public int height;

    private long durationUs;
    private MvFrameReader frameReader;
    private long frameDurationUs = 0;

    private AtomicBoolean released = new AtomicBoolean(false);
    private LSOObject lsoObject = new LSOObject();

    /**
     * 构造函数
     *
     * @param colorPath 彩色视频路径
     * @param maskPath  蒙版视频路径
     * @throws Exception 异常
     */
    public LSOMvAsset2(String colorPath, String maskPath) throws Exception {
        this.colorPath = colorPath;
        this.maskPath = maskPath;

        mediaDecoder = new VideoMediaInfo(this.colorPath);

        // Both failure branches throw the same message carrying both paths, so a failed probe of
        // the color file and a missing mask file look alike to the caller.
        if (mediaDecoder.prepare()) {
            if (FileUtils.fileExists(maskPath)) {
                this.width = mediaDecoder.getWidth();
                this.height = mediaDecoder.getHeight();
                this.durationUs = mediaDecoder.getDurationUs();
                // Microseconds per frame, from the color video's frame rate; at 25 fps this is
                // 1,000,000 / 25 = 40,000.
                this.frameDurationUs = (long) (1000 * 1000.0f / mediaDecoder.vFrameRate);

                // Audio is extracted only when the color video reports an audio track; otherwise
                // audioPath stays null.
                if (hasAudio()) {
                    AudioExtractor ex = new AudioExtractor();
                    audioPath = ex.extractAudio(this.colorPath);
                }
            } else {
                throw new Exception("LSOMVAsset  file error.colorPath is :" + this.colorPath + " maskPath:" + this.maskPath);
            }
        } else {
            throw new Exception("LSOMVAsset  file error.colorPath is :" + this.colorPath + " maskPath:" + this.maskPath);
        }

        LSOLog.d("mv asset size :" + this.width + " x " + this.height + " duration:" + this.durationUs);

        // The reader is started inside the constructor, so decoding begins at construction; width,
        // height and duration must already be set because they are passed in here.
        frameReader = new MvFrameReader(this.colorPath, this.maskPath, this.width, this.height, this.durationUs);
        frameReader.start();
    }


    /**
     * 构造函数
     *
     * @param colorPath 彩色视频路径
     * @param maskPath  蒙版视频路径
     * @param needAudio 为true时提取彩色视频中的音频
     * @throws Exception 异常
     */
    public LSOMvAsset2(String colorPath, String maskPath, boolean needAudio) throws Exception {
        this.colorPath = colorPath;
        this.maskPath = maskPath;

        mediaDecoder = new VideoMediaInfo(this.colorPath);

        if (mediaDecoder.prepare()) {
            if (FileUtils.fileExists(maskPath)) {
                this.width = mediaDecoder.getWidth();
                this.height = mediaDecoder.getHeight();
                this.durationUs = mediaDecoder.getDurationUs();
                this.frameDurationUs = (long) (1000 * 1000.0f / mediaDecoder.vFrameRate);

                // Unlike the two-argument constructor, extraction here follows the flag, not
                // whether the file actually has audio.
                if (needAudio) {
                    AudioExtractor ex = new AudioExtractor();
                    audioPath = ex.extractAudio(this.colorPath);
                }
            } else {
                throw new Exception("LSOMVAsset  file error.colorPath is :" + this.colorPath + " maskPath:" + this.maskPath);
            }
        } else {
            throw new Exception("LSOMVAsset  file error.colorPath is :" + this.colorPath + " maskPath:" + this.maskPath);
        }
        frameReader = new MvFrameReader(this.colorPath, this.maskPath, this.width, this.height, this.durationUs);
        frameReader.start();
    }

    /**
     * 是否有音频;
     */
    public final boolean hasAudio() {
        return mediaDecoder.hasAudio();
    }

    /**
     * 读取一帧数据
     *
     * @param presentUs 时间戳, 大于等于时长时返回false
     * @param frameData 返回的数据
     * @return true 获取成功. false获取失败.结束
     */
    public final synchronized boolean readFrame(long presentUs, byte[] frameData) {
        if (presentUs >= durationUs) {
            return false;
        }
        // After release frameReader is null, so every read returns false from then on.
        return frameReader != null && frameReader.readFrame(presentUs, frameData);
    }

    /**
     * @return 返回提取的音频文件的绝对路径
     */
    public final String getAudioPath() {
        return audioPath;
    }


    public final long getDurationUs() {
        // Asks the decoder each time instead of using the durationUs field copied at construction,
        // which readFrame uses for its end check.
        return this.mediaDecoder.getDurationUs();
    }


    public final long getFrameDurationUs() {
        return frameDurationUs;
    }



    /**
     * Polls every millisecond with no timeout until the reader reports a ready frame; it returns
     * at once if the reader has been released.
     */
    public final void waitForFrameReady() {
        while (true) {
            MvFrameReader reader = frameReader;
            if (reader == null || reader.isFrameReady()) {
                return;
            }
            ScaleUtil.sleepMs(1);
        }
    }


    @Override
    public void finalize() throws Throwable {
        super.finalize();
        release();
    }

    /**
     * 释放资源
     */
    public synchronized void release() {
        if (frameReader != null) {
            frameReader.release();
            frameReader = null;
        }
        released.set(true);

        LSOLog.d("LSOMVAsset release...");
    }


}
