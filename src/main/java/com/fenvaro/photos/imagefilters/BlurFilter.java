/*
 * Blurs a bitmap with the RenderScript intrinsic blur, using a 0..100 slider value as the
 * strength. The constructor takes the RenderScript context from the host, and prepare builds the
 * blur script lazily. render then reads the host's input allocation and writes its output
 * allocation, so nothing is blurred until prepare has run. apply can first shrink the bitmap
 * through Glide when the parameter asks for downscaling, and then passes the result to the
 * inherited RenderScript path.
 */
package com.fenvaro.photos.imagefilters;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;

import filterparams.FilterParam;
import filterparams.ProgressFilterParams;
import filterparams.RangeFilterParam;
import renderer.FilterRenderer.RenderScriptHost;

import videoeditor.trimmer.videoeffects.glitch.R;

public class BlurFilter extends RenderScriptFilter {

    public static class BlurFactory implements Factory {
        @Override
        public FilterParam create() {
            return new RangeFilterParam("BLUR", 0, 0, 100);
        }

        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return BlurFilter.class;
        }

        @Override
        public int getTitleRes() {
            return R.string.blur_text;
        }

        @Override
        public String getName() {
            return "BLUR";
        }

        @Override
        public int getIconRes() {
            return R.mipmap.ic_blurry;
        }
    }

    public RenderScript renderScript;
    public ScriptIntrinsicBlur blurScript;
    public Host host;

    /**
     * Built once with Glide and reused by every apply; requestOptions adds a 1000x1000 target size
     * on top of it.
     */
    public RequestBuilder<Bitmap> requestBuilder;
    public RequestOptions requestOptions;
    private final Context context;
    public BlurFilter(Context context, Host host) {
        super(host);
        this.host = host;
        this.context = context;
        // The cast throws ClassCastException for a host that is not a RenderScriptHost; prepare
        // and render rely on the same cast.
        renderScript = ((RenderScriptHost) host).owner.renderScript;
        RequestOptions optionalTransform = RequestOptions.noTransformation();
        requestBuilder = Glide.with(context).asBitmap().apply(optionalTransform);
        requestOptions = RequestOptions.noTransformation().override(1000, 1000);
    }

    @Override
    public void prepare(float contrast, int height) {
        // The script is created on the first call only and kept afterwards. U8_4 matches four-byte
        // RGBA pixels.
        if (blurScript == null) {
            blurScript = ScriptIntrinsicBlur.create(((RenderScriptHost) host).owner.renderScript, Element.U8_4(((RenderScriptHost) host).owner.renderScript));
        }
    }

    @Override
    public void render(FilterParam param) {
        ProgressFilterParams filterParam = (ProgressFilterParams) param;
        if (blurScript != null) {
            Allocation in = ((RenderScriptHost) host).input;
            Allocation out = ((RenderScriptHost) host).output;
            // Integer division maps progress 0..100 to a radius of 0..25. For example, 10 gives 2
            // and 99 gives 24.
            // A radius of 0 copies the input to the output unblurred.
            int radius = filterParam.progress / 4;
            // ScriptIntrinsicBlur accepts only a radius above 0 and up to 25, so a zero radius
            // takes the copy branch instead.
            if (radius > 0) {
                // The radius and the input must both be set before forEach writes the blurred
                // pixels into out.
                blurScript.setRadius(radius);
                blurScript.setInput(in);
                blurScript.forEach(out);
            } else {
                // Copies the input's full width and height, so the output allocation must be at
                // least that large.
                out.copy2DRangeFrom(0, 0, in.getType().getX(), in.getType().getY(), in, 0, 0);
            }
        }
    }

    @Override
    public void onAllocation(Allocation input) {

    }

    @Override
    public void release() {

    }

    @Override
    public String getName() {
        return "Blur";
    }

    @Override
    public Bitmap apply(Bitmap bitmap, FilterParam param) {
        ProgressFilterParams filterParam = (ProgressFilterParams) param;
        // Only a set downscale flag sends the bitmap through Glide; otherwise the original bitmap
        // goes straight to the RenderScript path.
        boolean useGlide = ((RangeFilterParam) filterParam).downscale;
        Bitmap result = null;
        if (useGlide) {
            // Load the input through Glide at a bounded size before blurring
            FutureTarget<Bitmap> f = requestBuilder.load(bitmap).apply(requestOptions).submit();
            try {
                // get blocks the calling thread until Glide has finished the load.
                Bitmap loaded = f.get();
                // The copy is made before clear(f) below releases Glide's bitmap, so the result
                // stays valid after the target is cleared.
                result = loaded.copy(loaded.getConfig(), false);
            } catch(Exception e) {
                // Any failure falls back to the bitmap as it was passed in.
                e.printStackTrace();
                result = bitmap;
            } finally {
                // Runs on success and on failure, so the target is always cleared.
                Glide.with(context).clear(f);
            }
        }

        return super.apply(result != null ? result : bitmap, param);
    }
}
