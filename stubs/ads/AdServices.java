// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the SDK's shared services.
package ads;


public final class AdServices {
    public static final AdServices instance = new AdServices();

    /** Makes ad web views. */
    public final Object webViewFactory = new Object();

    private AdServices() {
    }
}
