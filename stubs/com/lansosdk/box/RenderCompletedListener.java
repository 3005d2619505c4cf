// Stand-in for the video SDK's render completion callback (not in the tree).
package com.lansosdk.box;

public interface RenderCompletedListener {
    void onRenderCompleted();
}
