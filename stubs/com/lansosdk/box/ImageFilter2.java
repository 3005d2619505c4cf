// Stand-in for the video SDK's picture filter (not in the tree): a ShaderFilter that the engine draws with its built-in 2D texture program (LayerShader.vxo1).
package com.lansosdk.box;

import app.filters.ShaderFilter;

public class ImageFilter2 extends ShaderFilter {
    public ImageFilter2() {
        super();
    }
}
