package net.fenvaro.android.xmlparser.widget.dialog;

import android.content.Context;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDialog;

import net.fenvaro.android.xmlparser.ads.AdsHelper;

/** A dialog that carries an ad: the banner goes into the container that the caller hands it. */
public class AdDialog extends AppCompatDialog {
    public AdDialog(Context context) {
        super(context);
    }

    /** Puts a banner into [container]; with no ad to fill the container stays empty. */
    public void showAd(ViewGroup container) {
        if (container != null) {
            AdsHelper.getInstance().createBannerAd(getContext(), container);
        }
    }

    /** Ties an ad request to the dialog that shows it. */
    public class AdCallback {
        public final AdDialog outer = AdDialog.this;
    }
}
