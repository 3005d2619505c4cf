// Stand-in for the video SDK's aspect filter (not in the tree): a ShaderFilter whose quad the engine's LayerFilter scales by the output's height/width.
package filters;

import app.filters.ShaderFilter;

public class AspectStretchFilter extends ShaderFilter {
    public AspectStretchFilter() {
        super();
    }

    public AspectStretchFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }
}
