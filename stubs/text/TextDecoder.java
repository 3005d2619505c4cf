// Stand-in for ExoPlayer's SimpleSubtitleDecoder with its buffer pool open (private there).
package text;

import decoding.SimpleDecoder;

public abstract class TextDecoder extends SimpleDecoder {
    protected TextDecoder(int outputBufferCount) {
        super(outputBufferCount);
    }
}
