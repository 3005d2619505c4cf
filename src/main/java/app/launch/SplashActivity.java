/*
 * Base splash screen that either runs a timed countdown or asks for privacy consent, then opens
 * the main activity the subclass supplies through getMainActivityClass. onCreate picks the path:
 * the timed path preloads ads and starts a SplashCountDownTimer, which ends by showing a ready app
 * open ad or starting the main activity. The consent path inflates a layout whose checkbox enables
 * the start button, and the start click stores consent in preferences so later launches take the
 * timed path. onPause cancels and clears the timer, and onResume restarts it with the shorter
 * adWindowMs.
 */
package app.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.google.android.gms.internal.ads.qn;

import app.db.TypedCallbackAdapter;

import gift.GiftUtils;
import app.util.PreferenceUtils;

import compat.ColorUtils;

import app.settings.AppSettings;

import device.DeviceChecker;

import java.util.Objects;

import net.fenvaro.android.xmlparser.PrivacyActivity;
import net.fenvaro.android.xmlparser.ads.AdsHelper;
import net.fenvaro.android.xmlparser.ads.AppOpenAdManager;
import net.fenvaro.android.xmlparser.application.AbstractApplication;

import videoeditor.trimmer.videoeffects.glitch.R;

public abstract class SplashActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Zero. It is compared with getAdConfig to mean no ad config, passed to
     * overridePendingTransition as "no animation", and passed as the last argument of
     * adLoader.load.
     */
    public static final int NONE = 0;
    public AppCompatCheckBox privacyCheckBox;
    public Button startButton;
    public LinearLayout privacyLayout;
    /**
     * Set only on the timed path, so onResume and onPause never create or cancel a timer while the
     * consent screen is showing.
     */
    public boolean timerRunning = false;
    /**
     * Length of the first countdown. With adWindowMs at 1000, onTick may show a ready ad once
     * millisUntilFinished is at most 3500 - 1000 = 2500, that is after about one second.
     */
    public long totalDurationMs = 3500L;
    // 最后缓冲窗口
    public long adWindowMs = 1000L;
    public CountDownTimer timer;
    /**
     * Defaults to 4 and becomes 6 when the application reports a nonzero ad config; preloadAd
     * copies it into AdsHelper.adSource before loading.
     */
    public int adSource = 4;
    /**
     * Sent to PrivacyActivity as "light_status_bar"; being public, a subclass can change it, for
     * example in onPrepare.
     */
    public boolean lightStatusBar = false;

    public SplashActivity() {
    }

    /**
     * Empty hook that onCreate calls after adSource is chosen and before either path starts, so
     * overrides can still change the durations, adSource or lightStatusBar before they are used.
     */
    public void onPrepare() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Launched again from the launcher while the task is already running: just return to it.
        if ((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0 && Intent.ACTION_MAIN.equals(this.getIntent().getAction())) {
            // Finishing here happens before any layout is set or any ad is requested.
            finish();
            return;
        }

        // Defaults to true, so the first launch shows the consent screen; onClick stores false
        // once start is pressed.
        final boolean is_splash_show_again = (boolean) PreferenceUtils.get(this, "is_splash_show_again", (Boolean) true);
        int sdk = Build.VERSION.SDK_INT;

        /* -- full screen with transparent system bars -- */
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(Color.TRANSPARENT);
        // layoutInDisplayCutoutMode exists only from API 28, hence the version check.
        if (sdk >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(windowParams);
        }

        /* -- pick the ad source from the application's ad config -- */
        int adConfig;
        boolean noAd;
        if (getApplication() instanceof AbstractApplication) {
            AbstractApplication abstractApplication = (AbstractApplication) getApplication();
            adConfig = abstractApplication.getAdConfig();
            adSource = adConfig != NONE ? 6 : 4;
            // Example: a config of 0 gives adSource 4 and noAd true; any other config gives 6 and
            // false.
            noAd = abstractApplication.getAdConfig() == NONE;
        } else {
            adSource = 4;
            noAd = true;
        }

        onPrepare();

        // The timed path runs when no privacy consent is required and no ad config exists, or when
        // consent was already given (the preference is false). On this path no content view is
        // set.
        if ((!DeviceChecker.isPrivacyRequired(this) && noAd) || !is_splash_show_again) {
            preloadAd();
            loadAppOpenAd();

            // Ticks every 200 ms. The timer is assigned here, so the onResume that follows
            // onCreate sees it as non-null and does not start a second one.
            timer = new SplashCountDownTimer(this, totalDurationMs, 200);
            timer.start();
            timerRunning = true;
        } else {
            setContentView(R.layout.activity_launcher);
            RelativeLayout container = this.findViewById(R.id.container);
            privacyLayout = this.findViewById(R.id.ll_privacy);
            privacyCheckBox = this.findViewById(R.id.cb_privacy);
            TextView tvPrivacyPolicy = this.findViewById(R.id.tv_privacy_policy);
            startButton = this.findViewById(R.id.btn_start);

            SpannableStringBuilder urlContent = new SpannableStringBuilder();
            String start = this.getString(R.string.fenvaro_setting_privacypolicy_title);
            urlContent.append(start);
            urlContent.setSpan(new UnderlineSpan(), 0, start.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvPrivacyPolicy.setText(urlContent);

            startButton.setOnClickListener(this);
            tvPrivacyPolicy.setOnClickListener(this);
            privacyLayout.setOnClickListener(this);
            privacyCheckBox.setOnCheckedChangeListener(this);

            // In a ColorStateList a negative entry matches when that state is absent, so the first
            // color applies without the state and the second with it.
            int[][] states = new int[][]{new int[]{-16842912}, new int[]{16842912}};
            int[] colors = new int[]{ColorUtils.getColor(this, R.color.splashCheckBoxUnCheckColor), ColorUtils.getColor(this, R.color.splashCheckBoxCheckColor)};
            ColorStateList colorStateList = new ColorStateList(states, colors);
            privacyCheckBox.setButtonTintList(colorStateList);
            // Only the enabled state follows the checkbox here; the text colour changes only in
            // onCheckedChanged, so its starting value comes from the layout.
            startButton.setEnabled(privacyCheckBox.isChecked());
            // If the layout already makes either view visible, the entrance animation is skipped.
            if (privacyLayout.getVisibility() ==  View.VISIBLE || startButton.getVisibility() == View.VISIBLE){
                return;
            }
            startButton.setVisibility(View.VISIBLE);
            privacyLayout.setVisibility(View.VISIBLE);
            // One Animation instance drives both views, so they move together.
            Animation translate = AnimationUtils.loadAnimation(this, R.anim.anim_translate);
            startButton.startAnimation(translate);
            privacyLayout.startAnimation(translate);
        }
    }

    /**
     * 预加载广告但不展示。
     */
    public final void preloadAd() {
        // A shared singleton, so a load started here stays available after this activity finishes.
        AdsHelper adHelper = AdsHelper.getInstance();
        // 如果已经预加载过了，就不再重复
        if (adHelper.isLoaded()) {
            return;
        }

        adHelper.adSource = adSource;

        // Ads load only for users who are not premium or whose premium has expired.
        if (!GiftUtils.isPremium(this.getApplicationContext()) || GiftUtils.isPremiumExpired(this.getApplicationContext())) {
            AdsHelper.getInstance().adLoader.load(this, 2, NONE);
        }
    }

    /**
     * 预加载 AppOpen 广告但不展示。
     */
    public final void loadAppOpenAd() {
        // 只在 AbstractApplication 实现时走这条逻辑
        if (getApplication() instanceof AbstractApplication) {
            AbstractApplication app = (AbstractApplication) getApplication();
            // Initialisation runs before appOpenAdManager is read; the field is still null-checked
            // below.
            app.initAppOpenAdManager(getApplication());
            AppOpenAdManager mgr = app.appOpenAdManager;
            // 已有可用广告或正在加载就不重复加载
            if (mgr != null && !mgr.isLoadingAd && !mgr.isAdAvailable()) {
                app.appOpenAdManager.loadAd();
            }
        }
    }

    /**
     * Does not finish this activity; every caller calls finish itself right after.
     */
    public void startMainActivity() {
        startActivity(new Intent(this, getMainActivityClass()));
        overridePendingTransition(NONE, NONE);
    }

    public abstract Class<? extends Activity> getMainActivityClass();

    @Override
    public void onResume() {
        super.onResume();
        // The timer is null only after onPause cleared it. The restart lasts only adWindowMs, and
        // every tick of that 1000 ms timer has millisUntilFinished at or below 2500, so a ready ad
        // shows from the first tick.
        if (timerRunning && timer == null) {
            timer = new SplashCountDownTimer(this, adWindowMs, 200);
            timer.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 如果 Activity 暂时暂停（前后台切换、弹窗等），就把 Timer 暂停掉
        if (timerRunning && timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending onFinish from starting the main activity after this activity
        // is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code used to open PrivacyActivity in onClick. setChecked runs
        // onCheckedChanged when the state changes, which updates the start button.
        if (requestCode == 0x110 && data != null) {
            boolean isCheckPrivacy = data.getBooleanExtra("accept", false);
            if (privacyCheckBox != null) {
                privacyCheckBox.setChecked(isCheckPrivacy);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.cb_privacy) {
            startButton.setEnabled(isChecked);
            startButton.setTextColor(isChecked ? ColorUtils.getColor(this, R.color.splashButtonTextColor) : ColorUtils.getColor(this,R.color.splashButtonDisableTextColor));
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_start) {
            // Blocks repeated taps from starting the flow twice.
            v.setClickable(false);
            // Saved before branching, so later launches skip the consent screen whichever branch
            // runs.
            PreferenceUtils.put(this, "is_splash_show_again", Boolean.FALSE);

            // When an ad is ready, this branch neither starts the main activity nor finishes the
            // splash.
            boolean useAppOpen = isAppOpenAdReady();
            if (useAppOpen) {
                // —— 尝试通过 AppOpen 直接展示 ——
                showAppOpenAd();
            } else {
                // —— 没有可用的 AppOpen 广告，就走原来的逻辑 ——
                Context ctx = this.getApplicationContext();
                qn.b().d(ctx, null, null);
                if (this.getApplication() instanceof AbstractApplication) {
                    Objects.requireNonNull((AbstractApplication) this.getApplication());
                }
                AppSettings.setFirstLaunch(false);

                // 加载插屏广告或 AppOpen 广告
                preloadAd();
                loadAppOpenAd();
                startMainActivity();
                finish();
            }
            return;
        }

        if (v.getId() == R.id.ll_privacy) {
            // Tapping the whole row toggles the checkbox, which fires onCheckedChanged like a
            // direct tap.
            privacyCheckBox.toggle();
            return;
        }

        // Clicks on any other view are ignored.
        if (v.getId() != R.id.tv_privacy_policy) {
            return;
        }

        try {
            boolean isLight = lightStatusBar;
            Intent intent = new Intent(this, PrivacyActivity.class);
            if (!TextUtils.isEmpty(null)) {
                intent.putExtra("privacy_url", (String) null);
            }
            intent.putExtra("light_status_bar", isLight);
            intent.putExtra("show_options", true);
            // If the launch throws, the exception is printed and the splash stays on screen.
            startActivityForResult(intent, 0x110);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 检测当前是否有已加载 & 未展示的 App Open 广告
     */
    public final boolean isAppOpenAdReady() {
        if (getApplication() instanceof AbstractApplication) {
            AbstractApplication app = (AbstractApplication) getApplication();
            // Also initialises the manager, which showAppOpenAd does not do. Both callers check
            // readiness first, so the manager is set up before an ad is shown.
            app.initAppOpenAdManager(getApplication());
            AppOpenAdManager mgr = app.appOpenAdManager;
            return mgr != null && mgr.isAdAvailable();
        }
        return false;
    }

    /**
     * 展示 App Open 广告
     */
    public final void showAppOpenAd() {
        if (getApplication() instanceof AbstractApplication) {
            AbstractApplication app = (AbstractApplication) getApplication();
            AppOpenAdManager mgr = app.appOpenAdManager;
            if (mgr != null) {
                // The default callback is left out of the callbacks collection only while
                // showAdIfAvailable runs with the adapter for this activity, and is put back once
                // the call returns.
                mgr.callbacks.remove(mgr.defaultCallback);
                mgr.showAdIfAvailable(this, new TypedCallbackAdapter(this));
                mgr.callbacks.add(mgr.defaultCallback);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Reapplied each time focus returns, replacing the flags set in onCreate with sticky
            // immersive full screen, which also hides the status bar.
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }
}
