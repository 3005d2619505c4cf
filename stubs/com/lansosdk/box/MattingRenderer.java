// Stand-in for the video SDK's matting input renderer (its GL renderer is not in the tree): draws the camera's
// texture (external or 2D) into the bound framebuffer, mirrored when the camera is.
package com.lansosdk.box;

public final class MattingRenderer {
    private final int textureId;
    private final boolean external;
    private final boolean flip;
    private TextureProgram program;
    private ShaderProgram quad;
    private final float[] mvp = new float[16];

    public MattingRenderer(int textureId, boolean external, boolean flip, int width, int height) {
        this.textureId = textureId;
        this.external = external;
        this.flip = flip;
    }

    public void init() {
        program = new TextureProgram(external) {
        };
        quad = new ShaderProgram(ShaderSources.FULL_RECTANGLE);
        android.opengl.Matrix.setIdentityM(mvp, 0);
        if (flip) android.opengl.Matrix.scaleM(mvp, 0, -1f, 1f, 1f);
    }

    public void draw() {
        if (program == null) return;
        program.draw(mvp, quad.getVertexArray(), quad.getVertexCount(), quad.getCoordsPerVertex(),
                quad.getVertexStride(), TextureCoords.IDENTITY_MATRIX, quad.getTexCoordArray(), textureId,
                quad.getTexCoordStride());
    }

    public void release() {
        if (program != null) {
            program.release();
            program = null;
        }
    }
}
