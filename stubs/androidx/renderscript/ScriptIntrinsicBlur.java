// Stand-in for androidx.renderscript.ScriptIntrinsicBlur (the RenderScript support library is not served here): the same Gaussian blur, computed in Java.
package androidx.renderscript;

public class ScriptIntrinsicBlur {
    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    /** Blur radius in pixels, up to 25; 0 or less leaves the picture as it is. */
    public void setRadius(float radius) {
        this.radius = Math.min(radius, 25f);
    }

    /** Lets go of the input; the kernel holds nothing else. */
    public void destroy() {
        input = null;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    /** Writes the blurred input into output (same size): a Gaussian of sigma 0.4 r + 0.6, per channel. */
    public void forEach(Allocation output) {
        int w = input.width;
        int h = input.height;
        if (radius <= 0f) {
            System.arraycopy(input.pixels, 0, output.pixels, 0, w * h);
            return;
        }
        int r = (int) Math.ceil(radius);
        float sigma = 0.4f * radius + 0.6f;
        float[] kernel = new float[2 * r + 1];
        float sum = 0f;
        for (int i = -r; i <= r; i++) {
            kernel[i + r] = (float) Math.exp(-(i * i) / (2f * sigma * sigma));
            sum += kernel[i + r];
        }
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= sum;
        }
        int[] temp = new int[w * h];
        pass(input.pixels, temp, w, h, kernel, r, true);
        pass(temp, output.pixels, w, h, kernel, r, false);
    }

    private static void pass(int[] src, int[] dst, int w, int h, float[] kernel, int r, boolean horizontal) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float a = 0f, red = 0f, green = 0f, blue = 0f;
                for (int k = -r; k <= r; k++) {
                    int sx = horizontal ? Math.min(w - 1, Math.max(0, x + k)) : x;
                    int sy = horizontal ? y : Math.min(h - 1, Math.max(0, y + k));
                    int c = src[sy * w + sx];
                    float f = kernel[k + r];
                    a += (c >>> 24) * f;
                    red += ((c >> 16) & 0xFF) * f;
                    green += ((c >> 8) & 0xFF) * f;
                    blue += (c & 0xFF) * f;
                }
                dst[y * w + x] = (Math.round(a) << 24) | (Math.round(red) << 16) | (Math.round(green) << 8) | Math.round(blue);
            }
        }
    }
}
