/*
 * Pixelates one rectangle of the frame and leaves the rest unchanged. The fragment shader tests
 * each texture coordinate against startX..endX and startY..endY, both inclusive. Inside that range
 * it snaps the coordinate to the centre of a grid cell fractionalWidthOfPixel wide and
 * fractionalWidthOfPixel / aspectRatio high, then samples. The public fields give the rectangle as
 * a corner plus a width and height. Both onInit overloads look up the six uniform locations and
 * turn those fields into end coordinates.
 */
package app.filters;

import android.opengl.GLES20;

public class RegionMosaicFilter extends ShaderFilter {
    /**
     * The six locations are filled in onInit and belong to the program id that getProgram()
     * returned then.
     */
    public int fractionalWidthLocation;
    public int aspectRatioLocation;
    public int startXLocation;
    public int endXLocation;
    public int startYLocation;
    public int endYLocation;
    
    /**
     * Cell size in texture units: 0.04 gives 1 / 0.04 = 25 cells across the full width.
     */
    public float pixelWidth = 0.04f;
    /**
     * With the default sizes, the rectangle spans 0.37..0.62 on each axis, since 0.37 + 0.25 =
     * 0.62.
     */
    public float startX = 0.37f;
    public float startY = 0.37f;
    /**
     * The width and height never reach the shader directly; onInit adds them to the start values
     * to form endX and endY.
     */
    public float regionHeight = 0.25f;
    public float regionWidth = 0.25f;
    public RegionMosaicFilter() {
        // A coordinate x = 0.45 with cell width 0.04 gives mod = 0.01, so samplePos.x = 0.45 -
        // 0.01 + 0.02 = 0.46. That is the centre of the cell 0.44..0.48, so every fragment in the
        // cell reads one texel.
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

                "varying highp vec2 textureCoordinate;" +
                        "uniform highp float fractionalWidthOfPixel;" +
                        "uniform highp float aspectRatio;"+
                        "uniform highp float startX;"+
                        "uniform highp float endX;"+
                        "uniform highp float startY;"+
                        "uniform highp float endY;"+

                        "void main()" +
                        "{"+
                        "   highp vec2 uv  = textureCoordinate.xy;"+
                        "   if(uv.x>=startX && uv.x<=endX && uv.y>=startY && uv.y<=endY){" +
                        "       highp vec2 sampleDivisor = vec2(fractionalWidthOfPixel, fractionalWidthOfPixel / aspectRatio);" +
                        "        highp vec2 samplePos = textureCoordinate - mod(textureCoordinate, sampleDivisor) + 0.5 * sampleDivisor;" +
                        "       gl_FragColor = texture2D(inputImageTexture, samplePos );" +
                        "  }else {" +
                        "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);" +
                        "  }" +
                        "}");
    }

    @Override
    public String getFragmentShader() {
        return "varying highp vec2 textureCoordinate;" +
                "uniform highp float fractionalWidthOfPixel;" +
                "uniform highp float aspectRatio;"+
                "uniform highp float startX;"+
                "uniform highp float endX;"+
                "uniform highp float startY;"+
                "uniform highp float endY;"+
                "void main()" +
                "{"+
                "   highp vec2 uv  = textureCoordinate.xy;"+
                "   if(uv.x>=startX && uv.x<=endX && uv.y>=startY && uv.y<=endY){" +
                "       highp vec2 sampleDivisor = vec2(fractionalWidthOfPixel, fractionalWidthOfPixel / aspectRatio);" +
                "        highp vec2 samplePos = textureCoordinate - mod(textureCoordinate, sampleDivisor) + 0.5 * sampleDivisor;" +
                "       gl_FragColor = texture2D(inputImageTexture, samplePos );" +
                "  }else {" +
                "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);" +
                "  }" +
                "}";
    }

    @Override
    public void onInit() {
        super.onInit();
        int programId = getProgram();
        // The fields are copied into uniforms here, so in this class later edits to them reach the
        // shader only when onInit runs again.
        fractionalWidthLocation = GLES20.glGetUniformLocation(programId,"fractionalWidthOfPixel");
        aspectRatioLocation = GLES20.glGetUniformLocation(programId, "aspectRatio");
        startXLocation = GLES20.glGetUniformLocation(programId, "startX");
        endXLocation = GLES20.glGetUniformLocation(programId, "endX");
        startYLocation = GLES20.glGetUniformLocation(programId, "startY");
        endYLocation = GLES20.glGetUniformLocation(programId, "endY");

        setFloat(fractionalWidthLocation, pixelWidth);
        setFloat(startXLocation, startX);
        setFloat(endXLocation, startX+regionWidth);
        setFloat(startYLocation, startY);
        setFloat(endYLocation, startY+regionHeight);
        // With the aspect ratio fixed at 1.0, cells are square in texture units. On a 1920x1080
        // output, each cell is 0.04 × 1920 = 76.8 px wide and 0.04 × 1080 = 43.2 px tall.
        setFloat(aspectRatioLocation, 1.0f);
    }

    @Override
    public void onInit(int programId) {
        // Same as onInit() for this overload; the lookups use getProgram() rather than the
        // programId argument.
        super.onInit(programId);
        fractionalWidthLocation = GLES20.glGetUniformLocation(getProgram(),"fractionalWidthOfPixel");
        aspectRatioLocation = GLES20.glGetUniformLocation(getProgram(), "aspectRatio");
        startXLocation = GLES20.glGetUniformLocation(getProgram(), "startX");
        endXLocation = GLES20.glGetUniformLocation(getProgram(), "endX");
        startYLocation = GLES20.glGetUniformLocation(getProgram(), "startY");
        endYLocation = GLES20.glGetUniformLocation(getProgram(), "endY");

        setFloat(fractionalWidthLocation, pixelWidth);
        setFloat(startXLocation, startX);
        setFloat(endXLocation, startX+regionWidth);
        setFloat(startYLocation, startY);
        setFloat(endYLocation, startY+regionHeight);
        // Matches onInit(): the aspect ratio is uploaded as 1.0, not derived from the output size.
        float aspect = 1.0f;
        setFloat(aspectRatioLocation, aspect);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        // Passes the size on unchanged; aspectRatio keeps the value set in onInit.
        super.onOutputSizeChanged(width, height);
    }

}
