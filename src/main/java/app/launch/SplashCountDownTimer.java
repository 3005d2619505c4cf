/*
 * Drives the timed splash. On each tick, once the elapsed time passes adWindowMs and an app open
 * ad is ready, it cancels itself and shows the ad once. If the countdown ends without that,
 * onFinish shows a ready ad or opens the main activity and finishes the splash.
 */
package app.launch;

import android.os.CountDownTimer;

public class SplashCountDownTimer extends CountDownTimer {
    public final SplashActivity activity;
    public boolean adShown = false; // 避免重复显示开屏广告

    public SplashCountDownTimer(SplashActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        // 定时结束仍未显示广告：如果有广告则显示，否则进入主界面
        if (adShown) return;
        if (activity.isAppOpenAdReady()) {
            activity.showAppOpenAd();
        } else {
            activity.startMainActivity();
            activity.finish();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (adShown) {
            return;
        }
        // 在最后缓冲窗口提前检测广告就绪情况
        if (activity.isAppOpenAdReady() && millisUntilFinished <= (activity.totalDurationMs - activity.adWindowMs)) {
            // activity.timer refers to this timer when it is running, so cancelling it stops both
            // further ticks and onFinish.
            activity.timer.cancel();
            adShown = true;
            // 广告就绪，立即显示
            activity.showAppOpenAd();
        }
    }
}
