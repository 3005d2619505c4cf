// Stand-in for the video SDK's volume filter base (not in the tree): a shader filter that zooms its input about the
// centre by its "volume" (1 is the picture as it is).
package com.lansosdk.box;

import android.opengl.GLES20;

import app.filters.ShaderFilter;

public class jy extends ShaderFilter {
    private static final String FRAGMENT = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform highp float volume;\n"
            + "void main()\n"
            + "{\n"
            + "    highp vec2 coord = vec2(0.5) + (textureCoordinate - vec2(0.5)) / volume;\n"
            + "    gl_FragColor = texture2D(inputImageTexture, coord);\n"
            + "}";

    private float volume = 1f;
    private int volumeLocation = -1;

    public jy() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        volumeLocation = GLES20.glGetUniformLocation(getProgram(), "volume");
        setVolume(volume);
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (volumeLocation != -1) {
            setFloat(volumeLocation, volume);
        }
    }
}
