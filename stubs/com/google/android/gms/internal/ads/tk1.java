// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the SDK's future helpers.
package com.google.android.gms.internal.ads;

import java.util.concurrent.TimeUnit;


public final class tk1 {
    private tk1() {
    }

    /** A future that is already done with {@code value}. */
    public static bl1 p(Object value) {
        return new Done(value);
    }

    private static final class Done implements bl1 {
        private final Object value;

        Done(Object value) {
            this.value = value;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return true;
        }

        @Override
        public Object get() {
            return value;
        }

        @Override
        public Object get(long timeout, TimeUnit unit) {
            return value;
        }
    }
}
