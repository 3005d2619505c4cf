// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the ad loader; on this device a load yields no ad.
package com.google.android.gms.internal.ads;


public class gz0 {
    public final Engine d = new Engine();

    /** Runs loads. */
    public static final class Engine {
        public final Runner a = new Runner();
    }

    /** Starts one load. */
    public static final class Runner {
        public Load c(ld1 task, mz0 mode) {
            return new Load(task);
        }
    }

    /** One running load. */
    public static final class Load {
        public final ld1 task;

        public Load(ld1 task) {
            this.task = task;
        }

        /** The loaded ad, or null: there is no fill here. */
        public Object i() {
            return null;
        }
    }
}
