/*
 * Maps a requested playback time to a decoded video or image texture, applying a trimmed range,
 * speed, looping and reverse, and keeps an optional audio player aligned. Non-image sources decode
 * through a frame decoder, while image sources, or any source after releaseResources, use an image
 * source instead. seekToFrame is the per-frame entry point and the setters change the state it
 * reads. reset clears the last seek so the next call decodes again.
 */
package com.lansosdk.box;

import java.util.concurrent.atomic.AtomicBoolean;

final public class PlaybackController extends LSOObject {

    private MediaSource source;
    private FrameDecoder2  frameDecoder=null;
    private ImageSource   imageSource=null;
    private AudioPlayer2 audioPlayer;

    private long startPos=0;
    private long endPos=Long.MAX_VALUE;
    private final long duration;
    /**
     * One frame interval in microseconds; seekToFrame skips decoding when the target is within
     * this of the last seek.
     */
    private final long tolerance;

    private int mode=0;

    private float volume=1f;
    private float savedSpeed=1.0f;

    private long lastSeekPos = -1;

    private AtomicBoolean paused = new AtomicBoolean(false);


    private boolean holding=false;

    public float speed=1.0f;

    public AtomicBoolean reversed = new AtomicBoolean(false);

    public PlaybackController(MediaSource source) {
        super();
        this.source = source;

        /**
         * 如果是图片类型, 走图片解码器, 否则走帧解码器
         */
        if(source.isImage()){
            imageSource =new ImageSource(source.getSourceInfo());
        }else{
            frameDecoder=new FrameDecoder2(source);
        }

        this.duration=source.getDurationUs();
        startPos=0;
        endPos=this.duration;

        tolerance=source.getFrameIntervalUs();
        if(source.getAudioInfo()!=null){
            audioPlayer = new AudioPlayer2(source.filePath);
        }else{
            audioPlayer = null;
        }
    }

    /**
     * 播放到指定的pts输出对应的帧.
     * @param  pts
     * @return  帧的纹理, 失败返回-1
     */
    public final int seekToFrame(long pts){
        // Speed scales the offset from the range start: for example start 1,000,000, pts 2,000,000
        // and speed 2 give 5,000,000; a speed of zero or below leaves it unscaled.
        long startPts=startPos+pts;
        if (speed > 0) {
            startPts = startPos + (long)((startPts-startPos)*speed);
        }


        // in case the specified position exceeds the end position.
        long hold = endPos - startPos;
        // Past the end, the offset is reduced by the range length until it fits: for example range
        // 0..4,000,000 with target 9,000,000 yields 1,000,000. With an empty range the loop does
        // not run.
        if(startPts > endPos) {
            // wrap the pts back into the range for loop playback.
            pts = startPts - startPos;
            while (pts > hold && hold>0) { pts -= hold; }
            startPts = startPos + pts;
        }

        // fix the pts position for reverse playback
        if (reversed.get()) {
            // Mirrors within the range: for example range 1,000,000..5,000,000 maps 2,000,000 to
            // 4,000,000.
            startPts = endPos - startPts + startPos;
        }

        // do actual seek only if we have to
        if (lastSeekPos == -1 || ScaleUtil.absLong(lastSeekPos - startPts) > tolerance) {
            // The decoder is told whether this is a paused, non-holding seek. When the decoder is
            // absent or fails, the image source is used, and if there is neither the call returns
            // -1 without recording the seek.
            if(frameDecoder==null || !frameDecoder.decodeFrame(startPts, paused.get() && !holding)){
                if(imageSource==null){
                    return -1;
                }
                imageSource.seekTo(startPts);
            }
            lastSeekPos = startPts;
        }

        // Audio is started only at normal speed, while playing, not holding and not already
        // playing. In reverse it seeks to the mirror of the video position measured from the full
        // duration, clamped at 0.
        if (holding==false&&!paused.get()&&audioPlayer!=null&&audioPlayer.isPlaying()==false&&speed==1.0f) {
            if (reversed.get()) {
                long audioStartPos = this.duration - startPts;
                if (audioStartPos < 0) audioStartPos = 0;

                audioPlayer.seekTo(audioStartPos);
            } else {
                audioPlayer.seekTo(startPts);
            }
            audioPlayer.start();
        }

        if(frameDecoder!=null){
            frameDecoder.stopDecode();
        }


        if(frameDecoder!=null){
            frameDecoder.updateTexture();
            return frameDecoder.getTextureId();
        }else if(imageSource !=null){
            return imageSource.getTextureId();
        }
        return -1;
    }


    /**
     * Any speed other than 1 mutes the audio. The volume is saved only on leaving speed 1, so a
     * later return to 1 restores it.
     */
    public final void setSpeed(float f){
        float prevSpeed=this.speed;
        this.speed=f;
        if(audioPlayer!=null){
            if(f!=1.0f){
                if(prevSpeed==1.0f){
                    savedSpeed=audioPlayer.getVolume();
                }
                volume=0f;
                audioPlayer.setVolume(0f);
            }else{
                volume=savedSpeed;
                audioPlayer.setVolume(volume);
            }
        }
    }
    /**
     * Clamps end to the duration and ignores ranges that are empty, inverted or start below zero;
     * the audio player always receives the range in force.
     */
    public final void setRange(long start,long end){
        if(end>this.duration){
            end=this.duration;
        }

        if(end>start&&start>=0){
            this.endPos=end;
            this.startPos=start;
        }
        if(audioPlayer!=null){
            audioPlayer.setRange(startPos,endPos);
        }
    }
    /**
     * 设置第一个ready状态.
     * @param isReady
     */
    public final void setReady(boolean isReady){
        if(this.source!=null){
            if(isReady==true&&duration<(60*5*1000000l)){//5分钟以内的视频,才用这个值.
                this.source.enableTurboDecode();
            }
        }
    }


    public final String getAudioPath() {
        if (audioPlayer != null) {
            return audioPlayer.getAudioPath();
        }
        return null;
    }

    public final void setVolume(float f){
        if (audioPlayer != null) {
            audioPlayer.setVolume(f);
        }
        volume=f;
    }

    public final void setReverse(boolean isReverse) {
        if (audioPlayer != null)
            audioPlayer.setReverse(isReverse);
        reversed.set(isReverse);
    }

    public final void reset() {
        if(audioPlayer!=null){
            audioPlayer.pause();
        }
        lastSeekPos = -1;
    }
    /**
     * Holding also pauses playback, but only when there is an audio player; without one the paused
     * flag is left unchanged.
     */
    public final void setHolding(boolean is){
        this.holding=is;
        if(audioPlayer!=null){
            audioPlayer.pause();
            paused.set(true);
        }
    }

    public final long getRangeStart() {
        return startPos;
    }

    public final long getRangeEnd() {
        return endPos;
    }


    public final void flushDecoder(){
        if(frameDecoder!=null){
            frameDecoder.flush();
        }
    }
    public final float getVolume(){
        return volume;
    }

    public final void pause(){
        paused.set(true);
        if(audioPlayer!=null){
            audioPlayer.pause();
        }
    }
    public final void resume(){
        paused.set(false);
    }

    @Override
    public final void release() {
        if (audioPlayer!=null){
            audioPlayer.release();
            audioPlayer=null;
        }
        if (frameDecoder!=null){
            frameDecoder.release();
            frameDecoder = null;
        }
        if (imageSource !=null){
            imageSource.release();
            imageSource = null;
        }
    }

    /**
     * 释放视频帧解码器, 改用图片解码器.
     * @return 是否已切换
     */
    public final boolean releaseResources(){
        // Switches once, and only when no image source exists and the source info asks for it;
        // clearing lastSeekPos makes the next seekToFrame load from the image source.
        if(this.imageSource==null&&this.source.getSourceInfo().isReleaseResNeed()){
                if(frameDecoder!=null){
                    frameDecoder.release();
                    frameDecoder=null;
                }
                imageSource =new ImageSource(source.getSourceInfo());
                lastSeekPos=-1;
                return true;
        }
        return false;
    }

}
