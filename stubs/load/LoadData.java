// Stand-in for ExoPlayer's MediaLoadData as the merged callbacks pass it: what a load was for.
package load;

public final class LoadData {
    public final int dataType;

    public LoadData(int dataType) {
        this.dataType = dataType;
    }
}
