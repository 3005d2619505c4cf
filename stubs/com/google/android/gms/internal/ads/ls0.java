// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the renderer of an ad.
package com.google.android.gms.internal.ads;

import java.util.concurrent.Executor;


public class ls0 {
    public Executor i = Runnable::run;
}
