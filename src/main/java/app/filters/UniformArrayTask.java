package app.filters;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Deferred uniform upload whose kind picks the call. Kind 0 uploads a vec2, 1 a vec3, 2 a vec4 and
 * 3 a float array. Kind 4 a 3x3 matrix, any other a 4x4 one. FloatBuffer.wrap shares the array, so
 * edits to values before run() are uploaded.
 */
public final class UniformArrayTask implements Runnable {
    public int location;
    public float[] values;
    public final int kind;

    /**
     * Every kind stores the same fields. The filter argument is not kept.
     */
    public UniformArrayTask(ShaderFilter filter, int location, float[] values, int kind) {
        this.kind = kind;
        switch (kind) {

            case 1:
                this.location = location;
                this.values = values;
                return;
            case 2:
                this.location = location;
                this.values = values;
                return;
            case 3:
                this.location = location;
                this.values = values;
                return;
            case 4:
                this.location = location;
                this.values = values;
                return;
            case 5:
                this.location = location;
                this.values = values;
                return;
            default:
                this.location = location;
                this.values = values;
                return;
        }
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // Count 1 reads only the first 2, 3 or 4 floats, so values must hold at least that
                // many.
                GLES20.glUniform2fv(location, 1,  FloatBuffer.wrap(values));
                break;
            case 1:
                GLES20.glUniform3fv(location, 1,  FloatBuffer.wrap(values));
                break;
            case 2:
                GLES20.glUniform4fv(location, 1,  FloatBuffer.wrap(values));
                break;
            case 3:
                // Here the count is values.length, one float per array element.
                GLES20.glUniform1fv(location, values.length,  FloatBuffer.wrap(values));
                break;
            case 4:
                GLES20.glUniformMatrix3fv(location, 1, false, values, 0);
                break;
            default:
                GLES20.glUniformMatrix4fv(location, 1, false, values, 0);
                break;
        }
    }
}
