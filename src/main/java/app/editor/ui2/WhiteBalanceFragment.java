/*
 * Runs the white balance panel, working on the host's image view from getMosaicPanel and on the
 * host's filter data. Auto sets the picker fields of params to -1, builds a white balance filter
 * from them and sends it to the host. The colour picker hands the same params to the image view,
 * shows a crosshair at the view centre and enables drawing. Cancel passes the stored filter items
 * to setEffectList and OK passes them to setFilters; both then call showFragment, hide the
 * crosshair and disable drawing. Teardown before either button runs the cancel steps, and pause
 * and resume keep the crosshair in step with the picker button.
 */
package app.editor.ui2;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.editor.EditorCallback;
import app.editor.FilterData;
import app.editor.ToolController;
import l8.Adjustment;
import i8.FilterResult;
import app.editor.layer.SingleImageView;
import androidx.core.util.Pair;
import com.fenvaro.photos.imagefilters.ImageFilterWBalance;
import videoeditor.trimmer.videoeffects.glitch.R;

import java.util.Collections;
import java.util.List;

public class WhiteBalanceFragment extends Fragment implements View.OnClickListener {

    /**
     * Stays null when the activity is not an EditorCallback, which disables every host-driven
     * action below.
     */
    public EditorCallback host;
    public ImageButton cancelButton, okButton, autoButton, colorPickerButton;

    /**
     * Set by cancel or OK so that onDestroyView skips repeating their cleanup.
     */
    public boolean changed = false;

    public ConstraintLayout root;
    /**
     * The picker passes this same instance to the image view, so the auto button's reset to -1
     * also changes the params the view holds.
     */
    public ImageFilterWBalance.WBalanceParams params = new ImageFilterWBalance.WBalanceParams();

    public EditorCallback.BackgroundColor mode = EditorCallback.BackgroundColor.DEFAULT;
    public int primaryColor = Color.BLACK;
    public int backgroundColor = Color.WHITE;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity instanceof EditorCallback) {
            host = (EditorCallback) activity;
        }

        if (host != null) {
            mode = host.getBackgroundColor();
        }

        // Only the WHITE theme loads alternate colours. Other non-default themes still apply the
        // field defaults in onViewCreated.
        if (mode == EditorCallback.BackgroundColor.WHITE) {
            primaryColor = getResources().getColor(R.color.editor_white_mode_color);
            backgroundColor = getResources().getColor(R.color.editor_white);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.editor_fragment_white_balance, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Teardown without cancel or OK repeats the cancel steps.
        if (!changed && host != null) {
            FilterData filterData = host.getFilterData();
            if (filterData != null) {
                List<Adjustment> effectList = filterData.getFilterItems();
                host.setEffectList(effectList);
            }

            host.showFragment(this);

            ToolController adjustTool = host.getMosaicPanel();
            if (adjustTool != null) {
                // The tool controller is cast to SingleImageView, so any other ToolController
                // throws here.
                SingleImageView gpuView = (SingleImageView) adjustTool;
                gpuView.setShowCrosshair(false);
            }

            host.setDrawingEnabled(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The crosshair is hidden while paused, and onResume shows it again only if the picker is
        // still selected.
        if (host != null) {
            ToolController adjustTool = host.getMosaicPanel();
            if (adjustTool != null) {
                SingleImageView gpuView = (SingleImageView) adjustTool;
                gpuView.setShowCrosshair(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (host != null) {
            ToolController adjustTool = host.getMosaicPanel();
            // colorPickerButton is null until onViewCreated runs, and then the crosshair is left
            // alone.
            if (adjustTool != null && colorPickerButton != null) {
                if (colorPickerButton.isSelected()) {
                    SingleImageView gpuView = (SingleImageView) adjustTool;
                    gpuView.setShowCrosshair(true);
                } else {
                    SingleImageView gpuView = (SingleImageView) adjustTool;
                    gpuView.setShowCrosshair(false);
                }
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        root = view.findViewById(R.id.editor_wb_main);

        cancelButton = view.findViewById(R.id.editor_wbCancel);
        okButton = view.findViewById(R.id.editor_wbOk);
        autoButton = view.findViewById(R.id.editor_wbAuto);
        colorPickerButton = view.findViewById(R.id.editor_wbColorPicker);

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        autoButton.setOnClickListener(this);
        colorPickerButton.setOnClickListener(this);

        // Recolouring is skipped for the DEFAULT theme, so the layout's own colours stay.
        if (mode != EditorCallback.BackgroundColor.DEFAULT) {
            root.setBackgroundColor(backgroundColor);
            cancelButton.setColorFilter(primaryColor);
            okButton.setColorFilter(primaryColor);
            autoButton.setColorFilter(primaryColor);
            colorPickerButton.setColorFilter(primaryColor);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.editor_wbCancel) {
            changed = true;
            if (host != null) {
                FilterData filterData = host.getFilterData();
                if (filterData != null) {
                    List<Adjustment> effectList = filterData.getFilterItems();
                    host.setEffectList(effectList);
                }

                host.showFragment(this);

                ToolController adjustTool = host.getMosaicPanel();
                if (adjustTool != null) {
                    SingleImageView gpuView = (SingleImageView) adjustTool;
                    gpuView.setShowCrosshair(false);
                }

                host.setDrawingEnabled(false);
            }
        } else if (id == R.id.editor_wbOk) {
            changed = true;
            if (host != null) {
                FilterData filterData = host.getFilterData();
                if (filterData != null) {
                    List<Adjustment> effectList = filterData.getFilterItems();
                    host.setFilters(effectList);
                }

                host.showFragment(this);

                ToolController adjustTool = host.getMosaicPanel();
                if (adjustTool != null) {
                    SingleImageView gpuView = (SingleImageView) adjustTool;
                    gpuView.setShowCrosshair(false);
                }

                host.setDrawingEnabled(false);
            }
        } else if (id == R.id.editor_wbAuto) {
            if (host != null && !autoButton.isSelected()) {
                // All five picker fields are set to -1 before the build, dropping any point taken
                // with the picker.
                params.locX = -1;
                params.locY = -1;
                params.whiteR = -1;
                params.whiteG = -1;
                params.whiteB = -1;
                ToolController adjustTool = host.getMosaicPanel();
                if (adjustTool != null) {
                    SingleImageView gpuView = (SingleImageView) adjustTool;
                    gpuView.showCrosshair = false;
                }

                FilterData filterData = host.getFilterData();
                if (filterData != null) {
                    // A single class and params pair is built with false. One result goes to
                    // setOutputListener, several go to setEffects, and an empty list changes
                    // nothing.
                    List<FilterResult> results = filterData.buildFilters(
                            Collections.singletonList(new Pair<>(ImageFilterWBalance.class, params)), false);
                    if (results.size() == 1) {
                        host.setOutputListener(results.get(0));
                    } else if (results.size() > 1) {
                        host.setEffects(results);
                    }
                }

                // Auto disables drawing and swaps the button selection, so a later picker tap
                // starts picking again.
                host.setDrawingEnabled(false);
                autoButton.setSelected(true);
                colorPickerButton.setSelected(false);
                Toast.makeText(getContext(),
                        R.string.fenvaro_auto, Toast.LENGTH_SHORT).show();
            } else if (autoButton.isSelected()) {
                Toast.makeText(getContext(),
                        R.string.editor_wbToastAutoAdjust, Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.editor_wbColorPicker) {
            if (host != null && !colorPickerButton.isSelected()) {
                ToolController adjustTool = host.getMosaicPanel();
                if (adjustTool != null) {
                    int pickValue = getResources().getColor(R.color.editor_color_default_wb_pick);
                    SingleImageView gpuView = (SingleImageView) adjustTool;
                    // The picker colour comes from a resource, and the view receives it together
                    // with the shared params.
                    gpuView.activePointer = pickValue;
                    gpuView.showCrosshair = true;
                    gpuView.wbParams = params;
                    // start picking at the centre of the view
                    gpuView.x = gpuView.getViewWidth() / 2.0F;
                    gpuView.y = gpuView.getViewHeight() / 2.0F;
                    gpuView.forwardUpdate();
                }

                host.setDrawingEnabled(true);
            }
            // The selection changes even when host is null or the picker was already selected, so
            // the buttons always show the picker as active after a tap.
            colorPickerButton.setSelected(true);
            autoButton.setSelected(false);
        }
    }

}
