/*
 * Mirrors one half of the frame onto the other. With isVMirror at 0, fragments with x > 0.5 show
 * the left half flipped. With isVMirror above 0, fragments with y > 0.5 show the lower half
 * flipped. The vMirror flag picks the mode and is written into isVMirror whenever either onInit
 * overload runs. getFragmentShader returns the same fragment text that the constructor passes to
 * the superclass.
 */
package app.filters;

import android.opengl.GLES20;

public class MirrorFilter extends ShaderFilter {
    /**
     * Looked up in onInit, so it matches the program id that getProgram() held at that call.
     */
    public int isVMirrorLocation;
    /**
     * In this class it is read only in the onInit overloads, so a change reaches the shader when
     * onInit next runs.
     */
    public boolean vMirror = false;

    public MirrorFilter() {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "attribute vec4 inputTextureCoordinate2;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                "varying vec2 textureCoordinate2;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
                "}",
                "varying highp vec2 textureCoordinate;\n" +
                        "uniform lowp float isVMirror;\n" +
                        "void main()\n" +
                        "{\n" +
                        "if(isVMirror>0.0){   \n" +
                                "if(textureCoordinate.y>0.5){\n" +
                                    "\tgl_FragColor= texture2D(inputImageTexture, vec2(textureCoordinate.x, 1.0 - textureCoordinate.y));\n"+
                                "}else{\n"+
                                    "\tgl_FragColor= texture2D(inputImageTexture, textureCoordinate);\n"+
                                "}\n"+
                            "}else{ \n"+
                                "if(textureCoordinate.x>0.5){\n" +
                                    "\tgl_FragColor= texture2D(inputImageTexture, vec2(1.0 - textureCoordinate.x, textureCoordinate.y));\n"+
                                "}else{\n"+
                                    "\tgl_FragColor= texture2D(inputImageTexture, textureCoordinate);\n"+
                                "}\n"+
                            "}\n"+
                        "}\n");
        vMirror = false;
    }

    @Override
    public void onInit() {
        super.onInit();
        isVMirrorLocation = GLES20.glGetUniformLocation(getProgram(), "isVMirror");
        // The boolean is sent as 1.0 or 0.0 because the shader branches on isVMirror > 0.0. The
        // lookup comes after super.onInit because it needs the id that getProgram() returns.
        setFloat(isVMirrorLocation, vMirror ? 1.0f:0.0f);
    }

    @Override
    public void onInit(int programId) {
        super.onInit(programId);
        // Same lookup and upload as onInit() for the overload given a program id; it still goes
        // through getProgram().
        isVMirrorLocation = GLES20.glGetUniformLocation(getProgram(), "isVMirror");
        setFloat(isVMirrorLocation, vMirror ? 1.0f:0.0f);
    }

    @Override
    public String getFragmentShader() {
        // In horizontal mode, a fragment at x = 0.8 samples x = 1.0 - 0.8 = 0.2. Points at equal
        // distances on either side of the centre line therefore show the same texel, and a
        // fragment at x = 0.5 is not flipped.
        return "varying highp vec2 textureCoordinate;\n" +
                "uniform lowp float isVMirror;\n" +
                "void main()\n" +
                "{\n" +
                "if(isVMirror>0.0){   \n" +
                    "if(textureCoordinate.y>0.5){\n" +
                        "\tgl_FragColor= texture2D(inputImageTexture, vec2(textureCoordinate.x, 1.0 - textureCoordinate.y));\n"+
                    "}else{\n"+
                        "\tgl_FragColor= texture2D(inputImageTexture, textureCoordinate);\n"+
                    "}\n"+
                "}else{ \n"+
                    "if(textureCoordinate.x>0.5){\n" +
                        "\tgl_FragColor= texture2D(inputImageTexture, vec2(1.0 - textureCoordinate.x, textureCoordinate.y));\n"+
                    "}else{\n"+
                        "\tgl_FragColor= texture2D(inputImageTexture, textureCoordinate);\n"+
                    "}\n"+
                "}\n"+
                "}\n";
    }
}
