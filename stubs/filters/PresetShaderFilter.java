// Stand-in for the video SDK's preset shader filter (not in the tree): a ShaderFilter that the engine draws with its built-in 2D program (LayerShader.vf1).
package filters;

import app.filters.ShaderFilter;

public class PresetShaderFilter extends ShaderFilter {
    public PresetShaderFilter() {
        super();
    }

    public PresetShaderFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }
}
