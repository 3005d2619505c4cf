package net.fenvaro.android.xmlparser.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * A feedback form: the text typed is handed to an app that sends it (mail or chat). The extra
 * "ui_mode" picks the light (1) or dark (2) look; without it the system's is kept.
 */
public class FeedbackActivity extends AppCompatActivity implements View.OnClickListener {
    /** The ui_mode when none is given: follow the system. */
    public static final int DEFAULT_STATE = 0;
    public static final String EXTRA_UI_MODE = "ui_mode";

    private EditText feedbackText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int uiMode = getIntent().getIntExtra(EXTRA_UI_MODE, DEFAULT_STATE);
        if (uiMode == 1) {
            getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else if (uiMode == 2) {
            getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        feedbackText = findViewById(R.id.et_feedback);
        findViewById(R.id.btn_feedback_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String text = feedbackText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            feedbackText.setError(getString(R.string.feedback_empty));
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject, getString(R.string.app_name)))
                .putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(send, getString(R.string.feedback_title)));
        finish();
    }
}
