package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;

import androidx.renderscript.Allocation;

import filterparams.FilterParam;

import renderer.FilterRenderer;

/**
 * A filter that runs as a RenderScript kernel: the picture is copied into the host's input
 * allocation, the filter renders into its output allocation, and the output is copied back.
 */
public abstract class RenderScriptFilter extends ImageFilter {

    /** The render context a RenderScript filter gets: a {@link FilterRenderer.RenderScriptHost}. */
    public interface Host {
    }

    private final Host renderHost;

    protected RenderScriptFilter(Host host) {
        this.renderHost = host;
    }

    /** Sets up the kernel for a picture of the given scale and height. */
    public abstract void prepare(float scale, int height);

    public abstract void render(FilterParam param);

    /** The input allocation of the picture is ready. */
    public abstract void onAllocation(Allocation input);

    public abstract void release();

    public abstract String getName();

    /** Writes the filtered picture into bitmap (a mutable copy when it can't be changed) and returns it. */
    @Override
    public Bitmap apply(Bitmap bitmap, FilterParam param) {
        FilterRenderer.RenderScriptHost host = (FilterRenderer.RenderScriptHost) renderHost;
        Bitmap target = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (host.input != null) {
            host.input.destroy();
        }
        if (host.output != null) {
            host.output.destroy();
        }
        host.input = Allocation.createFromBitmap(host.owner.renderScript, target);
        host.output = Allocation.createFromBitmap(host.owner.renderScript, target);
        onAllocation(host.input);
        prepare(1f, target.getHeight());
        render(param);
        host.output.copyTo(target);
        return target;
    }
}
