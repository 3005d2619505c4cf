// Stand-in for the video SDK's filter texture input (not in the tree): the texture a filter samples besides its
// main input.
package com.lansosdk.box.filter;

public final class TextureInput {
    private int textureId = -1;

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public void setTexture(int textureId) {
        setTextureId(textureId);
    }

    public int getTextureId() {
        return textureId;
    }
}
