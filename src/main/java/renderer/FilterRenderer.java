package renderer;

import androidx.renderscript.Allocation;

import com.fenvaro.photos.imagefilters.RenderScriptFilter;

import i8.EditorOwner;

/** Runs the RenderScript filters of an image's processor. */
public class FilterRenderer {
    /**
     * What a RenderScript filter renders with: the processor that owns the RenderScript context,
     * and the picture's input and output allocations.
     */
    public static class RenderScriptHost implements RenderScriptFilter.Host {
        public final EditorOwner owner;
        public Allocation input;
        public Allocation output;

        public RenderScriptHost(EditorOwner owner) {
            this.owner = owner;
        }
    }
}
