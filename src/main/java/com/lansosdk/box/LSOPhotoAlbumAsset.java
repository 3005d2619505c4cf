/*
 * Builds a photo album from a list of bitmaps and a JSON animation file. The JSON is parsed again
 * for each group of bitmaps, and the bitmaps are center-cropped into its image slots. Each filled
 * copy becomes an AlbumTrack. Frame size, rate and per-frame time come from the JSON, and the
 * total duration is per-frame time times the accumulated frame count. prepareFrameReader must run
 * before readFrame, because only it creates the LSOLottieReader that readFrame pulls pixels from;
 * release stops and drops that reader.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.util.JsonReader;

import imageasset.AlbumImageSlot;
import composition.AlbumItem;
import composition.InputSource;
import jsonparser.JsonParser;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <br>相册素材的封装;<br>
 * 根据图片列表和json文件, 把图片替换到json中对应的图片位置上.<br>
 */
public class LSOPhotoAlbumAsset {
    private long durationUs;
    private int width;
    private int height;
    private List<AlbumTrack> tracks;
    private int frameRate;
    private int frameCount = 0;
    private long frameDurationUs;

    private LSOLottieReader lottieReader;

    private AtomicBoolean released = new AtomicBoolean(false);
    private boolean initialized = false;

    /**
     * 创建相册对象;
     *
     * @param bitmaps   要替换的bitmap列表;
     * @param jsonPath  json文件的绝对路径
     * @param isReverse 为false时, 使用顺序. true时使用倒叙
     * @throws Exception 参数错误, 或时长/图片数量超过30时抛出
     */
    public LSOPhotoAlbumAsset(List<Bitmap> bitmaps, String jsonPath, boolean isReverse) throws Exception {

        if (!FileUtils.fileExists(jsonPath) || bitmaps == null || bitmaps.size() <= 0) {
            throw new Exception("input param is error. json videoPath is :" + jsonPath);
        }

        int index = 0;
        tracks = new ArrayList<AlbumTrack>();
        // Each pass uses as many bitmaps as the JSON has items. Example: five bitmaps and three
        // items give a first pass filling image_0..image_2 with bitmaps 0..2. A second pass then
        // fills image_0 and image_1 with bitmaps 3 and 4 before the break, giving two tracks.
        while (index < bitmaps.size()) {// 按顺序去替换
            InputSource mediaObject = new InputSource(jsonPath);
            JsonReader jsonReader = new JsonReader(new InputStreamReader(new FileInputStream(jsonPath)));
            try {
                mediaObject.setJsonData(JsonParser.parse(jsonReader));
            } finally {
                jsonReader.close();
            }

            // Throws when the frame rate exceeds 30, the JSON duration exceeds 30,000 ms or more
            // than 30 bitmaps are given; the check repeats on every pass.
            if (mediaObject.getFrameRate() > 30 || mediaObject.getDurationMs() > 30 * 1000 || bitmaps.size() > 30) {
                throw new LSOFileNotSupportException("duration cannot be greater than 30 seconds;Pictures cannot be larger than 30)");
            }

            this.frameDurationUs = mediaObject.getFrameDurationUs();
            this.width = mediaObject.getWidth();
            this.height = mediaObject.getHeight();
            this.frameRate = (int) mediaObject.getFrameRate();

            int len = 0;
            ArrayList albumItems = mediaObject.items;

            for (int j = 0; j < albumItems.size(); j++) {
                Bitmap bitmap = bitmaps.get(index);
                String id = "image_" + j;
                if (isReverse) {
                    // Reverse order maps item j to the slot counted from the end; with three
                    // items, j = 0 fills image_2.
                    id = "image_" + (albumItems.size() - 1 - j);// 倒叙.
                }

                boolean flag = false;
                Bitmap bitmap2 = null;
                if (id != null && bitmap != null) {
                    for (AlbumImageSlot albumImageSlot : mediaObject.imageSlots) {
                        if (albumImageSlot.getId() != null) {
                            if (albumImageSlot.getId().equals(id)) {
                                flag = true;
                                // The crop runs once per item and is reused for every slot sharing
                                // the id; if cropping returns null, the slot's existing bitmap is
                                // redrawn instead.
                                if (bitmap2 == null) {
                                    bitmap2 = ScaleUtil.cropCenterBitmap(bitmap, albumImageSlot.width, albumImageSlot.height);
                                }
                                if (bitmap2 != null) {
                                    albumImageSlot.bitmap = bitmap2;
                                }
                                albumImageSlot.updateBitmap(albumImageSlot.bitmap);// 画上去
                            }
                        }
                    }
                }
                if (!flag) {
                    LSOLog.e("call updateBitmap error . id is " + id + "bitmap is :" + bitmap);
                }
                // len is overwritten for each item, so after the pass it holds the frame length of
                // the last item filled, and that is what gets added to frameCount.
                len = (int) ((AlbumItem) albumItems.get(j)).frameLength;
                index++;
                if (index >= bitmaps.size()) {
                    break;
                }
            }
            AlbumTrack track = new AlbumTrack(mediaObject, mediaObject.getWidth(), mediaObject.getHeight());
            tracks.add(track);
            this.frameCount = this.frameCount + len;
        }

        // Example: 40,000 us per frame and 150 frames give 6,000,000 us; a result above 30 s only
        // logs a warning.
        this.durationUs = this.frameDurationUs * this.frameCount;
        LSOLog.d("LSOPhotoAlbumAsset duration Us is :" + this.durationUs);
        if (this.durationUs > 30 * 1000 * 1000) {
            LSOLog.w("duration  bigger then 30 second. maybe error.(时间不能大于30秒)");
        }
    }

    /**
     * 创建并启动帧读取器, 读取需要一定的时间,所以做专门的一个函数
     */
    public final synchronized void prepareFrameReader() {
        // Creates the reader once; later calls, and calls after release, do nothing.
        if (lottieReader == null && released.get() == false) {
            lottieReader = new LSOLottieReader(this.tracks, frameCount);
            lottieReader.start();
        }
    }


    /**
     * 读取一帧数据, 失败时最多重试20次, 每次间隔10毫秒;
     *
     * @param pixels    输出数据
     * @param presentUs 当前时间us
     * @return true 获取成功. false获取失败.结束
     */
    public final synchronized boolean readFrame(byte[] pixels, long presentUs) {

        if (released.get()) {
            LSOLog.e("error. photo album before frame error. is release.");
            return false;
        }

        int i = 0;
        boolean readedFrameOK = lottieReader.readFrame(pixels, presentUs);
        // Up to 20 extra reads, with a 10 ms sleep after each, even one that succeeds, so a
        // failing frame blocks for about 200 ms before false is returned.
        while (readedFrameOK == false && i < 20) {
            readedFrameOK = lottieReader.readFrame(pixels, presentUs);
            ScaleUtil.sleepMs(10);
            i++;
        }
        if (!readedFrameOK) {
            LSOLog.e("LSOAECompositionLayer get frame data error. getUs: " + presentUs);
        }

        return readedFrameOK;
    }

    /**
     * 获取视频的宽度
     *
     * @return 相册视频的宽度
     */
    public int getWidth() {
        return width;
    }

    /**
     * 获取视频的高度
     *
     * @return 相册视频的高度
     */
    public int getHeight() {
        return height;
    }

    public long getDurationUs() {
        return durationUs;
    }

    public int getFrameRate() {
        return frameRate;
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        release();
        LSOLog.d("LSOPhotoAlbumAsset finalize...");
    }

    /**
     * 释放资源
     */
    public synchronized void release() {
        // released is set first, so readFrame checks it and refuses to touch the reader from here
        // on.
        released.set(true);
        if (lottieReader != null) {
            lottieReader.release();
            lottieReader = null;
        }
        LSOLog.d("LSOPhotoAlbumAsset released...");
    }

}
