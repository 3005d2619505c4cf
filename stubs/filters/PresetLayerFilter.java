// Stand-in for the video SDK's preset layer filter (not in the tree): a ShaderFilter that the engine draws with its built-in 2D program (LayerShader.vf1).
package filters;

import app.filters.ShaderFilter;

public class PresetLayerFilter extends ShaderFilter {
    public PresetLayerFilter() {
        super();
    }

    public PresetLayerFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }
}
