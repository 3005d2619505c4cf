// Stand-in for the video SDK's filter whose shader can change while it runs (not in the tree): keeps the current sources and a flag that the engine clears once it has rebuilt the program.
package com.lansosdk.box;

import app.filters.ShaderFilter;

public class AnimatedFilter extends ShaderFilter {
    private String vertexSource;
    private String fragmentSource;
    private boolean shaderChanged;

    public AnimatedFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        vertexSource = vertexShader;
        fragmentSource = fragmentShader;
    }

    /** Swaps the shaders; the engine builds the new program before the next draw. */
    public synchronized void setShaderSource(String vertexShader, String fragmentShader) {
        vertexSource = vertexShader;
        fragmentSource = fragmentShader;
        shaderChanged = true;
    }

    public synchronized boolean isShaderChanged() {
        return shaderChanged;
    }

    public synchronized void clearShaderChanged() {
        shaderChanged = false;
    }

    public synchronized String getVertexShaderSource() {
        return vertexSource;
    }

    public synchronized String getFragmentShaderSource() {
        return fragmentSource;
    }
}
