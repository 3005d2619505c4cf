// Stand-in for the video SDK's external-texture drawable (not in the tree): draws a camera/decoder (OES) texture.
package com.lansosdk.box;

public class ShaderDrawable extends TextureProgram {
    public ShaderDrawable() {
        super(true);
    }
}
