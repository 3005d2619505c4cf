package net.fenvaro.android.xmlparser.ads;

/** Told when a full-screen ad that was shown has been closed. */
public interface InterstitialCallback {
    void onAdClosed();
}
