// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): hears taps on a loaded ad; with no fill none is shown.
package ads;

public interface AdLoadedListener {
    void onClicked();
}
