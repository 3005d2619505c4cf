// Stand-in for the video SDK's data layer (not in the tree): a pad layer of the data's size, shown at the pad size.
package com.lansosdk.box;

import app.filters.ShaderFilter;

public class DataLayer extends Layer {
    public DataLayer(int width, int height, int padWidth, int padHeight, ShaderFilter filter, DrawPadUpdateMode mode) {
        super(width, height, filter, mode);
        setPadSize(padWidth, padHeight);
        setSourceSize(width, height);
    }
}
