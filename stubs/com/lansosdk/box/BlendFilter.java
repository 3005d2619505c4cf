// Stand-in for the video SDK's external-texture filter (not in the tree): a ShaderFilter that the engine draws with its built-in camera/decoder texture program (LayerShader.vxo2).
package com.lansosdk.box;

import app.filters.ShaderFilter;

public class BlendFilter extends ShaderFilter {
    public BlendFilter() {
        super();
    }
}
