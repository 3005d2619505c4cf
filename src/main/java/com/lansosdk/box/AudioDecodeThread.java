/*
 * Background thread that decodes the player's audio file into PCM chunks and pushes them into the
 * player's ring buffer. A full buffer makes it retry every 10 ms. It stops when the player stops
 * running, the decoder reports the end, or a decode call returns no data, and then it releases the
 * decoder.
 */
package com.lansosdk.box;

final class AudioDecodeThread extends Thread {
    private AudioPlayer player;

    private AudioDecodeThread(AudioPlayer player) {
        this.player = player;
    }

    public AudioDecodeThread(AudioPlayer player, byte unused) {
        this(player);
    }

    @Override
    public final void run() {

        BoxAVDecoder.audioInit(AudioPlayer.getPath(player));
        // One decode call fills at most this 4608-byte array, and the whole array is written to
        // the ring buffer.
        byte[] decodeData = new byte[4608]; //一次解码的数据缓冲
        int decodeLen;  //解码的数据大小。
        while (AudioPlayer.isRunning(player)) {
            //开始解码
            decodeLen = BoxAVDecoder.audioDecode(0, 0, decodeData);
            //解码完成
            if (BoxAVDecoder.audioIsEnd(0)) {
                break;
            }
            //解码数据大于0
            if (decodeLen > 0) {
                //并且播放状态为true
                while (AudioPlayer.isRunning(player)) {
                    //写入ringBuffer失败
                    if (!AudioPlayer.getRingBuffer(player).write(decodeData)) {
                        // The same chunk is retried until the write succeeds or the player stops,
                        // so no chunk is skipped while playback runs.
                        ScaleUtil.sleepMs(10);//继续
                    } else {
                        break;
                    }
                }
            }
            if (decodeLen <= 0) {
                break; //返回值 <=0：出错或解码完成 解码完成退出循环
            }
        }
        BoxAVDecoder.audioRelease(0);
    }
}
