// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): hears that an ad's view was made.
package ads;

import android.view.View;


public interface AdViewListener {
    void onViewCreated(View view);
}
