// Stand-in for ExoPlayer's CEA caption decoder internals (package-private there): the output buffers it hands out and takes back.
package caption;

import com.google.android.exoplayer2.decoder.OutputBuffer;

import java.util.ArrayDeque;

public class CaptionDecoder {
    public final ArrayDeque<Buffer> availableOutputBuffers = new ArrayDeque<>();

    /** An output buffer with the captions of one sample. */
    public static class Buffer extends OutputBuffer {
        public int flags;
        public Object content;
        /** Takes the buffer back once its user is done with it. */
        public OutputBuffer.Owner<Buffer> owner;

        @Override
        public void release() {
            if (owner != null) {
                owner.releaseOutputBuffer(this);
            }
        }
    }
}
