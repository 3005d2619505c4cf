// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the device and network signals of an ad request, each with an optional override.
package com.google.android.gms.internal.ads;

import java.util.Optional;


public class wd1 {
    public final Provider<Device> d;
    public final Optional<Device> f;
    public final Provider<Network> e;
    public final Optional<Network> g;

    public wd1(Provider<Device> device, Optional<Device> deviceOverride, Provider<Network> network, Optional<Network> networkOverride) {
        this.d = device;
        this.f = deviceOverride;
        this.e = network;
        this.g = networkOverride;
    }

    /** Gives the current signal. */
    public interface Provider<T> {
        T zza();
    }

    /** Device signals: its id, the id's kind and whether tracking is limited. */
    public static class Device {
        public final String id;
        public final int idKind;
        public final boolean limited;

        public Device(String id, int idKind, boolean limited) {
            this.id = id;
            this.idKind = idKind;
            this.limited = limited;
        }

        public String o0() {
            return id;
        }

        public int d0() {
            return idKind;
        }

        public boolean a0() {
            return limited;
        }
    }

    /** Network signals: the connection type. */
    public static class Network {
        public final int type;

        public Network(int type) {
            this.type = type;
        }

        public int p0() {
            return type;
        }
    }
}
