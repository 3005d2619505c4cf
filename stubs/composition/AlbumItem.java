// Stand-in for the video SDK's album item (not in the tree): one picture layer of an album template.
package composition;

public final class AlbumItem {
    /** The image asset that the layer shows. */
    public final String imageId;
    /** The frame at which the layer's picture leaves the template (its out point). */
    public final float frameLength;

    public AlbumItem(String imageId, float frameLength) {
        this.imageId = imageId;
        this.frameLength = frameLength;
    }
}
