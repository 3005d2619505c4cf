package videoeditor.trimmer.videoeffects.glitch;

import net.fenvaro.android.xmlparser.application.AbstractApplication;

/** The app: it shows Google Mobile Ads and is served by Google Play. */
public class GlitchApplication extends AbstractApplication {
    @Override
    public int getAdConfig() {
        return AD_CONFIG_ADMOB;
    }

    @Override
    public int getMarketType() {
        return MARKET_GOOGLE_PLAY;
    }
}
