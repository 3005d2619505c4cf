// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): a flag of the SDK with its default value.
package com.google.android.gms.internal.ads;


public class po<T> {
    public final String a;
    public final T b;

    public po(String name, T defaultValue) {
        this.a = name;
        this.b = defaultValue;
    }
}
