// Stand-in for an internal class of Play Core asset packs (not served here): the check of an asset pack service bundle; it holds only when the bundle names packs, and this device has none.
package checks;

import android.os.Bundle;
import com.google.android.play.core.assetpacks.c1_2;
import java.util.ArrayList;
import java.util.concurrent.Callable;


public class BundleCheck implements Callable<Boolean> {
    public final c1_2 runner;
    public final Bundle bundle;

    public BundleCheck(c1_2 runner, Bundle bundle) {
        this.runner = runner;
        this.bundle = bundle;
    }

    @Override
    public Boolean call() {
        if (bundle == null) {
            return false;
        }
        ArrayList<String> packs = bundle.getStringArrayList("pack_names");
        return packs != null && !packs.isEmpty();
    }
}
