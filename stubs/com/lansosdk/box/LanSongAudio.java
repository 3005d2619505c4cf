// Stand-in for the video SDK's native PCM helper (not in the tree): scales 16-bit little-endian PCM samples by a volume, clipping at the sample range.
package com.lansosdk.box;

public final class LanSongAudio {
    private LanSongAudio() {
    }

    /**
     * Writes in, scaled by volume, to out. bytesPerSample 2 is 16-bit little-endian PCM; other sizes
     * are copied unscaled.
     */
    public static void audio1(int bytesPerSample, byte[] in, float volume, byte[] out) {
        int n = Math.min(in.length, out.length);
        if (bytesPerSample != 2) {
            System.arraycopy(in, 0, out, 0, n);
            return;
        }
        for (int i = 0; i + 1 < n; i += 2) {
            int sample = (short) ((in[i] & 0xff) | (in[i + 1] << 8));
            int scaled = Math.round(sample * volume);
            scaled = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, scaled));
            out[i] = (byte) scaled;
            out[i + 1] = (byte) (scaled >> 8);
        }
    }
}
