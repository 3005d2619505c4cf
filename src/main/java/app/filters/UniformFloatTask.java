/*
 * Defers one glUniform1f call: it stores the location and value now and uploads them in run(),
 * which needs a current GL context.
 */
package app.filters;

import android.opengl.GLES20;

public final class UniformFloatTask implements Runnable {
    public int index;
    public float amount;
    public UniformFloatTask(ShaderFilter filter, int index, float amount) {
        this.index = index;
        this.amount = amount;
    }

    @Override
    public final void run() {
        GLES20.glUniform1f(index, amount);
    }
}
