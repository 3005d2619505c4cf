package com.fenvaro.photos.imageprocs.crop;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.JsonWriter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenvaro.photos.imageprocs.ProcessingService;
import com.fenvaro.photos.imageprocs.ProcessType;

import editing.FilterResult;
import preset.CropPresetFragment;
import transform.MirrorMode;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.ref.WeakReference;

import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * Activity for crop the input bitmap.
 */
public class CropActivity extends AppCompatActivity implements View.OnClickListener {

    public CropView cropView;
    public CropAnglePicker anglePicker;
    public ImageButton cancelButton;
    public ImageButton okButton;
    public ImageButton straightButton;
    public ImageButton mirrorButton;
    public ImageButton presetButton;
    public ProcessingService processingService;
    public Handler handler;

    public Uri sourceUri;
    public FragmentManager fragmentManager;
    public Fragment presetFragment;

    /**
     * Once bound, message 1 starts the preview pass on the main looper.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ProcessingService.ServiceBinder binder = (ProcessingService.ServiceBinder) service;
            processingService = binder.getService();

            handler.obtainMessage(1).sendToTarget();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            processingService = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int apiLevel = Build.VERSION.SDK_INT;
        // Clearing fullscreen and translucent navigation lets the bar colours set below take
        // effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        View decorView = getWindow().getDecorView();
        int option = decorView.getSystemUiVisibility();
        // Light status bar icons need API 23, and light navigation bar icons need API 26.
        if (apiLevel >= Build.VERSION_CODES.M) {
            option |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            if (apiLevel >= Build.VERSION_CODES.O) {
                option |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
        }
        option |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(option);
        // Required for setNavigationBarColor and setStatusBarColor below to apply.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setNavigationBarColor(androidx.core.content.ContextCompat.getColor(this, android.R.color.white));
        window.setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, android.R.color.darker_gray));

        setContentView(R.layout.imgprocs_activity_crop);

        Intent intent = getIntent();
        if (intent != null) {
            sourceUri = intent.getData();
        }

        // Created before bindService, so onServiceConnected always has a target for its message.
        handler = new CropMessageHandler(this);
        bindService(new Intent(this, ProcessingService.class), serviceConnection, BIND_AUTO_CREATE);

        cropView = findViewById(R.id.imgprocs_cropView);
        anglePicker = findViewById(R.id.imgprocs_cropAnglePicker);
        cancelButton = findViewById(R.id.imgprocs_cropCancel);
        okButton = findViewById(R.id.imgprocs_cropOk);
        straightButton = findViewById(R.id.imgprocs_cropStraight);
        mirrorButton = findViewById(R.id.imgprocs_cropMirror);
        presetButton = findViewById(R.id.imgprocs_cropPreset);

        // cropView must implement AngleChangeListener, because the picker casts the listener back
        // to CropView.
        anglePicker.setOnAngleChangedListener(cropView);

        // The straighten button starts selected, so its first click hides the angle picker.
        straightButton.setSelected(true);

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        straightButton.setOnClickListener(this);
        mirrorButton.setOnClickListener(this);
        presetButton.setOnClickListener(this);

        fragmentManager = getSupportFragmentManager();
        presetFragment = new CropPresetFragment();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imgprocs_cropCancel) {
            finish();
        }
        else if (id == R.id.imgprocs_cropOk) {
            // OK returns the crop params as a JSON string in the CropPreset extra. An
            // IllegalStateException leaves the activity open without a result.
            StringWriter writer = new StringWriter();
            try {
                JsonWriter json = new JsonWriter(writer);
                if (cropView != null) {
                    cropView.serialize(json);
                }

                // With no cropView, the extra is an empty string.
                String jsonString = writer.toString();
                writer.close();
                Intent i = new Intent();
                i.putExtra("CropPreset", jsonString);
                setResult(RESULT_OK, i);
                finish();
            } catch (IllegalStateException ignored) {
            } catch (IOException ioe) {
                Log.e("CropActivity", ioe.getMessage());
            }
        } else if (id == R.id.imgprocs_cropStraight) {
            if (straightButton.isSelected()) {
                straightButton.setSelected(false);
                anglePicker.setVisibility(View.GONE);
            } else {
                straightButton.setSelected(true);
                anglePicker.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.imgprocs_cropPreset) {
            // The button's selected state picks which of the two transactions runs, and each
            // branch flips it.
            if (presetButton.isSelected()) {
                androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(presetFragment);
                transaction.commit();
                presetButton.setSelected(false);
            } else {
                androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.imgprocs_cropMenuFragment, presetFragment);
                transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                transaction.commit();
                presetButton.setSelected(true);
            }
        } else if (id == R.id.imgprocs_cropMirror) {
            // Cycle the mirror mode: none -> vertical -> horizontal -> none.
            switch (cropView.params.mirror) {
                case NONE:
                    cropView.params.mirror = MirrorMode.VERTICAL;
                    break;
                case VERTICAL:
                    cropView.params.mirror = MirrorMode.HORIZONTAL;
                    break;
                case HORIZONTAL:
                    cropView.params.mirror = MirrorMode.NONE;
                    break;
                default:
                    break;
            }
            // A mirror change needs the transform recomputed before the redraw.
            cropView.updateTransform();
            cropView.invalidate();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the bindService call in onCreate.
        unbindService(serviceConnection);
    }

    /**
     * Main-looper handler that holds the activity weakly, so pending messages don't keep a
     * finished activity alive.
     */
    public static class CropMessageHandler extends Handler {
        public final WeakReference<CropActivity> activityRef;

        public CropMessageHandler(CropActivity activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CropActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // Without a source URI, nothing is dispatched.
                    if (activity.sourceUri != null) {
                        // Preview pass, with the crop view as the layer that receives the result.
                        FilterResult result = new FilterResult(ProcessType.Preview, 1);
                        result.sourceUri = activity.sourceUri;
                        result.layer = activity.cropView;
                        activity.processingService.dispatch(result);
                    }
                    break;
            }
        }
    }
}
