/*
 * Runs the vignette panel of the photo editor. Seek bar changes go straight to the activity's
 * image view, while values reach the host's beauty-panel listener only on thumb release or reset.
 * onCreate reads the theme from the host. onViewCreated wires the views, restores progress from
 * the arguments and recolours for non-default themes, and then the cancel, OK and reset clicks
 * drive the panel. Bar positions centre on the reset value 100 and are shown as a signed offset
 * from it. Destroying the view before cancel or OK runs follows the cancel path.
 */
package app.editor.ui2;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.editor.EditorCallback;
import app.editor.ValueListener;
import app.editor.layer.SingleImageView;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity.PhotoEditorValueListener;
import videoeditor.trimmer.videoeffects.glitch.R;

public class VignetteFragment extends Fragment implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Stays null when the activity is not an EditorCallback. Then no theme or listener is looked
     * up and every host call is skipped.
     */
    public EditorCallback host;
    public ValueListener valueListener;

    public ConstraintLayout mainLayout;
    public AppCompatSeekBar seekBar;
    public AppCompatImageButton cancelButton, okButton, resetButton;
    public AppCompatTextView valueText, titleText;

    /**
     * Bar value restored from the arguments. Cancel and teardown report this value, not the latest
     * bar position.
     */
    public int progress;
    /**
     * Latest bar position, updated by every change and by reset.
     */
    public int value = 0;
    /**
     * Set when progress is restored and cleared by the next onProgressChanged.
     */
    public boolean restoring = false;
    /**
     * Set by cancel or OK so that onDestroyView does not repeat their host calls.
     */
    public boolean finished = false;
    public EditorCallback.BackgroundColor theme = EditorCallback.BackgroundColor.DEFAULT;
    public int primaryColor = Color.BLACK;
    public int backgroundColor = Color.WHITE;
    public int thumbColor = Color.BLACK;
    public int progressColor = Color.BLACK;

    public VignetteFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity instanceof EditorCallback) {
            host = (EditorCallback) activity;
        }

        if (host != null) {
            theme = host.getBackgroundColor();
        }

        // Only the WHITE theme loads alternate colours. Any other non-default theme keeps the
        // field defaults, but onViewCreated still applies them.
        if (theme == EditorCallback.BackgroundColor.WHITE) {
            primaryColor = getResources().getColor(R.color.editor_white_mode_color);
            backgroundColor = getResources().getColor(R.color.editor_white);

            thumbColor = getResources().getColor(R.color.editor_white_mode_seekbar_thumb_color);
            progressColor = getResources().getColor(R.color.editor_white_mode_seekbar_bg_color);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.editor_fragment_vignette, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Teardown without cancel or OK repeats the cancel steps: it calls showFragment and
        // reports the restored progress with false.
        if (!finished && host != null) {
            host.showFragment(this);

            if (valueListener != null) {
                valueListener.onValueChanged(progress, false);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        seekBar = view.findViewById(R.id.editor_vignette_seek_bar);
        cancelButton = view.findViewById(R.id.editor_vignetteCancel);
        okButton = view.findViewById(R.id.editor_vignetteOk);
        resetButton = view.findViewById(R.id.editor_vignette_reset);
        valueText = view.findViewById(R.id.editor_vignette_value);
        mainLayout = view.findViewById(R.id.editor_vignette_main);
        titleText = view.findViewById(R.id.editor_vignette_title);

        seekBar.setOnSeekBarChangeListener(this);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);

        if (host != null) {
            valueListener = host.getBeautyPanel();
        }

        if (valueListener != null) {
            // Assumes the beauty panel is a PhotoEditorValueListener. The activity's cropTool has
            // its showVignette flag turned on and is refreshed with forwardUpdate.
            SingleImageView gpuView =
                    ((PhotoEditorValueListener) valueListener).activity.cropTool;
            if (gpuView != null) {
                gpuView.showVignette = true;
                gpuView.forwardUpdate();
            }
        }

        // When arguments are set, the bar is restored from its "vignetteProgress" entry. Without that key,
        // progress stays 0.
        if (getArguments() != null) {
            progress = getArguments().getInt("vignetteProgress");
            restoring = true;
            // setProgress fires onProgressChanged when the value differs from the bar's current
            // one, which clears restoring and pushes the value to the image view.
            seekBar.setProgress(progress);
            updateValueText(progress);
        }

        // A bar already at the reset position 100 has nothing to reset.
        if (progress == 100) {
            resetButton.setEnabled(false);
        } else {
            resetButton.setEnabled(true);
        }

        // Recolouring is skipped for the DEFAULT theme, so the layout's own colours stay.
        if (theme != EditorCallback.BackgroundColor.DEFAULT) {
            mainLayout.setBackgroundColor(backgroundColor);
            resetButton.setColorFilter(primaryColor);
            valueText.setTextColor(primaryColor);
            cancelButton.setColorFilter(primaryColor);
            okButton.setColorFilter(primaryColor);
            titleText.setTextColor(primaryColor);

            SeekBar bar = seekBar;
            Drawable thumb = bar.getThumb();
            if (thumb != null) thumb.setColorFilter(thumbColor, PorterDuff.Mode.SRC_ATOP);
            Drawable bg = bar.getProgressDrawable();
            if (bg != null) bg.setColorFilter(progressColor, PorterDuff.Mode.SRC_ATOP);
        }

    }

    /**
     * Shows the bar position as a signed offset from 100; both branches equal progress minus 100.
     * For example, 30 shows -70, 100 shows 0 and 150 shows 50.
     */
    public final void updateValueText(int progress) {
        int displayValue;
        if (progress <= 100) {
            displayValue = -(100 - progress);
        } else {
            displayValue = progress - 100;
        }
        valueText.setText("" + displayValue);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.editor_vignetteCancel) {
            // Cancel reports the restored progress, not the current bar value, with false.
            finished = true;
            if (host != null) {
                host.showFragment(this);

                if (valueListener != null) {
                    valueListener.onValueChanged(progress, false);
                }
            }
        } else if (id == R.id.editor_vignetteOk) {
            // OK sends no value itself. Values were already passed on by thumb release or reset,
            // and here the image view is redrawn with the vignette still on.
            finished = true;
            if (host != null) {
                host.showFragment(this);

                if (valueListener != null) {
                    SingleImageView gpuView =
                            ((PhotoEditorValueListener) valueListener).activity.cropTool;
                    if (gpuView != null) {
                        gpuView.showVignette = true;
                        gpuView.forwardUpdate();
                    }
                }
            }
        } else if (id == R.id.editor_vignette_reset) {
            // Reset moves the bar to 100, which fires onProgressChanged if the bar was elsewhere.
            // Since no touch release follows, the listener is then told directly with true.
            value = 100;
            resetButton.setEnabled(false);
            seekBar.setProgress(value);
            updateValueText(value);
            if (valueListener != null) {
                valueListener.onValueChanged(value, true);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The parameter shadows the progress field, so the restored progress is left untouched
        // here.
        value = progress;
        if (restoring) {
            restoring = false;
        }

        if (valueListener != null) {
            SingleImageView gpuView =
                    ((PhotoEditorValueListener) valueListener).activity.cropTool;
            if (gpuView != null) {
                // Every change, including drag steps and programmatic setProgress, reaches the
                // image view at once. The listener hears only on release.
                gpuView.setVignetteProgress(progress);
            }
        }
        updateValueText(progress);


        if (value == 100) {
            resetButton.setEnabled(false);
        } else {
            resetButton.setEnabled(true);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (valueListener != null) {
            // Thumb release passes the final bar value to the listener with true.
            valueListener.onValueChanged(seekBar.getProgress(), true);
        }
    }
}
