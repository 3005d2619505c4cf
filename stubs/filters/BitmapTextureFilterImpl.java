// Stand-in for the video SDK's bitmap mask filter (not in the tree): the app's BitmapTextureFilter, which masks a layer with a bitmap.
package filters;

import app.filters.BitmapTextureFilter;

public class BitmapTextureFilterImpl extends BitmapTextureFilter {
}
