package filterparams;

/** A slider setting whose filter may first scale the bitmap down (downscale). */
public class RangeFilterParam extends ProgressFilterParams {
    public boolean downscale;

    public RangeFilterParam(String name, int value, int min, int max) {
        super(name, value, min, max);
    }
}
