package app.detail;

import android.content.Context;

import java.lang.ref.WeakReference;

import app.display.NightModeChecker;
import kotlin.jvm.internal.Intrinsics;

public final class ContextRefs {
    /**
     * Holds context weakly. The checker is only checked for null.
     */
    public static WeakReference<Context> newWeakReference(NightModeChecker checker, Context context) {
        Intrinsics.checkNotNull(checker);
        return new WeakReference<>(context);
    }
}
