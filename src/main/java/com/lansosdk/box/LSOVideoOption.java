/*
 * Holds the settings for one input video layer and checks the source when it is built. The
 * constructor needs media info that prepares and has a video track, and accepts only yuv420p or
 * yuvj420p when the pixel format is known. When the format is missing, it extracts the video track
 * into videoPixelNULLPath, and finalize schedules a VideoCleanupTask for that file. Sizes that are
 * not multiples of 4 get an automatic full-frame crop. The public setters validate or clamp cut
 * times, crop rect, scale size and rotation, and leave the stored values unchanged when the input
 * is rejected.
 */
package com.lansosdk.box;

import java.io.FileNotFoundException;

/**
 * 输入的视频图层配置.
 */
public class LSOVideoOption {


    public boolean cutEnabled;
    public long cutStartUs;
    public long cutEndUs;

    /**
     * -1 means no scaling was requested; setScaleSize only accepts positive sizes.
     */
    public int scaleWidth;
    public int scaleHeight;

    public int rotateAngle;
    public boolean looping;

    public float audioVolume;
    public OnLanSongSDKFrameOutListener frameOutListener;
    public OnCustomFrameOutListener customFrameOutListener;
    public int cropX;
    public int cropY;

    public int cropWidth;
    public int cropHeight;


    /**
     * Set by the constructor for sizes that are not multiples of 4, and by a valid setCropRect.
     */
    public boolean cropApplied;

    public VideoMediaInfo mediaInfo;


    private String audioPath;

    private String videoPath;

    public String videoPixelNULLPath;

    private long durationUs;

    /**
     * 创建LSOVideoLayer对象的配置.
     *
     * @param videoPath 视频的路径.
     * @throws Exception .
     */
    public LSOVideoOption(String videoPath) throws Exception {

        this.looping = false;


        scaleWidth = -1;
        scaleHeight = -1;

        cutStartUs = 0L;
        cutEndUs = Long.MAX_VALUE;

        rotateAngle = 0;
        audioVolume = 1.0f;
        this.frameOutListener = null;
        this.customFrameOutListener = null;


        mediaInfo = new VideoMediaInfo(videoPath);
        if (!mediaInfo.prepare() || !mediaInfo.hasVideo()) {
            throw new FileNotFoundException(" input videoPath is not found.mediaInfo is:" + mediaInfo.toString());
        }

        boolean isSupported = false;

        this.videoPath = videoPath;
        this.audioPath = videoPath;

        if (mediaInfo.vPixelFmt == null) {
            videoPixelNULLPath = BoxVideoEditor.getVideoTrack(videoPath);
        } else { //有这个属性,看是否是设置的几种类型之一.
            if ("yuv420p".equals(mediaInfo.vPixelFmt) || "yuvj420p".equals(mediaInfo.vPixelFmt)) {
                isSupported = true;
            }
            if (!isSupported) {
                throw new Exception("current not support this color format.:" + mediaInfo.toString());
            }
        }


        // Scales vDuration by 1,000,000; for example 2.5 gives 2,500,000.
        durationUs = (long) (mediaInfo.vDuration * 1000.0f * 1000.0f);

        int width = mediaInfo.getWidth();
        int height = mediaInfo.getHeight();
        // Either dimension being off a multiple of 4 starts a crop at (0, 0), with both dimensions
        // passed through alignTo4.
        if ((width % 4 != 0) || (height % 4 != 0)) {
            this.cropX = 0;
            this.cropY = 0;
            cropWidth = ScaleUtil.alignTo4(width);
            cropHeight = ScaleUtil.alignTo4(height);
            cropApplied = true;
        }
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        // Cleanup is scheduled only when a separate video track file was extracted in the
        // constructor.
        if (videoPixelNULLPath != null) {
            TaskExecutor.getInstance().execute(new VideoCleanupTask(this));
        }
    }

    public String getAudioPath() {
        return this.audioPath;
    }

    /**
     * return input video source height .
     *
     * @return 返回输入源视频的高.
     */
    public int getHeight() {
        return mediaInfo.getHeight();
    }

    /**
     * return input video path.
     *
     * @return
     */
    public String getPath() {
        return this.videoPath;
    }


    /**
     * return input video source width .
     *
     * @return 返回输入源视频的宽度.
     */
    public int getWidth() {
        return mediaInfo.getWidth();
    }


    /**
     * 设置音频为静音.
     */
    public void setAudioMute() {
        audioVolume = 0.0f;
    }

    /**
     * 设置原始音频的音量
     *
     * @param volume 默认是1.0f;设置为0则静音;大于1则加大输入视频的音量
     */
    public void setAudioVolume(float volume) {
        audioVolume = volume;
    }


    /**
     * 设置自定义视频帧输出接收器,用于你自定义操作OnCustomFrameOutListener中的帧;比如展示特效.
     */
    public void setOnCustomFrameOutListener(OnCustomFrameOutListener listen) {
        this.customFrameOutListener = listen;
    }

    public void setOnLanSongSDKFrameOutListener(OnLanSongSDKFrameOutListener listener) {
        this.frameOutListener = listener;
    }


    /**
     * 顺时针旋转视频,只支持90,180,270
     *
     * @param angle
     */
    public void setRotateAngle(int angle) {
        // Other values, including 0, are logged and leave rotateAngle unchanged.
        if (angle == 90 || angle == 180 || angle == 270) {
            rotateAngle = angle;
        } else {
            LSOLog.e("setRotateAngle ERROR. only support 90,180,270; other angle value . call Layer.setRotateAngle");
        }
    }

    public void setCropRect(int x, int y, int width, int height) {

        // The origin must lie inside the source; otherwise the call is logged and the old crop is
        // kept.
        if (mediaInfo != null && x >= 0 && y >= 0 && x < mediaInfo.getWidth() && y < mediaInfo.getHeight()) {
            if ((width % 4 != 0) || (height % 4 != 0)) {
                LSOLog.w("setCropRect: not a multiple of 4. " + width + " x " + height);
            }
            int combinedX = x + width;
            // A width that reaches or passes the right edge is cut to end there. Example: source
            // width 1920, x 100 and width 1900 give 1820. Height is handled the same way.
            if (combinedX >= mediaInfo.getWidth()) {
                width = (mediaInfo.getWidth() - x);
            }
            int combinedY = y + height;

            if (combinedY >= mediaInfo.getHeight()) {
                height = (mediaInfo.getHeight() - y);
            }
            // The origin is made even and the sizes aligned to 4 after clamping; sizes that are
            // not multiples of 4 only produce a warning.
            this.cropX = ScaleUtil.makeEven(x);
            this.cropY = ScaleUtil.makeEven(y);

            this.cropWidth = ScaleUtil.alignTo4(width);
            this.cropHeight = ScaleUtil.alignTo4(height);

            cropApplied = true;
        } else {
            LSOLog.e("setCropRect error." + x + " y:" + y + " size:" + width + " x " + height);
        }
    }

    /**
     * 设置当前视频有效的时长,保留从startUs到endUs之间的视频
     *
     * @param startTime 开始时间
     * @param endTime   结束时间,如果到视频结束,则设置为-1即可.
     */
    public void setCutDurationUs(long startTime, long endTime) {
        this.cutStartUs = 0;
        // A start outside [0, durationUs) becomes 0. An end of -1 gives durationUs, the video's
        // end. Ends past the source are clamped to durationUs.
        if (startTime >= 0 && startTime < durationUs) {
            this.cutStartUs = startTime;
        }
        if (endTime == -1) {
            this.cutEndUs = durationUs;
        } else {
            if (endTime > durationUs) {
                this.cutEndUs = durationUs;
            } else {
                this.cutEndUs = endTime;
            }
        }
        cutEnabled = true;
    }


    /**
     * 设置时间段
     *
     * @param startTime
     * @param endTime
     */
    public void setCutTimeStartAndEndUs(long startTime, long endTime) {
        // Same clamping as setCutDurationUs: an invalid start becomes 0, -1 or anything past the
        // source becomes durationUs, and cutting is switched on.
        this.cutStartUs = 0;
        if (startTime >= 0l && startTime < durationUs) {
            this.cutStartUs = startTime;
        }
        if (endTime == -1l) {
            this.cutEndUs = durationUs;
        } else {
            if (endTime > durationUs) {
                this.cutEndUs = durationUs;
            } else {
                this.cutEndUs = endTime;
            }
        }
        cutEnabled = true;
    }

    /**
     * 设置缩小到多大的视频;
     *
     * @param width  宽度,要大于0
     * @param height 高度,要大于0
     */
    public void setScaleSize(int width, int height) {
        // Non-positive sizes are ignored, so the -1 defaults stay.
        if (width > 0 && height > 0) {
            scaleWidth = width;
            scaleHeight = height;
        }
    }

    /**
     * 设置是否循环播放.
     *
     * @param value
     */
    public void setLooping(boolean value) {
        this.looping = value;
    }


    @Override
    public String toString() {
        return "LSOVideoOption ..." + mediaInfo;
    }
}
