/*
 * Pairs a camera layer with an integer index in one holder.
 */
package com.lansosdk.box;

public final class LayerPosition
{
    public LSOCamLayer layer;
    public int index;
    public LayerPosition(LSOCamLayer camLayer, int n) {
        this.layer = camLayer;
        this.index = n;
    }
}
