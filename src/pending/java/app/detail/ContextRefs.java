package app.detail;

import android.content.Context;

import java.lang.ref.WeakReference;

import app.display.NightModeChecker;

public final class ContextRefs {
    /**
     * Holds context weakly. The checker only goes to the hi.i_2.c call.
     */
    public static WeakReference newWeakReference(NightModeChecker checker, Context context) {
        hi.i_2.c(checker);
        return new WeakReference<>(context);
    }
}
