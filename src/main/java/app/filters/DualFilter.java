package app.filters;

/**
 * Two filters that the engine chains: the output of {@link #firstFilter} is the input of
 * {@link #secondFilter}.
 */
public class DualFilter extends ShaderFilter {
    public final ShaderFilter firstFilter;
    public final ShaderFilter secondFilter;

    public DualFilter(ShaderFilter firstFilter, ShaderFilter secondFilter) {
        this.firstFilter = firstFilter;
        this.secondFilter = secondFilter;
    }
}
