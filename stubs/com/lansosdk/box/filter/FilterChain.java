// Stand-in for the video SDK's segment filter chain (not in the tree): the mask filter (GpuFilter) fed from a
// texture input; apply draws a texture with the input's red channel as its alpha.
package com.lansosdk.box.filter;

public final class FilterChain {
    private final TextureInput input;
    private final GpuFilter filter = new GpuFilter();
    private boolean ready;

    public FilterChain(TextureInput input) {
        this.input = input;
    }

    public TextureInput getInput() {
        return input;
    }

    /** Draws textureId under mvpMatrix with the input as its mask (GL thread; the program is made on first use). */
    public void apply(float[] mvpMatrix, int textureId, float[] texMatrix) {
        if (!ready) {
            filter.init();
            ready = true;
        }
        filter.getMaskInput().setTextureId(input.getTextureId());
        filter.draw(mvpMatrix, textureId, texMatrix);
    }

    /** Deletes the filter's program (GL thread). */
    public void release() {
        filter.release();
        ready = false;
    }
}
