// Stand-in for the video SDK's preview-range callback (not in the tree).
package com.lansosdk.box;

public interface PreviewRangeListener2 {
    void onPreviewRange(long startUs, long endUs);
}
