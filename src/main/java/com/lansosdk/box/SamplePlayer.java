/*
 * Plays a file's bytes as 16-bit stereo PCM at 44100 Hz through an AudioTrack on its own thread.
 * The constructor either loads the whole file into memory, when memoryThreshold is under 20000000,
 * or leaves the data on disk to be read in 4096-byte chunks. It starts the thread paused. The loop
 * copies the chunk at playbackOffset, advances the offset, applies mute or volume through
 * nextBuffer and writes the result to the track; when no chunk can be read it pauses. seekTo turns
 * a time into a byte offset, and release stops the loop so the thread frees the track.
 */
package com.lansosdk.box;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class SamplePlayer extends LSOObject implements Runnable {

	private AtomicBoolean running = new AtomicBoolean(false);

	  private int sampleRate = 44100;
	    private int channelCount = 2;

	    private AtomicBoolean paused = new AtomicBoolean(true);
	    /**
	     * Byte offset into the sample data. It is written by seekTo on the caller's thread and by
	     * the playback loop, hence atomic.
	     */
	    private AtomicInteger playbackOffset = new AtomicInteger(0);
	    
	    private byte[] sampleBuffer=null;       // raw sample data
	    private byte[] adjustedBuffer=null;     // sampleBuffer x volume
	    private byte[] silenceBuffer=null;      // pre-zeroed buffer
	    private byte[] memorySamples = null;    // sample data in memory
	    
	    private Object volumeLock = new Object();
	    private float volume = 1.0f;
	    private AtomicBoolean muted = new AtomicBoolean(false);

	    private AudioTrack audioTrack;
	    private String sourcePath;

	    public SamplePlayer(String videoPath, long memoryThreshold) { 
	    	
	    	// For a missing file no buffers are allocated and no thread starts.
	    	if(FileUtils.fileExist(videoPath)){
	    		sampleRate=44100; 
	    		channelCount=2;
	    		
	    		this.sourcePath=videoPath;
	    		
	 	        // The test is on the caller's threshold, not the file size. When it passes, the
	 	        // whole file is read into an array of the file's length.
	 	        if (memoryThreshold < 20000000) 
	 	        {
	 	        	File aacFile=new File(videoPath);
	 	        	
	 	        	memorySamples=new byte[(int) aacFile.length()];
	 	        	ScaleUtil.readFrameData(videoPath, memorySamples,0);
	 	        } 
	 	        
	 	        sampleBuffer=new byte[4096];
	 	        adjustedBuffer=new byte[4096];
	 	        silenceBuffer=new byte[4096];
	 	        
	 	        // The thread starts paused, so nothing is written to the track until
	 	        // startPlayback.
	 	        if (!running.get()) {
	 	            paused.set(true);
	 	            running.set(true);
	 	            new Thread(this).start();
	 	        }
	    		
	    	}else{
	    		LSOLog.e("sample videoPath is not exist. audio out..."+videoPath);
	    	}
	      
	    }

	    private byte[] nextBuffer() {
	    	
	    	
	        synchronized (volumeLock) {
	            // Muted or zero volume returns the silence buffer, which is all zeros as freshly
	            // allocated and never written.
	            if (muted.get() || volume == 0f) {
	                return silenceBuffer;
	            }
	            else {
	                // A volume of exactly 1, or a negative volume, returns the raw samples. Any
	                // other positive volume, for example 0.5, is applied into adjustedBuffer.
	                if(!(volume >= 0f && volume != 1f)){
	                    return sampleBuffer;
	                }
	                else {
	                    LanSongAudio.audio1( 2,sampleBuffer, volume, adjustedBuffer);
	 	        
	                    return adjustedBuffer;
	                }
	            }
	        }
	    }
	    
	    public final void pausePlayback() {
	        if (paused.get()) return;
	        paused.set(true);
	        if (audioTrack != null) audioTrack.pause();
	    }

	    public  final void setVolume(float newVolume) {
	        synchronized (volumeLock) {
	            volume = newVolume;
	        }
	    }

	    public  final void seekTo(long timeStamp) {
	        float position = timeStamp / 1000000f;
	        // Bytes per second are 44100*2*2 = 176400, so 1.5 s gives 264600 before
	        // ScaleUtil.alignTo16.
	        int offset = ScaleUtil.alignTo16((int) ((sampleRate * channelCount * 2) * position));
	        playbackOffset.set(offset);
	    }

	    
	    public final void startPlayback() {
	        if (!paused.get()) return;
	        paused.set(false);
	        if (audioTrack != null) audioTrack.play();
	    }
	     
	    
		@Override
		public final void release() {
			running.set(false);
		}
		
		
		@Override
		public final void run() {
			

	        int channels = channelCount == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
	        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channels, AudioFormat.ENCODING_PCM_16BIT);

	        audioTrack=new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channels, AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);
	        // Covers startPlayback having run before the track existed, when its play call found
	        // audioTrack null.
	        if (!paused.get()) audioTrack.play();
	        while (running.get()) 
	        {
	        	if(this.paused.get())
	        	{
	        		ScaleUtil.sleepMs(5);
	        		continue;
	        	}
	        	
	        	try {
	 	           
	        		boolean frameObtained = false;

	        		if (this.sampleBuffer != null){
	                    int offset = this.playbackOffset.get();
	                    // Rounds down to one 4-byte stereo sample frame; for example, 10 becomes
	                    // 8.
	                    if (offset % 4 != 0) {
	                        // 对齐到4
	                        offset = (offset / 4) << 2;
	                        LSOLog.w("get slice frame is not multi 4. convert to 4 multi.");
	                    }
	 	                // use sample data in memory
	 	               if (this.memorySamples != null) 
	 	               {
	 	                   // check bounds
	 	                   if(this.memorySamples.length < offset + sampleBuffer.length){
	 	                        // reached the end of the track
	                            playbackOffset.set(0);
	                            LSOLog.e(" audio sample get from memory error. reset to  zero");
	 	                   }
	 	                   else {
	 	                        ScaleUtil.safeArrayCopy(memorySamples, offset, sampleBuffer, 0, sampleBuffer.length);
	 	                        playbackOffset.set(offset+sampleBuffer.length);
	 	                        frameObtained = true;
	 	                   }
	 	               }
	 	               else {
	 	                   // seek a given offset and get frame data
	 	                   int length = ScaleUtil.readFrameData(this.sourcePath, this.sampleBuffer, offset);
	 	                   // A short read leaves the offset unchanged and also ends in a pause.
	 	                   if(length != this.sampleBuffer.length){
	 	                        // reached the end of the track
	 	                   }
	 	                   else {
	 	                        this.playbackOffset.set(offset+length);
	 	                        frameObtained = true;
	 	                   }
	 	                }
	        		}
	        		
	        		if (frameObtained) 
	        		{
	                     // compute volume
	                     byte[] data = nextBuffer();
	                     audioTrack.write(data, 0, data.length);
	                     
	                } 
	        		else
	        		{  // end playback
	                     paused.set(true);
	                }
	 
	 	        } catch (Exception e) {
	 	            e.printStackTrace();
	 	            break;
	 	        }
	        }
	        
	        // Reached after release() clears running or after an exception; the in-memory samples
	        // are dropped too.
	        audioTrack.stop();
	        audioTrack.release();  
	        audioTrack=null;
	        memorySamples=null;
	    }
 
	
}
