/*
 * Asks a leaving user to rate the app, with a gift picture in an image switcher and two buttons,
 * both of which close the screen.
 */
package net.fenvaro.android.xmlparser.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageSwitcher;

import androidx.appcompat.app.AppCompatActivity;

import app.launch.ImageSwitcherFactory;
import promotion.RateHelper;
import videoeditor.trimmer.videoeffects.glitch.R;

/** Shown when the user leaves the home: rate the app on the store, or leave. */
public class ExitRateActivity extends AppCompatActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit_rate);
        ImageSwitcher switcher = findViewById(R.id.is_exit_rate);
        // The factory has to be set before setImageResource, since the switcher builds its image
        // views through it.
        switcher.setFactory(new ImageSwitcherFactory(this));
        switcher.setImageResource(R.drawable.ic_gift);
        findViewById(R.id.btn_exit_rate).setOnClickListener(this);
        findViewById(R.id.btn_exit_leave).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Rating first calls RateHelper.showRate, then goes on to finish just as leaving does.
        if (v.getId() == R.id.btn_exit_rate) {
            RateHelper.showRate(this);
        }
        finish();
    }
}
