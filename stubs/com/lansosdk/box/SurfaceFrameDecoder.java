// Stand-in for the video SDK's surface video decoder (not in the tree), which the segment frame extractor drives
// through FrameDecoder: MediaCodec decodes the video track into a SurfaceTexture (an external texture of the GL
// context current at creation), one frame at a time; each latched frame is drawn over the current viewport.
package com.lansosdk.box;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class SurfaceFrameDecoder {
    private static final long TIMEOUT_US = 10000;

    private final FrameAvailableListener listener;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private final float[] texMatrix = new float[16];
    private final int textureId;
    private final SurfaceTexture surfaceTexture;
    private final Surface surface;
    private MediaExtractor extractor;
    private MediaCodec codec;
    private boolean inputDone;
    private volatile boolean outputDone;
    private boolean endSignalled;
    /** The frame released to the surface and not latched yet, -1 when none. */
    private volatile long pendingUs = -1;
    private long currentUs;
    private TextureProgram program;
    private ShaderProgram quad;

    public SurfaceFrameDecoder(String path, FrameAvailableListener listener) {
        this.listener = listener;
        Matrix.setIdentityM(texMatrix, 0);
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        textureId = texture[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(st -> listener.onFrameAvailable(null, pendingUs));
        surface = new Surface(surfaceTexture);
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(path);
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount() && format == null; i++) {
                MediaFormat track = extractor.getTrackFormat(i);
                String mime = track.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    extractor.selectTrack(i);
                    format = track;
                }
            }
            if (format == null) {
                throw new IOException("no video track");
            }
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, surface, null, 0);
            codec.start();
        } catch (IOException | RuntimeException e) {
            LSOLog.e("surface decoder open error: " + path, e);
            releaseCodec();
        }
    }

    /** Decodes from the key frame at or before timeUs on. */
    public synchronized void seekTo(long timeUs) {
        if (codec == null) return;
        extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        codec.flush();
        inputDone = false;
        pendingUs = -1;
    }

    /**
     * Feeds the codec and releases at most one frame to the surface; returns that frame's time (the frame not yet
     * latched, if one is waiting), the last frame's time once the track has ended, or -1 while no frame came out.
     */
    public synchronized long getNextEventUs() {
        if (pendingUs >= 0) return pendingUs;
        while (!outputDone) {
            if (!inputDone) {
                int in = codec.dequeueInputBuffer(0);
                if (in >= 0) {
                    ByteBuffer buffer = codec.getInputBuffer(in);
                    int size = extractor.readSampleData(buffer, 0);
                    if (size < 0) {
                        codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        codec.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }
            int out = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
            if (out == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return -1;
            }
            if (out < 0) continue; // format or buffers changed
            boolean end = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            boolean render = bufferInfo.size > 0;
            if (render) pendingUs = bufferInfo.presentationTimeUs;
            codec.releaseOutputBuffer(out, render);
            if (end) {
                releaseCodec();
            }
            if (render) return pendingUs;
        }
        if (!endSignalled) {
            // the render loop is told once more, so that it sees the end
            endSignalled = true;
            listener.onFrameAvailable(null, currentUs);
        }
        return currentUs;
    }

    /** Latches the released frame into the texture (GL thread). */
    public synchronized void decodeNext() {
        if (pendingUs >= 0) {
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(texMatrix);
            currentUs = pendingUs;
            pendingUs = -1;
        }
    }

    public long getCurrentTimeUs() {
        return currentUs;
    }

    /** The track has ended and its last frame has been latched. */
    public boolean isFinished() {
        return outputDone && pendingUs < 0;
    }

    /** Draws the latched frame over the current viewport (GL thread). */
    public void drawFrame() {
        if (program == null) {
            program = new TextureProgram(true) {
            };
            quad = new ShaderProgram(ShaderSources.FULL_RECT);
        }
        program.draw(GlUtil.IDENTITY_MATRIX, quad.getVertexArray(), quad.getVertexCount(), quad.getCoordsPerVertex(),
                quad.getVertexStride(), texMatrix, quad.getTexCoordArray(), textureId, quad.getTexCoordStride());
    }

    /** Frees the codec and, on the GL thread, the texture and its surface. */
    public synchronized void release() {
        releaseCodec();
        surface.release();
        surfaceTexture.release();
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        if (program != null) {
            program.release();
            program = null;
        }
    }

    private void releaseCodec() {
        outputDone = true;
        if (codec != null) {
            try {
                codec.stop();
            } catch (RuntimeException ignored) {
            }
            codec.release();
            codec = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }
}
