// Stand-in for the video SDK's sub-layer (not in the tree): one more copy of a layer's picture on the pad, with its
// own placement (at first the main layer's place and size).
package com.lansosdk.box;

public final class SubLayer {
    final TransformFilter transform = new TransformFilter(new ShaderProgram(ShaderSources.DEFAULT));

    SubLayer(float x, float y, float width, float height) {
        transform.setPosition(x, y);
        transform.setScale(width, height);
    }
}
