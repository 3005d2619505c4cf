/*
 * Shows a policy screen that start opens for reading only. onCreate reads the intent's extras to
 * pick the status bar look, swap the built-in text for a web page when a URL is given, and show or
 * hide the accept and decline row. onClick sends the answer back as the result and closes the
 * screen.
 */
package net.fenvaro.android.xmlparser;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * Shows the privacy policy: the page at the extra "privacy_url" when one is given, else the
 * app's own text. With "show_options" it offers accept and decline, and returns the answer as the
 * boolean extra "accept".
 */
public class PrivacyActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String EXTRA_PRIVACY_URL = "privacy_url";
    public static final String EXTRA_LIGHT_STATUS_BAR = "light_status_bar";
    public static final String EXTRA_SHOW_OPTIONS = "show_options";
    public static final String EXTRA_ACCEPT = "accept";

    /** Opens the policy to read, with no accept or decline. */
    public static void start(Context context, String privacyUrl, boolean lightStatusBar) {
        Intent intent = new Intent(context, PrivacyActivity.class);
        // An empty or null URL is left out, so onCreate finds no URL and keeps the built-in text.
        if (!TextUtils.isEmpty(privacyUrl)) {
            intent.putExtra(EXTRA_PRIVACY_URL, privacyUrl);
        }
        intent.putExtra(EXTRA_LIGHT_STATUS_BAR, lightStatusBar);
        intent.putExtra(EXTRA_SHOW_OPTIONS, false);
        // Starting an activity from a context that is not an activity, such as the application,
        // needs a new task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        Intent intent = getIntent();
        // The light status bar flag exists from API 23 (M); older systems keep their default
        // icons.
        if (intent.getBooleanExtra(EXTRA_LIGHT_STATUS_BAR, false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        String url = intent.getStringExtra(EXTRA_PRIVACY_URL);
        TextView text = findViewById(R.id.tv_privacy_text);
        WebView webView = findViewById(R.id.wv_privacy);
        if (!TextUtils.isEmpty(url)) {
            text.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        }
        View options = findViewById(R.id.ll_privacy_options);
        // Without the extra the row stays hidden, so the reader can only leave by going back,
        // which sets no accept answer.
        options.setVisibility(intent.getBooleanExtra(EXTRA_SHOW_OPTIONS, false) ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_privacy_accept).setOnClickListener(this);
        findViewById(R.id.btn_privacy_decline).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons end here; accept is true only for the accept button, and decline still
        // returns RESULT_OK with false.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCEPT, v.getId() == R.id.btn_privacy_accept));
        finish();
    }
}
