// Stand-in for androidx.renderscript.RenderScript (the RenderScript support library is not served here): the context object only; the editor's filters compute in Java.
package androidx.renderscript;

import android.content.Context;

public class RenderScript {
    private final Context context;

    private RenderScript(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static RenderScript create(Context context) {
        return new RenderScript(context);
    }

    /** The context holds no native state here, so there is nothing to let go of. */
    public void destroy() {
    }

    public final Context getApplicationContext() {
        return context;
    }
}
