/*
 * Decodes video on a background thread into a FrameRingBuffer that a consumer drains. start2 runs
 * run() on a new thread and blocks on signalLock until three decode steps have been attempted.
 * readFrame then polls the buffer, copying one frame and its timestamp per call. stop clears
 * running and waits for run() to release both native handles and notify again, then frees the ring
 * buffer. The end of the stream arrives as a frame carrying the end flag, which readFrame turns
 * into finished.
 */
package com.lansosdk.box;

import java.nio.IntBuffer;

/**
 * 使用底层jni解码的后台解码线程,解码后的帧保存到ringbuffer中.
 */
public final class FrameDecodeThread implements Runnable {
	private FrameRingBuffer ringBuffer;
	private int state;               // 0:no begin  1:running 2:end
	private int[] pixelBuffer;
	private long primaryHandle;
	private long secondaryHandle;
	private String primaryPath;
	private String secondaryPath;
	private volatile boolean running;
	private boolean started = false;
	private long timestamp = 0;
	private final Object signalLock = new Object();
	private volatile boolean signalled = false;
	public boolean finished;

    public FrameDecodeThread(String th1,String th2,int w, int h) {
        this.primaryPath = th1;
		this.secondaryPath = th2;
        this.state = 0;

        // Large frames get fewer slots: 1280x720 or more gets 3, smaller gets 5. Each slot and
        // pixelBuffer hold w * h * 4 ints.
        int bufCount = (w * h) >= (1280 * 720) ? 3 : 5;
        this.pixelBuffer = new int[w * h * 4];
        this.ringBuffer = new FrameRingBuffer(w * h * 4, bufCount);
    }

	/**
	 * Blocks until run() sets the flag and notifies. If interrupted, it returns whatever the
	 * flag holds at that moment.
	 */
	private boolean waitSignal(){
		synchronized(this.signalLock) {
			try {
				while(!this.signalled) {
					this.signalLock.wait();
				}
			} catch (InterruptedException e) {
			}

			return this.signalled;
		}
	}

	public final boolean start2() {
		if(!this.running) {
			// signalled is cleared before the thread starts, so waitSignal waits for this run's
			// notification. The return value is started, which run() sets before it signals.
			this.signalled = false;
			(new Thread(this)).start();
			this.waitSignal();
		}

		return this.started;
	}
    
    public final boolean readFrame(IntBuffer data) {
        if (this.finished || data == null) {
            return false;
		} else {
            // Sleeps 1 ms per pass until a frame is readable. It leaves early only once state is 2
            // and finished is set.
            while(!this.ringBuffer.canRead()){
                try {
                    Thread.sleep(1L);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if(this.state == 2 && this.finished){
                    break;
				}
            }

            if(this.ringBuffer.canRead()) {
                FrameSlot frame = this.ringBuffer.read();
                this.timestamp = frame.timestamp;
                // The frame written with the end flag sets finished, so every later call returns
                // false at once.
                this.finished = frame.isEnd;
				
				ScaleUtil.safeArrayCopy(frame.pixels,0,data.array(),0,frame.pixels.length);
                this.ringBuffer.releaseRead();
            }

            return true;
        }
    }

	public final long getTimestamp() {
		return this.timestamp;
	}

	public final void stop() {
		if(this.started) {
			// Clearing signalled first makes the wait last until run() has released its handles
			// and cleared started.
			this.signalled = false;
			this.running = false;
			this.waitSignal();
		}

		if(this.ringBuffer != null) {
			this.ringBuffer.release();
			this.ringBuffer = null;
		}

	}

	@Override
	public final void run() {
		this.primaryHandle = LayerShader.fox1(this.primaryPath);
		if (this.secondaryPath!=null)
			this.secondaryHandle = LayerShader.fox1(this.secondaryPath);
		
		this.started = true;
		this.running = true;
		this.state = 1;

        // These steps run before start2 is released, which gives the buffer a head start of up to
        // three frames.
        for(int i = 0; i < 3; ++i) {
            this.decodeStep();
        }

        synchronized(this.signalLock) {
            this.signalled = true;
            this.signalLock.notify();
        }

        while(this.running) {
            this.decodeStep();
        }

        // Handles are released on this thread after the loop ends. The stopping caller is notified
        // only after that.
        LayerShader.fox3(this.primaryHandle);
        LayerShader.fox3(this.secondaryHandle);
		this.primaryHandle = 0L;
        this.secondaryHandle = 0L;
		this.started = false;
		
		synchronized(this.signalLock) {
			this.signalled = true;
			this.signalLock.notify();
		}

	}

	/**
	 * When a slot is free, decodes into pixelBuffer with fox22. If fox4 is true for primaryHandle,
	 * the frame is stored with timestamp -1 and the end flag, and state becomes 2. Otherwise it is
	 * stored only when the result is non-negative. When the buffer is full, sleeps 1 ms instead.
	 */
	private void decodeStep() {
		if(this.ringBuffer.canWrite()) {
			long ret = LayerShader.fox22(this.primaryHandle,this.secondaryHandle,-1L, this.pixelBuffer);
			if(LayerShader.fox4(this.primaryHandle)) {
				this.ringBuffer.write(this.pixelBuffer, -1L, true);
				this.state = 2;
			} else if(ret >= 0L) {
				this.ringBuffer.write(this.pixelBuffer, ret, false);
			}
		} else {
			try {
				Thread.sleep(1L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}
}
