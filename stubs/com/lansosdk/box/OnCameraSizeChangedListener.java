// Stand-in for the video SDK's camera-size callback (not in the tree): the runnables keep it; none calls it.
package com.lansosdk.box;

public interface OnCameraSizeChangedListener {
}
