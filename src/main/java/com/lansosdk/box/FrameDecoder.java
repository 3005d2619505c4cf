/*
 * Decodes a video file into YUV frames of width*height*3/2 bytes on a background thread and hands
 * them out through a bounded FrameQueue. start() sizes the queue from the output size and runs
 * decodeLoop on a new thread. That loop reads a first frame with seekBefore, then reads more
 * frames whenever the queue has room. processFrame optionally rotates and crops each frame, and
 * pushFrame copies it into a fresh array. Consumers call getFrame, which waits in 5 ms steps while
 * decoding continues. Once a taken packet has keyFrame set, getFrame returns null. stop() clears
 * the decoding flag, waits up to 2 s for the loop to exit, then frees the queue and buffers. A
 * second constructor instead wraps a SurfaceFrameDecoder and exposes its seek, decode and draw
 * calls.
 */
package com.lansosdk.box;

import java.util.concurrent.atomic.AtomicBoolean;

public final class FrameDecoder implements Runnable {

    private BoxMediaInfo mediaInfo;
    private int width, height;
    private FrameSeekReader reader;

    private boolean stopRequested;
    /**
     * Set by start(). It is cleared by stop(), by decodeLoop when it ends, or by run() on an
     * exception. The decode loop and the waits in getFrame run only while it is true.
     */
    private AtomicBoolean decoding = new AtomicBoolean(false);

    public boolean started;

    private FrameQueue frameQueue = null;  //帧队列
    private Object queueLock = new Object();

    private final Object waitLock = new Object();
    /**
     * Handshake flag for waitForPreview. decodeLoop sets it under waitLock and notifies when the
     * first frame is queued and, after stop(), when the loop has ended.
     */
    private volatile boolean previewReady = false;  //预览开始 ，控住解码速度

    private AtomicBoolean frameReady = new AtomicBoolean(false); //为true后不再取帧.

    private byte[] inputBuffer = null; //解码后保存数据的buffer
    private byte[] yuvBuffer = null;//处理后yuv的buffer
    private byte[] rotateBuffer = null;//裁剪后的buffer
    private byte[] tempBuffer = null;//旋转时临时的buffer

    // ========================== 裁剪区域 ==========================
    private int cropX = 0, cropY = 0, cropWidth = 0, cropHeight = 0;

    // ========================== 旋转 ==========================
    public int rotation = 0;  //是否需要旋转,
    /**
     * Once rotate() is called, processFrame and the size getters take the rotation path even when
     * the angle sums to 0.
     */
    private boolean rotationSet = false;
    public long timestamp = 0;

    public FrameDecoder(BoxMediaInfo info) {
        this.mediaInfo = info;

        width = mediaInfo.vWidth;
        height = mediaInfo.vHeight;
        decoding.set(false);

        rotation = (int) mediaInfo.vRotateAngle;

        reader = new FrameSeekReader(info.filePath, info.vWidth, info.vHeight, mediaInfo.vPixelFmt == null);

    }

    private void decodeLoop() {
        frameReady.set(false); //标记没有帧数据
        long tempT = 0;  //临时变量
        if (reader == null) {
            decoding.set(false);//不再解码
            return;
        }
        //每帧的大小.
        inputBuffer = ScaleUtil.allocByteArray(this.width * this.height * 3 / 2);

        //第一帧读取.
        processFrame(reader.seekBefore(inputBuffer), inputBuffer);
        long lastT;  //上一帧的时间戳
        // Wakes a thread blocked in waitForPreview. lastT starts at 0, so an end reached before
        // any readNextFrame is queued with timestamp 0.
        synchronized (waitLock) {
            previewReady = true;     //通知已经拿到了第一帧。
            waitLock.notify();
            lastT = 0;
        }
        //-----解码t数据，放入队列中...,放入队列前,转换格式、切片、旋转
        while (decoding.get() && !reader.isEnded()) {
            if (frameQueue != null && frameQueue.canPush()) {
                tempT = reader.readNextFrame(inputBuffer);

                // -1 means there are no more frames. A packet with null data, carrying the last
                // good timestamp, is queued to mark the end.
                if (tempT == -1) {  //没了。
                    processFrame(lastT, null);
                } else {
                    processFrame(tempT, inputBuffer);
                    lastT = tempT;
                }
            }

            // Backs off in 5 ms steps while the queue is full. The decoding check lets stop()
            // break this wait.
            while (frameQueue != null && !frameQueue.canPush() && decoding.get()) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // Runs both after the reader ends and after stop(). Clearing decoding also ends the wait
        // in getFrame.
        reader.release();
        decoding.set(false); //解码结束.

        // Only stop() blocks in waitForPreview, so this notify is needed only when stop() was
        // requested.
        if (stopRequested) {
            synchronized (waitLock) {
                previewReady = true;     //通知解码已停止。
                waitLock.notify();
            }
        }
    }

    /**
     * 解码完成后处理帧数据
     *
     * @param timestamp, ptsUs
     * @param data,      帧数据
     */
    private void processFrame(long timestamp, byte[] data) {

        if (data == null) {
            frameQueue.enqueue(null, timestamp, 0); //入队列
            return;
        }

        int outWidth = width;
        int outHeight = height;
        boolean needSlice = cropWidth > 0 && cropHeight > 0;
        // No crop and no rotation (never rotated and angle 0 or below): the frame is copied as is
        // and its angle travels with the packet.
        if (!needSlice && !rotationSet && rotation <= 0) {
            pushFrame(timestamp, data, outWidth, outHeight, rotation, false);
            return;
        }

        // Working buffers are made once, on the first transformed frame. rotateBuffer is sized
        // from the crop set at that moment and is not resized later.
        if (yuvBuffer == null) {
            int yuvSize = YuvSizeUtil.sizeCalculator.calculateSize(outWidth, outHeight, 3, 2);
            yuvBuffer = ScaleUtil.allocByteArray(yuvSize);
            //临时buffer, yuvBuffer-->tempBuffer-->rotateBuffer
            tempBuffer = ScaleUtil.allocByteArray(yuvSize);
            //裁剪后保存的buffer
            rotateBuffer = ScaleUtil.allocByteArray(cropWidth * cropHeight * 3 / 2);
        }
        //先得到yuvBuffer的数据
        LayerShader.slice120(data, outWidth, yuvBuffer, outWidth, outWidth, outHeight);

        byte[] result = yuvBuffer;

        // yuvBuffer-->tempBuffer, 按旋转角度处理
        switch (rotation) {
            case 90:
                YuvRotateUtil.AexJsonLoader.rotate90(result, tempBuffer, outWidth, outHeight);
                outWidth = height;
                outHeight = width;
                result = tempBuffer;
                break;
            case 180:
                YuvRotateUtil.AexJsonLoader.rotate180(result, tempBuffer, outWidth, outHeight);
                //180度不需要交换宽度和高度
                result = tempBuffer;
                break;
            case 270:
                YuvRotateUtil.AexJsonLoader.rotate270(result, tempBuffer, outWidth, outHeight);
                outWidth = height;
                outHeight = width;
                result = tempBuffer;
                break;
        }

        // The crop runs after rotation, so cropX, cropY and the crop size are in rotated
        // coordinates.
        if (cropHeight > 0 && cropWidth > 0) {
            YuvRotateUtil.AexJsonLoader.crop(result, rotateBuffer, outWidth, outHeight, cropX, cropY, cropWidth, cropHeight);
            result = rotateBuffer;
            // 现在result=rotateBuffer，所以需要换成切完后的宽高
            outWidth = cropWidth;
            outHeight = cropHeight;
        }
        //处理后的数据入队列
        pushFrame(timestamp, result, outWidth, outHeight, 0, true);
    }

    private void pushFrame(long timestamp, byte[] data, int outWidth, int outHeight, int rotation, boolean externalBuffer) {
        // A fresh array for every frame keeps queued frames from being overwritten by later reads.
        // If allocation fails, the frame is logged and dropped.
        int yuvSize = YuvSizeUtil.sizeCalculator.calculateSize(outWidth, outHeight, 3, 2);
        byte[] buffer = ScaleUtil.allocByteArray(yuvSize);
        if (buffer != null) {
            //copy data--->buffer
            if (externalBuffer) {
                LayerShader.slice5(data, outWidth, buffer, outWidth, outWidth, outHeight);
            } else {
                ScaleUtil.safeArrayCopy(data, 0, buffer, 0, yuvSize);
            }
            frameQueue.enqueue(buffer, timestamp, rotation); //入隊列
        } else {
            LSOLog.e("slice  get memory error. maybe no memory OOM. drop this frame");
        }
    }

    /**
     * Clears previewReady, then waits up to 2000 ms for decodeLoop's notify. It returns whether
     * the notify came in time.
     */
    private boolean waitForPreview() {
        synchronized (waitLock) {
            previewReady = false;
            try {
                // 最多等待2000ms
                waitLock.wait(2000);
            } catch (InterruptedException e) {
                LSOLog.e("wait startPreview time out .... wait(2000)");
            }
        }
        return previewReady;
    }
    // ================================== API ==================================

    //得到旋转后的视频的宽度
    public final int getWidth() {
        // 是否会因为旋转或裁剪， 改变了宽高
        if (cropWidth > 0) {
            return cropWidth;
        }
        if (rotationSet || rotation > 0) {
            boolean isVertical = rotation == 90 || rotation == 270;
            return isVertical ? height : width;
        }
        return width;
    }

    public final int getHeight() {
        if (cropHeight > 0) {
            return cropHeight;
        }
        if (rotationSet || rotation > 0) {
            boolean isVertical = rotation == 90 || rotation == 270;
            return isVertical ? width : height;
        }
        return height;
    }

    public final void rotate(int angle) {
        // Angles add up and wrap by one subtraction; for example, 270 and then 180 gives 450,
        // stored as 90.
        rotation += angle;
        if (rotation >= 360) {
            rotation -= 360;
        }
        rotationSet = true;
    }

    public final void setCrop(int x, int y, int width, int height) {
        // Every value is passed through alignTo4 before it is stored, so the crop fields never
        // hold the raw arguments.
        this.cropX = ScaleUtil.alignTo4(x);
        this.cropY = ScaleUtil.alignTo4(y);
        this.cropWidth = ScaleUtil.alignTo4(width);
        this.cropHeight = ScaleUtil.alignTo4(height);
    }

    /**
     * 重设置开始时间和结束时间.
     *
     * @param startUs 开始us值
     * @param endUs   结束us值
     */
    public final void seek(long startUs, long endUs) {
        if (reader != null) {
            reader.setSeekRange(startUs, endUs);
        }
    }

    /**
     * 是否允许循环.
     *
     * @param loop True/False.
     */
    public final void setPaused(boolean loop) {
        reader.setLoopEnabled(loop);
    }

    /**
     * 开始解码.
     *
     * @return 是否正在解码
     */
    public final boolean start() {
        // Starts only when not already decoding. The queue gets 10 slots, each sized for the
        // rotated and cropped output.
        if (!decoding.get()) {
            decoding.set(true);
            started = true;
            int w = getWidth();
            int h = getHeight();
            frameQueue = new FrameQueue(w * h * 3 / 2, 10); //初始化帧队列
            new Thread(this).start(); //启动解码线程

        } else {
            LSOLog.e("option decoder error. is decoding ...");
        }
        return decoding.get();
    }

    /**
     * 获取一帧数据.如果没了是null;
     *
     * @return EncodedPacket.
     */
    public final EncodedPacket getFrame() {
        // Once a packet with keyFrame set has been taken, frameReady stays true and every call
        // returns null until decodeLoop runs again.
        if (frameQueue == null || frameReady.get()) {
            return null;
        }
        synchronized (queueLock) {
            if (frameQueue.hasFrame()) {
                EncodedPacket Packet = frameQueue.take();
                frameReady.set(Packet.keyFrame);
                return Packet;
            }
        }
        // Nothing is queued yet, so it waits in 5 ms steps until a frame arrives or decoding ends,
        // then tries once more. A null result here means decoding ended with the queue empty.
        if (decoding.get()) {
            while (decoding.get() && !frameQueue.hasFrame()) {
                ScaleUtil.sleepMs(5);
            }
        }
        synchronized (queueLock) {
            if (frameQueue.hasFrame()) {
                EncodedPacket Packet = frameQueue.take();
                frameReady.set(Packet.keyFrame);
                return Packet;
            }
        }
        return null;
    }

    public final void flush() {
        if (frameQueue != null) {
            frameQueue.clear();
        }
    }

    public final boolean isFrameReady() {
        return frameReady.get();
    }

    /**
     * 取消解码帧.
     */
    public final void stop() {
        if (decoding.get()) {
            // stopRequested is set before decoding is cleared, so the exiting loop knows a caller
            // is waiting to be notified.
            stopRequested = true;
            decoding.set(false);
            waitForPreview();
        }

        // With frameQueue null, getFrame returns null at once.
        if (frameQueue != null) {
            frameQueue.release();
            frameQueue = null;
        }

        inputBuffer = null;
        rotateBuffer = null;
        tempBuffer=null;
    }

    /**
     * An exception ends the thread after it is printed. decoding is then cleared.
     */
    @Override
    public final void run() {
        try {
            decodeLoop();
        } catch (Exception e) {
            e.printStackTrace();
            decoding.set(false);
        }
    }

    // ========================== surface decoding (the segment frame extractor) ==========================
    private SurfaceFrameDecoder surfaceDecoder;

    /**
     * Decodes into a SurfaceTexture of the current GL context; the listener hears of each frame released to it.
     * start() then has no buffer reader to run.
     */
    public FrameDecoder(BoxMediaInfo info, FrameAvailableListener listener) {
        this.mediaInfo = info;
        width = mediaInfo.vWidth;
        height = mediaInfo.vHeight;
        rotation = (int) mediaInfo.vRotateAngle;
        surfaceDecoder = new SurfaceFrameDecoder(info.filePath, listener);
    }

    public final void seekTo(long timeUs) {
        // These surface calls go to surfaceDecoder, which only the second constructor creates.
        surfaceDecoder.seekTo(timeUs);
    }

    public final long getNextEventUs() {
        return surfaceDecoder.getNextEventUs();
    }

    public final void decodeNext() {
        surfaceDecoder.decodeNext();
    }

    public final long getCurrentTimeUs() {
        return surfaceDecoder.getCurrentTimeUs();
    }

    public final void drawFrame() {
        surfaceDecoder.drawFrame();
    }

    public final boolean isFinished() {
        return surfaceDecoder.isFinished();
    }
}
