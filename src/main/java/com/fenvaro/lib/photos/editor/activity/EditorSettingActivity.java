/*
 * Shows a settings screen for saving edited images: quality, format, output size, save folder and
 * editor style, each a grid of option chips. onCreate reads the starting values from the launching
 * Intent, builds the option lists, selects the chips that match those values, and recolours the
 * screen for non-default styles. Each option adapter gets a listener object built with this
 * activity. Back returns all current values to the caller as RESULT_OK. The folder is picked
 * through StorageActivity under request code 33 and is written to default shared preferences as
 * soon as it comes back.
 */
package com.fenvaro.lib.photos.editor.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.adapter.OptionAdapter;
import app.editor.ui.EditorStyleListener;
import app.editor.ui.NavBarInsetsListener;
import app.editor.ui.SaveFormatListener;
import app.editor.ui.SaveQualityListener;
import app.editor.ui.SaveSizeListener;
import app.editor.util.DimensionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import model.OptionItem;

import videoeditor.trimmer.videoeffects.glitch.R;

public class EditorSettingActivity extends AppCompatActivity implements View.OnClickListener {
    public List<OptionItem> qualityItems = new ArrayList<>();
    public List<OptionItem> formatItems = new ArrayList<>();
    public List<OptionItem> resolutionItems = new ArrayList<>();
    public List<OptionItem> styleItems = new ArrayList<>();
    public String savePath;
    /**
     * Used when the Intent has no format extra; the format switch in onCreate maps it to a chip
     * index.
     */
    public String format = "JPEG";
    public String[] qualityNames;
    /**
     * The order sets the chip index: JPEG 0, PNG 1, WEBP 2. onCreate replaces this array with PNG
     * alone for transparent backgrounds.
     */
    public String[] formatNames = new String[]{"JPEG", "PNG", "WEBP"};
    /**
     * Labels pair by index with the value arrays; the high set puts 4096 and 3200 ahead of the
     * same six sizes.
     */
    public String[] lowResolutionNames = new String[]{"2048", "1920", "1660", "1080", "1024", "720"};
    public String[] highResolutionNames = new String[]{"4096", "3200", "2048", "1920", "1660", "1080", "1024", "720"};
    public String[] styleNames;
    /**
     * Pixel sizes for the resolution chips, matched by index to the name arrays, so each pair must
     * keep the same length and order.
     */
    public int[] lowResolutionValues = new int[]{2048, 1920, 1660, 1080, 1024, 720};
    public int[] highResolutionValues = new int[]{4096, 3200, 2048, 1920, 1660, 1080, 1024, 720};
    /**
     * Used when the Intent has no quality extra; only 100, 60 and 30 map to a chip.
     */
    public int quality = 100;
    public int resolution = 1920;
    public static final int DEFAULT_INDEX = 0;
    public AppCompatTextView savePathText;
    public AppCompatImageView titleBackIcon;
    public AppCompatImageView selectPathIcon;
    public TextView qualityText;
    public TextView formatText;
    public TextView resolutionText;
    public TextView pathText;
    public AppCompatTextView titleText;
    public AppCompatImageView confirmButton;
    public SharedPreferences mSharedPreferences;
    public RecyclerView resolutionRecycleView;
    public RecyclerView qualityRecycleView;
    public RecyclerView formatRecycleView;
    public OptionAdapter resolutionAdapter;
    public OptionAdapter qualityAdapter;
    public OptionAdapter formatAdapter;
    public OptionAdapter styleAdapter;
    public LinearLayout layoutPathSetting;
    public LinearLayout layoutSetting;
    public LinearLayout root;
    /**
     * Sent back to the caller as isChange; set to true here when a folder is picked.
     */
    public boolean settingsChanged = false;
    public String mStyleType = "DEFAULT";
    /**
     * Set to 1 only for the white style and stays 0 otherwise.
     */
    public int themeMode = 0;
    public TextView styleText;
    public RecyclerView styleRecycleView;
    public boolean showStyle = false;
    public boolean singleEditor = false;
    /**
     * A value above 0 unlocks the high resolution list, but only in the single editor.
     */
    public int mDeviceLevel = 2;
    public boolean followSystem = false;
    public boolean transparentBackground = false;
    /**
     * Filled only for the white style, so both colors stay 0 for any other style.
     */
    public int accentColor;
    public int backgroundColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DimensionUtils.setStatusBarColor(this, R.color.editor_colorBackground);
        setContentView(R.layout.activity_editor_settings);
        // When the Intent is null, every value keeps its field default.
        Intent intent = getIntent();
        if (null != intent) {
            savePath = intent.getStringExtra("save_path");
            quality = intent.getIntExtra("save_image_quality", 100);
            // Objects.toString keeps the current field value when the extra is missing, so a null
            // extra never replaces "JPEG" or "DEFAULT".
            format = Objects.toString(intent.getStringExtra("save_image_format"), format);
            resolution = intent.getIntExtra("save_image_size", 1920);
            mStyleType = Objects.toString(intent.getStringExtra("key_style_type"), mStyleType);
            mDeviceLevel = intent.getIntExtra("key_device_level", 2);
            showStyle = intent.getBooleanExtra("key_show_style", false);
            singleEditor = intent.getBooleanExtra("key_is_single_editor", false);
            followSystem = intent.getBooleanExtra("key_follow_system", false);
            transparentBackground = intent.getBooleanExtra("isTransparentBackground", false);
            // Following the system overrides any passed style: night mode gives DEFAULT and day
            // mode gives WHITE.
            if (followSystem) {
                int currentMode = this.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                if (currentMode == Configuration.UI_MODE_NIGHT_YES) {
                    mStyleType = "DEFAULT";
                } else {
                    mStyleType = "WHITE";
                }
            }

            if ("WHITE".equals(mStyleType)) {
                accentColor = getResources().getColor(R.color.editor_white_mode_color);
                backgroundColor = getResources().getColor(R.color.editor_white);
                themeMode = 1;
            }
        }

        qualityRecycleView = findViewById(R.id.editor_setting_quality);
        formatRecycleView = findViewById(R.id.editor_setting_format);
        resolutionRecycleView = findViewById(R.id.editor_setting_resolution);
        selectPathIcon = this.findViewById(R.id.iv_setting_select_path);
        savePathText = this.findViewById(R.id.tv_setting_save_path);
        titleBackIcon = this.findViewById(R.id.iv_global_back);
        titleText = this.findViewById(R.id.tv_global_title);
        confirmButton = this.findViewById(R.id.iv_global_right);
        layoutSetting = this.findViewById(R.id.ll_setting);
        root = this.findViewById(R.id.ll_global);
        qualityText = this.findViewById(R.id.tv_setting_quality);
        formatText = this.findViewById(R.id.tv_setting_format);
        resolutionText = this.findViewById(R.id.tv_setting_resolution);
        pathText = this.findViewById(R.id.tv_setting_path);
        styleText = this.findViewById(R.id.tv_setting_style);
        styleRecycleView = this.findViewById(R.id.editor_setting_style);
        layoutPathSetting = this.findViewById(R.id.ll_setting_path);
        confirmButton.setVisibility(View.GONE);
        titleBackIcon.setOnClickListener(this);
        selectPathIcon.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // The single editor hides the size setting, but the size list is still built and selected
        // below.
        if (singleEditor) {
            resolutionText.setVisibility(View.GONE);
            resolutionRecycleView.setVisibility(View.GONE);
        }
        // Above API 29 the folder row and its label are hidden, so the folder cannot be changed
        // from this screen there.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            layoutPathSetting.setVisibility(View.GONE);
            pathText.setVisibility(View.GONE);
        }
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (!showStyle) {
            styleText.setVisibility(View.GONE);
            styleRecycleView.setVisibility(View.GONE);
        }
        // The order matches the quality switch below: index 0 for 100, 1 for 60, 2 for 30.
        qualityNames = new String[]{getString(R.string.editor_setting_hd), getString(R.string.editor_setting_ordinary), getString(R.string.editor_setting_low)};
        // Index 1 is the white style; the styleAdapter.setSelectedIndex(1) call below depends on this order.
        styleNames = new String[]{getString(R.string.fenvaro_music_eq_sensor), getString(R.string.editor_white)};

        for (String qualityName : qualityNames) {
            OptionItem item = new OptionItem();
            item.label = qualityName;
            qualityItems.add(item);
        }
        // Transparent output allows PNG only, so the format list holds one chip at index 0.
        if (transparentBackground) {
            formatNames = new String[]{"PNG"};
        }
        for (String formatName : formatNames) {
            OptionItem item = new OptionItem();
            item.label = formatName;
            formatItems.add(item);
        }


        // Example: the single editor at device level 2 gets eight sizes from 4096 down; any other
        // case gets six sizes from 2048 down.
        if (singleEditor && mDeviceLevel > 0) {
            for (int i = 0; i < highResolutionNames.length; i++) {
                OptionItem item = new OptionItem();
                item.label = highResolutionNames[i];
                item.value = highResolutionValues[i];
                resolutionItems.add(item);
            }
        } else {
            for (int i = 0; i < lowResolutionNames.length; i++) {
                OptionItem item = new OptionItem();
                item.label = lowResolutionNames[i];
                item.value = lowResolutionValues[i];
                resolutionItems.add(item);
            }
        }

        for (String styleName : styleNames) {
            OptionItem item = new OptionItem();
            item.label = styleName;
            styleItems.add(item);
        }
        // Each adapter is themed by mStyleType, shown in a four-column grid, and gets a listener
        // built with this activity.
        qualityAdapter = new OptionAdapter(this, qualityItems, mStyleType);
        qualityRecycleView.setLayoutManager(new GridLayoutManager(EditorSettingActivity.this, 4));
        qualityRecycleView.setAdapter(qualityAdapter);
        qualityAdapter.listener = new SaveQualityListener(this);

        formatAdapter = new OptionAdapter(this, formatItems, mStyleType);
        formatRecycleView.setLayoutManager(new GridLayoutManager(EditorSettingActivity.this, 4));
        formatRecycleView.setAdapter(formatAdapter);
        formatAdapter.listener = new SaveFormatListener(this);

        resolutionAdapter = new OptionAdapter(this, resolutionItems, mStyleType);
        resolutionRecycleView.setLayoutManager(new GridLayoutManager(EditorSettingActivity.this, 4));
        resolutionRecycleView.setAdapter(resolutionAdapter);
        resolutionAdapter.listener = new SaveSizeListener(this);

        styleAdapter = new OptionAdapter(this, styleItems, mStyleType);
        styleRecycleView.setLayoutManager(new GridLayoutManager(EditorSettingActivity.this, 4));
        styleRecycleView.setAdapter(styleAdapter);
        styleAdapter.listener = new EditorStyleListener(this);

        // A null or empty path falls back to the Camera folder under the public DCIM directory.
        if (TextUtils.isEmpty(savePath)) {
            savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera";
        }
        savePathText.setText(savePath);
        // Any quality other than 100, 60 or 30 makes no selection call.
        switch (quality) {
            case 100:
                qualityAdapter.setSelectedIndex(0);
                break;
            case 60:
                qualityAdapter.setSelectedIndex(1);
                break;
            case 30:
                qualityAdapter.setSelectedIndex(2);
                break;
        }

        switch (Objects.requireNonNull(format)) {
            case "JPEG":
                formatAdapter.setSelectedIndex(0);
                break;
            case "PNG":
                // With only PNG listed, PNG sits at index 0 instead of 1.
                formatAdapter.setSelectedIndex(transparentBackground ? 0 : 1);
                break;
            case "WEBP":
                formatAdapter.setSelectedIndex(2);
                break;
        }

        // Must match the resolution list chosen above
        if (singleEditor && mDeviceLevel > 0) {
            for (int i = 0; i < highResolutionValues.length; ++i) {
                if (resolution == highResolutionValues[i]) {
                    resolutionAdapter.setSelectedIndex(i);
                    break;
                }
            }
        } else {
            for (int i = 0; i < lowResolutionValues.length; ++i) {
                if (resolution == lowResolutionValues[i]) {
                    resolutionAdapter.setSelectedIndex(i);
                    break;
                }
            }
        }

        getWindow().getDecorView().setOnApplyWindowInsetsListener(new NavBarInsetsListener(this));
        // Every style other than DEFAULT turns on the light status bar, paints backgrounds and
        // text with the colors chosen earlier, and selects the second style chip.
        if (!"DEFAULT".equals(mStyleType)) {
            DimensionUtils.setLightStatusBar(this, true);
            root.setBackgroundColor(backgroundColor);
            layoutSetting.setBackgroundColor(backgroundColor);
            formatRecycleView.setBackgroundColor(backgroundColor);
            qualityRecycleView.setBackgroundColor(backgroundColor);
            resolutionRecycleView.setBackgroundColor(backgroundColor);
            styleRecycleView.setBackgroundColor(backgroundColor);
            titleBackIcon.setColorFilter(accentColor);
            titleText.setTextColor(accentColor);
            qualityText.setTextColor(accentColor);
            formatText.setTextColor(accentColor);
            resolutionText.setTextColor(accentColor);
            pathText.setTextColor(accentColor);
            savePathText.setTextColor(accentColor);
            selectPathIcon.setColorFilter(accentColor);
            styleText.setTextColor(accentColor);
            styleAdapter.setSelectedIndex(1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // setResult must run before super.onBackPressed, which by default finishes the activity
        // and delivers this result.
        Intent intent = new Intent();
        intent.putExtra("isChange", settingsChanged);
        intent.putExtra("save_path", savePath);
        intent.putExtra("save_image_format", format);
        intent.putExtra("save_image_quality", quality);
        intent.putExtra("save_image_size", resolution);
        intent.putExtra("key_style_type", mStyleType);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_global_back) {
            onBackPressed();
        } else if (id == R.id.iv_setting_select_path) {
            // Request code 33 ties this launch to the check in onActivityResult; the current style
            // and followSystem are passed to the picker.
            Intent intent = new Intent(this, StorageActivity.class);
            intent.putExtra("key_style_type", mStyleType);
            intent.putExtra("key_follow_system", followSystem);
            startActivityForResult(intent, 33);
        } else if (id == R.id.iv_global_right) {
            // Writes path, format, quality and size to default shared preferences with apply().
            // The style type is not stored, and the toast shows even when preferences are null.
            if (mSharedPreferences != null) {
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                if (null != editor) {
                    editor.putString("save_path", savePath);
                    editor.putString("save_image_format", format);
                    editor.putInt("save_image_quality", quality);
                    editor.putInt("save_image_size", resolution);
                    editor.apply();
                }
            }
            Toast.makeText(getApplication(), getResources().getString(R.string.fenvaro_results_page_save_complete), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes one int under the given key with apply(), which saves in the background; does nothing
     * if preferences were never loaded.
     */
    public static void savePrefInt(EditorSettingActivity instance, String key, int value) {
        if (instance.mSharedPreferences != null) {
            SharedPreferences.Editor editor = instance.mSharedPreferences.edit();
            if (null != editor) {
                editor.putInt(key, value);
                editor.apply();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request 33 with a non-null storagePath changes the path. The
        // new path is shown, stored at once, and marks the settings as changed.
        if (resultCode == RESULT_OK && requestCode == 33) {
            String path = data.getStringExtra("storagePath");
            if (path != null) {
                settingsChanged = true;
                savePath = path;
                savePathText.setText(path);
                if (mSharedPreferences != null) {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    if (null != editor) {
                        editor.putString("save_path", path);
                        editor.apply();
                    }
                }
            }
        }

    }

}
