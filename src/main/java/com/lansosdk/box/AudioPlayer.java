/*
 * Coordinates audio playback from a file with two threads that share a RingBuffer: a decode thread
 * fills it and a play thread drains it into an AudioTrack. The constructor probes the file for
 * sample rate and channels and keeps 44100 Hz stereo if probing fails. start() creates the buffer
 * and the play thread and starts decoding at once. The play thread itself is started only by
 * PlayerStartListener when the AudioLine reports it has started, so without a line nothing is
 * played. The static accessors let those threads read and change the shared running and paused
 * flags. release() clears running and joins both threads.
 */
package com.lansosdk.box;

public final class AudioPlayer {

    private AudioPlayThread playThread; //播放线程
    private AudioDecodeThread decodeThread;//解码线程

    private RingBuffer ringBuffer; //RingBuffer

    private String path;  //音频文件的路径.
    private AudioLine line; //接收播放的音频数据
    private boolean running;

    private int sampleRate = 44100;
    private int channels = 2;

    private boolean paused = false;   //是否暂停

    /**
     * 传递AudioLine到这里, 播放的音频数据会推送给它.
     *
     * @param path path
     * @param line AudioLine
     */
    public AudioPlayer(String path, AudioLine line) {
        this.path = path;

        BoxMediaInfo info = new BoxMediaInfo(path);

        if (info.prepare()) {
            this.sampleRate = info.aSampleRate;
            this.channels = info.aChannels;
        }

        if (line != null) {
            this.line = line;
        }

        pendingPath = null;
    }

    /**
     * Polls the ring buffer up to 50 times, 2 ms apart (about 100 ms in all), for one chunk. It
     * returns 4096 on success. It returns 0 when there is no decode thread or the wait runs out,
     * and the play thread treats 0 as the end of the audio.
     */
    public static int readPcm(AudioPlayer player, byte[] pcmBuffer) {
        int size = 0;

        if (player.decodeThread != null) {
            int time = 0;
            while (time < 50) {
                if (player.ringBuffer.read(pcmBuffer)) {
                    break;
                }
                ScaleUtil.sleepMs(2);
                time++;
            }
            if (time != 50)
                size = 1024 * 4;
        }

        return size;
    }

    // 供播放线程、解码线程和监听器访问的方法
    public static boolean clearPaused(AudioPlayer player) {
        player.paused = false;
        return false;
    }

    public static AudioPlayThread getPlayThread(AudioPlayer player) {
        return player.playThread;
    }

    public static String getPath(AudioPlayer player) {
        return player.path;
    }

    public static boolean isRunning(AudioPlayer player) {
        return player.running;
    }

    public static RingBuffer getRingBuffer(AudioPlayer player) {
        return player.ringBuffer;
    }

    public static int getChannels(AudioPlayer player) {
        return player.channels;
    }

    public static int getSampleRate(AudioPlayer player) {
        return player.sampleRate;
    }

    public static boolean isPaused(AudioPlayer player) {
        return player.paused;
    }

    public static boolean stopRunning(AudioPlayer player) {
        player.running = false;
        return false;
    }

    public static AudioLine getLine(AudioPlayer player) {
        return player.line;
    }

    private String pendingPath;

    /**
     * 启动播放线程, 用ringBuffer进行同步.
     */
    public final void start() {
        // A new, empty buffer on every start, created before the decode thread that writes to it.
        ringBuffer = new RingBuffer();

        if (playThread == null) {
            playThread = new AudioPlayThread(this);
            running = true;
        }
        // 启动音频解码线程
        if (path != null) {
            decodeThread = new AudioDecodeThread(this, (byte) 0);//先开始
            decodeThread.start();
        }

        // line开始后再启动播放线程
        if (line != null) {
            line.setOnAudioLineStartedListener(new PlayerStartListener(this));
        }
    }

    public final void pause() {
        if (running) {
            synchronized (this) {
                paused = true;
            }

        }
    }

    public final void resume() {
        if (running) {
            synchronized (this) {
                paused = false;
            }
        }
    }

    public final void release() {
        // Acts only while running with a play thread. Clearing running first lets both thread
        // loops exit, so the joins can return.
        if (playThread != null && running) {
            running = false;
            try {
                playThread.join();  //释放播放线程.
                if (decodeThread != null) {
                    decodeThread.join();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            playThread = null;
            decodeThread = null;
            ringBuffer.clear();
        }
        pendingPath = null;
    }

    public final boolean isActive() {

        return running;
    }

}
