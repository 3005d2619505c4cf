// Stand-in for an internal class of Play Core asset packs (not served here): runs checks of the pack sessions under one lock.
package com.google.android.play.core.assetpacks;

import java.util.concurrent.Callable;


public class c1_2 {
    private final Object lock = new Object();

    public <T> T c(Callable<T> check) {
        synchronized (lock) {
            try {
                return check.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
