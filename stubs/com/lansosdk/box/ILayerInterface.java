// Stand-in for the video SDK's touchable-layer interface (not in the tree): the placement that a touch handler reads and moves, in view pixels.
package com.lansosdk.box;

public interface ILayerInterface {
    LSOPoint getCenterPositionInView();

    LSORect getCurrentRectInView();

    void setCenterPositionInView(float x, float y);

    float getRotation();

    void setRotation(float rotation);

    float getScaleWidth();

    float getScaleHeight();

    void setScaledValue(float width, float height);

    String getTag();

    Object getUserObject();
}
