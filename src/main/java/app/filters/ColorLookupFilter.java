/*
 * Recolours each pixel through a per-channel lookup. The fragment shader reads the input texel and
 * uses its red, green and blue values as x coordinates into inputImageTexture2, then keeps the
 * source alpha.
 */
package app.filters;

import android.content.Context;
import android.opengl.GLES20;

import com.lansosdk.box.BitmapLoader;

public class ColorLookupFilter extends MultiTextureFilter {

    public ColorLookupFilter(Context context) {
        // Each channel samples its own row of the map: y = 0.16666, 0.5 and the angle uniform
        // (0.83333) are the centres of three equal horizontal bands, 1/6, 3/6 and 5/6. A red value
        // of 0.2 becomes the red of the map texel at (0.2, 1/6).
        super(" varying vec2 textureCoordinate;\n" +
                        " \n" +
                        " uniform sampler2D inputImageTexture2;\n" +
                        "uniform highp float angle;\n" +
                        " \n" +
                        " void main()\n" +
                        " {\n" +
                        "     \n" +
                        "     vec4 texelLSO = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "     vec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;\n" +
                        "     \n" +
                        "     texel = vec3(\n" +
                        "                  texture2D(inputImageTexture2, vec2(texel.r, .16666)).r,\n" +
                        "                  texture2D(inputImageTexture2, vec2(texel.g, .5)).g,\n" +
                        "                  texture2D(inputImageTexture2, vec2(texel.b, angle)).b);\n" +
                        "     \n" +
                        "     gl_FragColor = vec4(texel, texelLSO.a);\n" +
                        " }",
                2);

        textureBitmaps[0] = BitmapLoader.load(context, "assets://LSResource/map_1977.png",0,0);
        textureBitmaps[1] = BitmapLoader.load(context, "assets://LSResource/blowout_1977.png",0,0);
    }

    @Override
    public void onInit() {
        super.onInit();
        // The blue row is a uniform rather than a constant, so it is set after super.onInit, using
        // the program id that getProgram() then returns.
        int angleLocation = GLES20.glGetUniformLocation(getProgram(), "angle");
        setFloat(angleLocation, 0.83333f);
    }

    @Override
    public void onInit(int programId) {
        super.onInit(programId);
        // Same angle setup as onInit() for this overload; it looks up through getProgram(), not
        // through programId.
        int angleLocation = GLES20.glGetUniformLocation(getProgram(), "angle");
        setFloat(angleLocation, 0.83333f);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }

}
