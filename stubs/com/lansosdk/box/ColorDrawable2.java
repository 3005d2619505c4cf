// Stand-in for the video SDK's ColorDrawable2 (not in the tree): draws a 2D texture.
package com.lansosdk.box;

public class ColorDrawable2 extends TextureProgram {
    public ColorDrawable2() {
        super(false);
    }
}
