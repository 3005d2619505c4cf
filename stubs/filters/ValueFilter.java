// Stand-in helper for the video SDK's adjustment filters (their library is not in the tree): a ShaderFilter with one
// float uniform "value", and the values at the ends of its slider.
package filters;

import android.opengl.GLES20;

import app.filters.ShaderFilter;

public abstract class ValueFilter extends ShaderFilter {
    /** The filter's value at the slider's low end, and at its high end. */
    public final float defaultValue;
    public final float maxValue;
    /** The location of the "value" uniform once the program is built, -1 before. */
    public int valueLocation = -1;
    private float value;

    protected ValueFilter(String fragmentShader, float value, float defaultValue, float maxValue) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
        this.value = value;
        this.defaultValue = defaultValue;
        this.maxValue = maxValue;
    }

    /** Finds the uniforms and sets the value that was asked for before the program existed. */
    @Override
    public void onInitialized() {
        super.onInitialized();
        valueLocation = GLES20.glGetUniformLocation(getProgram(), "value");
        setValue(value);
    }

    public void setValue(float value) {
        this.value = value;
        if (valueLocation != -1) {
            super.setFloat(valueLocation, value);
        }
    }

    /** A value set through its uniform's location (-1 before the program exists) is kept for the program too. */
    @Override
    public void setFloat(int location, float value) {
        if (location == valueLocation) {
            setValue(value);
        } else {
            super.setFloat(location, value);
        }
    }
}
