// Stand-in for the video SDK's TextureDrawable (not in the tree): draws a 2D texture.
package com.lansosdk.box;

public class TextureDrawable extends TextureProgram {
    public TextureDrawable() {
        super(false);
    }
}
