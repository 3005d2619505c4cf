/*
 * Immutable record of an image's width and height, with assetId taken from the path argument.
 */
package ae.calvolor;

public class ImageInfo {
  public final int width;
  public final int height;
  public final String assetId;

  public ImageInfo(int width, int height, String id, String path, String size){
    this.width=width;
    this.height=height;
    this.assetId=path;
  }
}
