package videoeditor.trimmer.videoeffects.glitch.ui;

import android.app.Activity;

import app.launch.SplashActivity;

/** The launcher: the splash, then the home. */
public class LauncherActivity extends SplashActivity {
    @Override
    public Class<? extends Activity> getMainActivityClass() {
        return MainActivity.class;
    }
}
