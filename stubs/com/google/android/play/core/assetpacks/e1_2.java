// Stand-in for an internal class of Play Core asset packs (not served here): a receiver of asset pack broadcasts that passes each intent to its listener.
package com.google.android.play.core.assetpacks;

import android.content.Context;
import android.content.Intent;


public class e1_2 {
    public final Listener b;
    public final Context c;

    public e1_2(Listener listener, Context context) {
        this.b = listener;
        this.c = context;
    }

    /** Gets each broadcast. */
    public interface Listener {
        void a(Context context, Intent intent);
    }
}
