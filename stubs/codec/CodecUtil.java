// Stand-in for ExoPlayer's MediaCodecUtil internals (its score provider is not public): ranks decoders for a format.
package codec;

public final class CodecUtil {
    private CodecUtil() {
    }

    /** Scores a decoder: higher is a better match, negative means the query failed. */
    public interface FormatMatcher {
        int matchFormat(Object decoderInfo);
    }
}
