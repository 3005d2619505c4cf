/*
 * Runs the crop screen of the photo editor. It reads the current crop parameter from the host
 * activity's crop state, lets the user straighten the image by an angle, mirror it, pick an
 * aspect-ratio preset and stretch it along x and y, and pushes each change to the crop controller
 * view and the image layer as it happens. Every handler edits one CropFilter.Parameter that the
 * controller view also holds by reference, then sends it on again. Call order matters: onCreate
 * obtains the parameter, onViewCreated takes a snapshot of its angle, stretch and flip and builds
 * the ratio list, and the click and progress handlers change it. Confirm copies the final rects
 * into the parameter and hands a render request to the image layer, while Cancel, or leaving the
 * screen without either button, writes the snapshot back.
 */
package app.editor.ui2;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.TextProgressView;
import com.fenvaro.photos.imagefilters.CropFilter;
import com.fenvaro.photos.imageprocs.CropRatio;
import com.fenvaro.photos.imageprocs.ProcessType;

import l8.Adjustment;
import app.editor.CropCallback;
import app.editor.CropState;
import app.editor.EditorCallback;
import app.editor.layer.SingleImageView;
import model.RatioItem;
import i8.BitmapProvider;
import i8.FilterResult;
import app.editor.base.LayerContext;
import n8.RenderRequest;
import transform.FlipMode;
import transform.Rotation;
import androidx.core.util.Pair;
import videoeditor.trimmer.videoeffects.glitch.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as click listener for every button and as progress listener for the angle seek bar only;
 * the two stretch bars get their own listener objects in onViewCreated.
 */
public class CropFragment extends Fragment implements View.OnClickListener, TextProgressView.OnSeekBarProgressClickListener {
    /**
     * Set to 0 in the static block; that is the position of Free in both ratio arrays, so the list
     * starts with the free ratio selected.
     */
    public static final int DEFAULT_INDEX;
    public AppCompatTextView allResetText;
    public ConstraintLayout cropMainLayout;
    /**
     * Shared by reference with the controller view and image layer; after onCreate it is never
     * null, which is why later handlers use it without checks.
     */
    public CropFilter.Parameter cropParameter;
    public TextProgressView cropSeekBar;
    public TextView cropSeekValue;
    public EditorCallback cropCallback;
    public LinearLayout allResetLayout;
    public LinearLayout cropTopLayout;
    public ImageButton cropResetButton;
    public com.fenvaro.photos.imageprocs.crop.CropRatio currentRatio;
    public EditorCallback.BackgroundColor editorTheme;
    public FlipMode originalMirror;
    public int ratioIndex;
    public RatioAdapter ratioAdapter;
    public List<RatioItem> ratioItems;
    public RecyclerView ratioRecycler;
    public LinearLayout stretchContainer;
    public AppCompatTextView yStretchLabel;
    public AppCompatTextView xStretchLabel;
    public ImageButton cropCancelButton;
    public ImageButton cropOkButton;
    public ImageButton straightButton;
    public ImageButton mirrorVButton;
    public ImageButton mirrorHButton;
    public ImageButton presetButton;
    public ImageButton allResetButton;
    public ImageButton stretchButton;
    public LinearLayout stretchLayout;
    public TextProgressView xStretchSeekBar;
    public TextProgressView yStretchSeekBar;
    public int backgroundColor;
    public AppCompatImageButton yStretchResetButton;
    public AppCompatImageButton xStretchResetButton;
    public int foregroundColor;
    /**
     * Angle captured in onViewCreated; Cancel and onDestroyView write it back into the parameter.
     */
    public float savedProgress;
    /**
     * Set by both Cancel and Confirm, so onDestroyView restores the snapshot only when the view
     * goes away without either button being pressed.
     */
    public boolean cropCancelled;
    public RectF previewRect;
    /**
     * Filled from the controller view in onViewCreated by getCropBounds.
     */
    public RectF cropBounds;

    /**
     * These two, with savedProgress and originalMirror, form the snapshot that Cancel and
     * onDestroyView restore.
     */
    public int savedXStretch;
    public int savedYStretch;
    /**
     * Reapplied to the controller on Cancel and on destroy, but only when it is non-null.
     */
    public com.fenvaro.photos.imageprocs.crop.CropRatio savedRatio;
    public int xStretchValue;
    public int yStretchValue;
    /**
     * Angle as last shown on the seek bar; re-read from the parameter in onCreate's fallback,
     * onViewCreated, onResume and onStopTrackingTouch, and zeroed by the all-reset button.
     */
    public float seekProgress;

    /**
     * Values that supply each list position's normal and selected icons in onBindViewHolder.
     */
    public final CropRatio[] ratioModes;
    /**
     * Preset applied to the controller when the item at the same position is tapped; it must be at
     * least as long as ratioModes, because the list-building loop indexes it with ratioModes'
     * length.
     */
    public final com.fenvaro.photos.imageprocs.crop.CropRatio[] ratioCropModes;

    public CropFragment() {
        this.seekProgress = 0.0f;
        this.savedProgress = 0.0f;
        this.cropCancelled = false;
        this.previewRect = new RectF();
        this.cropBounds = new RectF();
        // Must be assigned before the ratioCropModes array below is built, because that array's
        // first element reads it; at that point it is Free, so position 0 applies the free ratio.
        this.currentRatio = com.fenvaro.photos.imageprocs.crop.CropRatio.Free;
        this.ratioIndex = DEFAULT_INDEX;
        this.editorTheme = EditorCallback.BackgroundColor.DEFAULT;
        // -16777216 is 0xFF000000, opaque black, used for icons and text; -1 is 0xFFFFFFFF, opaque
        // white, used for panel backgrounds. onCreate replaces both for the WHITE theme.
        this.foregroundColor = -16777216;
        this.backgroundColor = -1;
        this.ratioItems = new ArrayList();
        this.ratioModes = new CropRatio[]{
                CropRatio.Free,
                CropRatio.Origin,
                CropRatio.OneToOne,
                CropRatio.OneToTwo,
                CropRatio.TwoToOne,
                CropRatio.TwoToThree,
                CropRatio.ThreeToTwo,
                CropRatio.ThreeToFour,
                CropRatio.FourToThree,
                CropRatio.NineToSixteen,
                CropRatio.SixteenToNine
        };

        this.ratioCropModes = new com.fenvaro.photos.imageprocs.crop.CropRatio[]{
                currentRatio,
                com.fenvaro.photos.imageprocs.crop.CropRatio.Origin,
                com.fenvaro.photos.imageprocs.crop.CropRatio.Ratio11,
                com.fenvaro.photos.imageprocs.crop.CropRatio.Ratio12,
                com.fenvaro.photos.imageprocs.crop.CropRatio.Ratio21,
                com.fenvaro.photos.imageprocs.crop.CropRatio.Ratio23,
                com.fenvaro.photos.imageprocs.crop.CropRatio.Ratio32,
                com.fenvaro.photos.imageprocs.crop.CropRatio.Ratio34,
                com.fenvaro.photos.imageprocs.crop.CropRatio.Ratio43,
                com.fenvaro.photos.imageprocs.crop.CropRatio.Ratio916,
                com.fenvaro.photos.imageprocs.crop.CropRatio.Ratio169
        };
    }

    static {
        DEFAULT_INDEX = 0;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        context.getResources().getDimensionPixelSize(R.dimen.editor_heightActionBar);
    }

    @Override
    public void onStopTrackingTouch(TextProgressView seekBar, int progress) {
        // Turns history back on after onStartTrackingTouch switched it off, then syncs
        // seekProgress with the angle that onProgressChanged wrote during the drag.
        EditorCallback cropCallback = this.cropCallback;
        if (cropCallback != null) {
            cropCallback.setHistoryEnabled(true);
        }
        CropFilter.Parameter cropParameter = this.cropParameter;
        if (cropParameter != null) {
            this.seekProgress = cropParameter.angle;
        }
    }

    @Override
    public void onStartTrackingTouch(TextProgressView seekBar, int progress) {
        // History stays off while the finger is down, so the many angle updates sent by
        // onProgressChanged during one drag all happen with it disabled.
        EditorCallback cropCallback = this.cropCallback;
        if (cropCallback != null) {
            cropCallback.setHistoryEnabled(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the activity does not implement EditorCallback, cropCallback stays null, every
        // handler guarded on it does nothing, and the parameter falls back to a fresh default
        // below.
        FragmentActivity activity = getActivity();
        if (activity instanceof EditorCallback)
            this.cropCallback = (EditorCallback) activity;

        EditorCallback cropCallback = this.cropCallback;
        if (cropCallback != null) {
            CropState state = cropCallback.getCropState();
            if (state != null) {
                this.cropParameter = state.getCurrentParameter();
            }
        }
        // This fallback makes the parameter non-null for the rest of the fragment's life;
        // seekProgress is taken from it here only in this case, the other path picks it up in
        // onViewCreated.
        if (this.cropParameter == null) {
            this.cropParameter = new CropFilter.Parameter();
            this.seekProgress = this.cropParameter.angle;
        }
        EditorCallback cropCallback2 = this.cropCallback;
        if (cropCallback2 != null) {
            this.editorTheme = cropCallback2.getBackgroundColor();
        }
        // Only WHITE changes the colors here; onViewCreated recolors for any non-DEFAULT theme, so
        // another theme would be painted with the black and white defaults.
        if (this.editorTheme == EditorCallback.BackgroundColor.WHITE) {
            this.foregroundColor = getResources().getColor(R.color.editor_white_mode_color);
            this.backgroundColor = getResources().getColor(R.color.editor_white);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.editor_fragment_crop, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs on every teardown, whatever the route: cropping is switched off on the controller
        // and the controller view is hidden.
        EditorCallback cropCallback = this.cropCallback;
        if (cropCallback != null) {
            CropState cropState = cropCallback.getCropState();
            if (cropState != null) {
                // Casts the crop state to CropControllerView, as every handler in this class does;
                // another CropState implementation would throw ClassCastException here.
                CropControllerView cropCovEditor = (CropControllerView) cropState;
                cropCovEditor.cropEnabled = false;
                CropCallback cropCallback2 = cropCovEditor.callback;
                if (cropCallback2 != null) {
                    SingleImageView singleImageView = (SingleImageView) cropCallback2;
                }
                cropCovEditor.setVisibility(View.GONE);
            }
        }
        // Same restore as the Cancel branch of onClick, except that here the saved ratio is
        // applied and the view refreshed before setParameter hands it the restored parameter.
        if (!this.cropCancelled) {
            EditorCallback cropCallback3 = this.cropCallback;
            if (cropCallback3 != null) {
                CropFilter.Parameter parameter = this.cropParameter;
                if (parameter != null) {
                    parameter.flipMode = this.originalMirror;
                    parameter.angle = this.savedProgress;
                    parameter.xStretch = this.savedXStretch;
                    parameter.yStretch = this.savedYStretch;
                    CropState state = cropCallback3.getCropState();
                    if (state != null) {
                        com.fenvaro.photos.imageprocs.crop.CropRatio ratio = this.savedRatio;
                        if (ratio != null)
                            ((CropControllerView) state).applyCropRatio(ratio);

                        this.cropBounds.width();
                        CropControllerView cropCovEditor2 = (CropControllerView) state;
                        cropCovEditor2.refresh();
                        cropCovEditor2.setParameter(this.cropParameter);
                        state.setCropState(false);
                    }
                }
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs the angle label in case the parameter changed while paused; the int cast
        // truncates toward zero, so an angle of 12.7 shows as "12".
        TextView textView = this.cropSeekValue;
        if (textView != null) {
            CropFilter.Parameter parameter = this.cropParameter;
            if (parameter != null) {
                this.seekProgress = parameter.angle;
                textView.setText(String.valueOf((int) this.seekProgress));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Each of these ids must exist in the inflated layout, because the listener setup below
        // dereferences every result without a null check.
        this.cropCancelButton = (ImageButton) view.findViewById(R.id.editor_cropCancel);
        this.cropOkButton = (ImageButton) view.findViewById(R.id.editor_cropOk);
        this.straightButton = (ImageButton) view.findViewById(R.id.editor_cropStraight);
        this.mirrorVButton = (ImageButton) view.findViewById(R.id.editor_cropMirrorV);
        this.mirrorHButton = (ImageButton) view.findViewById(R.id.editor_cropMirrorH);
        this.presetButton = (ImageButton) view.findViewById(R.id.editor_cropPreset);
        this.allResetButton = (ImageButton) view.findViewById(R.id.editor_cropAllReset);
        this.stretchButton = (ImageButton) view.findViewById(R.id.editor_cropStretch);
        this.stretchLayout = (LinearLayout) view.findViewById(R.id.editor_llStretch);
        this.yStretchResetButton = (AppCompatImageButton) view.findViewById(R.id.editor_yStretchReset);
        this.xStretchResetButton = (AppCompatImageButton) view.findViewById(R.id.editor_xStretchReset);
        this.allResetLayout = (LinearLayout) view.findViewById(R.id.ll_cropAllReset);
        this.allResetText = (AppCompatTextView) view.findViewById(R.id.editor_all_reset_text);
        this.cropMainLayout = (ConstraintLayout) view.findViewById(R.id.editor_crop_main);
        this.stretchContainer = (LinearLayout) view.findViewById(R.id.ll_stretch);
        this.xStretchSeekBar = (TextProgressView) view.findViewById(R.id.editor_xStretch_progress);
        this.yStretchSeekBar = (TextProgressView) view.findViewById(R.id.editor_yStretch_progress);
        this.xStretchLabel = (AppCompatTextView) view.findViewById(R.id.editor_xStretchValue);
        this.yStretchLabel = (AppCompatTextView) view.findViewById(R.id.editor_yStretchValue);
        this.cropSeekBar = (TextProgressView) view.findViewById(R.id.editor_cropSeekBar);
        this.cropTopLayout = (LinearLayout) view.findViewById(R.id.editor_cropTop);
        this.cropResetButton = (ImageButton) view.findViewById(R.id.editor_cropReset);
        this.cropSeekValue = (TextView) view.findViewById(R.id.editor_cropSeekValue);
        this.ratioRecycler = (RecyclerView) view.findViewById(R.id.editor_crop_recycler);
        this.cropCancelButton.setOnClickListener(this);
        this.cropOkButton.setOnClickListener(this);
        this.straightButton.setOnClickListener(this);
        this.mirrorVButton.setOnClickListener(this);
        this.mirrorHButton.setOnClickListener(this);
        this.presetButton.setOnClickListener(this);
        this.allResetButton.setOnClickListener(this);
        this.stretchButton.setOnClickListener(this);
        this.xStretchResetButton.setOnClickListener(this);
        this.yStretchResetButton.setOnClickListener(this);
        this.allResetLayout.setOnClickListener(this);
        // The angle bar reports to this fragment's onProgressChanged, onStartTrackingTouch and
        // onStopTrackingTouch.
        this.cropSeekBar.setSeekBarProgressClickListener(this);
        this.cropResetButton.setOnClickListener(this);
        CropFilter.Parameter parameter = this.cropParameter;
        // The angle reset button is enabled only when there is a non-zero angle to undo.
        if (parameter == null || parameter.angle == 0.0f) {
            this.cropResetButton.setEnabled(false);
        } else {
            this.cropResetButton.setEnabled(true);
        }
        EditorCallback cropCallback = this.cropCallback;
        if (cropCallback != null) {
            CropState state = cropCallback.getCropState();
            if (state != null) {
                CropControllerView cropCovEditor = (CropControllerView) state;
                // Turns cropping on in the controller and copies its current crop bounds into
                // cropBounds.
                cropCovEditor.setCropEnabled(true);
                cropCovEditor.getCropBounds(this.cropBounds);
            }
        }
        // Snapshot taken before any edit on this screen; Cancel and onDestroyView write these
        // values back into the parameter.
        CropFilter.Parameter cropParameter2 = this.cropParameter;
        if (cropParameter2 != null) {
            this.seekProgress = cropParameter2.angle;
            this.savedXStretch = cropParameter2.xStretch;
            this.savedYStretch = cropParameter2.yStretch;
            this.savedProgress = this.seekProgress;
            this.originalMirror = cropParameter2.flipMode;
        }
        // Angle range is 0 to 45; a stored fractional angle is truncated when shown, for example
        // 30.9 puts the thumb and label at 30.
        this.cropSeekBar.setMax(45);
        this.cropSeekBar.setProgress((int) this.seekProgress);
        cropSeekValue.setText(String.valueOf((int) this.seekProgress));
        // The list is a field created in the constructor, so it survives view recreation; clearing
        // it keeps a second onViewCreated from doubling the entries.
        this.ratioItems.clear();
        int i = 0;
        // Pairs the two arrays by position, for example position 2 gets the OneToOne icons and
        // applies Ratio11 when tapped.
        while (true) {
            CropRatio[] ratioArr = this.ratioModes;
            if (i >= ratioArr.length) {
                break;
            }
            RatioItem item = new RatioItem();
            item.ratio = ratioArr[i];
            item.preset = this.ratioCropModes[i];
            this.ratioItems.add(item);
            i++;
        }
        getContext();
        // Orientation 0 is RecyclerView.HORIZONTAL and the layout is not reversed, so presets
        // scroll left to right.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), 0, false);
        this.ratioRecycler.setLayoutManager(layoutManager);
        // The adapter keeps the same list reference that was just filled.
        RatioAdapter ratioAdapter = new RatioAdapter(getContext(), this.ratioItems);
        this.ratioAdapter = ratioAdapter;
        this.ratioRecycler.setAdapter(ratioAdapter);
        CropFilter.Parameter parameter2 = this.cropParameter;
        if (parameter2 != null) {
            this.xStretchValue = parameter2.xStretch;
            this.yStretchValue = parameter2.yStretch;
        }
        // Both stretch bars run from 0 to 50 and start at the parameter's current stretch values.
        this.xStretchSeekBar.setMax(50);
        this.xStretchSeekBar.setProgress(this.xStretchValue);
        this.yStretchSeekBar.setMax(50);
        this.yStretchSeekBar.setProgress(this.yStretchValue);
        AppCompatTextViewUtils.appendText(new StringBuilder(), this.xStretchValue, "", this.xStretchLabel);
        AppCompatTextViewUtils.appendText(new StringBuilder(), this.yStretchValue, "", this.yStretchLabel);
        // Each stretch reset button is enabled only when its axis has a non-zero stretch.
        if (this.xStretchValue == 0) {
            this.xStretchResetButton.setEnabled(false);
        } else {
            this.xStretchResetButton.setEnabled(true);
        }
        if (this.yStretchValue == 0) {
            this.yStretchResetButton.setEnabled(false);
        } else {
            this.yStretchResetButton.setEnabled(true);
        }
        // Each stretch bar gets its own listener object constructed with this fragment, separate
        // from the angle bar's listener.
        this.xStretchSeekBar.setSeekBarProgressClickListener(new SliderValueListener(this));
        this.yStretchSeekBar.setSeekBarProgressClickListener(new SecondSliderValueListener(this));
        // Turns currentRatio into the list position shown as selected; with the Free value set in
        // the constructor the result is 0, and a value with no case leaves ratioIndex unchanged.
        com.fenvaro.photos.imageprocs.crop.CropRatio cropPreset = this.currentRatio;
        if (cropPreset != null) {
            switch (cropPreset) {
                case Free:
                    this.ratioIndex = 0;
                    break;
                case Origin:
                    this.ratioIndex = 1;
                    break;
                case Ratio11:
                    this.ratioIndex = 2;
                    break;
                case Ratio12:
                    this.ratioIndex = 3;
                    break;
                case Ratio21:
                    this.ratioIndex = 4;
                    break;
                case Ratio23:
                    this.ratioIndex = 5;
                    break;
                case Ratio32:
                    this.ratioIndex = 6;
                    break;
                case Ratio34:
                    this.ratioIndex = 7;
                    break;
                case Ratio43:
                    this.ratioIndex = 8;
                    break;
                case Ratio916:
                    this.ratioIndex = 10;
                    break;
                case Ratio169:
                    this.ratioIndex = 9;
                    break;
            }
            // Sets the selection before the full rebind so onBindViewHolder draws the selected
            // icon at that position.
            RatioAdapter ratioAdapter2 = this.ratioAdapter;
            ratioAdapter2.selectedIndex = this.ratioIndex;
            // notify the adapter's observers that the whole list changed
            ratioAdapter2.notifyDataSetChanged();
        }
        // Any non-DEFAULT theme recolors every control with the colors chosen in onCreate; the
        // light gray becomes the track color of all three seek bars.
        if (this.editorTheme != EditorCallback.BackgroundColor.DEFAULT) {
            int gray = getResources().getColor(R.color.editor_black_ten);
            this.cropCancelButton.setColorFilter(this.foregroundColor);
            this.cropOkButton.setColorFilter(this.foregroundColor);
            this.cropTopLayout.setBackgroundColor(this.backgroundColor);
            this.cropResetButton.setColorFilter(this.foregroundColor);
            this.straightButton.setColorFilter(this.foregroundColor);
            this.mirrorVButton.setColorFilter(this.foregroundColor);
            this.mirrorHButton.setColorFilter(this.foregroundColor);
            this.presetButton.setColorFilter(this.foregroundColor);
            this.allResetButton.setColorFilter(this.foregroundColor);
            this.stretchButton.setColorFilter(this.foregroundColor);
            this.xStretchResetButton.setColorFilter(this.foregroundColor);
            this.yStretchResetButton.setColorFilter(this.foregroundColor);
            this.allResetText.setTextColor(this.foregroundColor);
            this.yStretchLabel.setTextColor(this.foregroundColor);
            this.xStretchLabel.setTextColor(this.foregroundColor);
            this.cropMainLayout.setBackgroundColor(this.backgroundColor);
            this.stretchLayout.setBackgroundColor(this.backgroundColor);
            this.stretchContainer.setBackgroundColor(this.backgroundColor);
            this.xStretchSeekBar.setProgressColor(getResources().getColor(R.color.editor_theme_color));
            this.xStretchSeekBar.setBgColor(gray);
            this.yStretchSeekBar.setProgressColor(getResources().getColor(R.color.editor_theme_color));
            this.yStretchSeekBar.setBgColor(gray);
            this.cropSeekBar.setProgressColor(getResources().getColor(R.color.editor_theme_color));
            this.cropSeekBar.setBgColor(gray);
            this.cropSeekBar.setThumbColor(getResources().getColor(R.color.editor_theme_color));
            this.cropSeekValue.setTextColor(this.foregroundColor);
        }
    }

    @Override
    public void onProgressChanged(TextProgressView seekBar, int progress) {
        // Each step writes the new angle into the shared parameter, then passes the parameter to
        // the image layer and the controller; nothing happens without a callback and crop state.
        EditorCallback cropCallback = this.cropCallback;
        if (cropCallback != null) {
            CropState cropState = cropCallback.getCropState();
            if (cropState != null) {
                this.cropParameter.angle = (float) progress;
                CropControllerView cropCovEditor = (CropControllerView) cropState;
                CropCallback cropCallback2 = cropCovEditor.callback;
                if (cropCallback2 != null) {
                    ((SingleImageView) cropCallback2).setFilterState(this.cropParameter);
                    cropCovEditor.parameter = this.cropParameter;
                }
                // The reset button follows the angle, for example dragging back to 0 disables it.
                this.cropResetButton.setEnabled(progress != 0);
                this.cropSeekValue.setText(String.valueOf(progress));
            }
        }
    }

    /**
     * Inner class, not static, because it reads the fragment's theme and adapter.
     */
    public class RatioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView iconView;

        public RatioViewHolder(View view) {
            super(view);
            this.iconView = (ImageView) view.findViewById(R.id.editor_ratio_icon);
            this.iconView.setOnClickListener(this);
            if (CropFragment.this.editorTheme != EditorCallback.BackgroundColor.DEFAULT) {
                this.iconView.setBackgroundResource(R.drawable.editor_radio_ripple_bg_white);
            }
        }

        @Override
        public void onClick(View view) {
            // -1 is RecyclerView.NO_POSITION, returned when the holder is not bound to an item,
            // for example while it is being removed; such clicks are ignored.
            int adapterPosItion = getAdapterPosition();
            if (adapterPosItion != -1) {
                RatioAdapter adapter = CropFragment.this.ratioAdapter;
                if (adapter != null) {
                    // Reads the preset paired with the tapped position and moves the selection
                    // there before any refresh.
                    com.fenvaro.photos.imageprocs.crop.CropRatio item = adapter.items.get(adapterPosItion).preset;
                    adapter.selectedIndex = adapterPosItion;
                    EditorCallback cropCallback = CropFragment.this.cropCallback;
                    if (cropCallback != null) {
                        CropState cropState = cropCallback.getCropState();
                        if (cropState != null) {
                            CropControllerView cropCovEditor = (CropControllerView) cropState;
                            // Applies the preset to the controller, then hands it the shared
                            // parameter again.
                            cropCovEditor.applyCropRatio(item);
                            cropCovEditor.setParameter(CropFragment.this.cropParameter);
                        }
                    }
                    // refresh the newly and the previously selected items
                    adapter.notifyItemChanged(adapter.selectedIndex);
                    // previousSelected still holds the old index here, because onBindViewHolder
                    // updates it only when the selected item is rebound, which RecyclerView does
                    // on a later layout pass; for example, moving from 2 to 5 refreshes 5 and then
                    // 2.
                    adapter.notifyItemChanged(adapter.previousSelected);
                }
            }
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden panel takes no layout space.
     */
    public final void setViewVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * selectedIndex -1 means no item is selected; previousSelected records the last selected
     * position that was bound, so a click can refresh it.
     */
    public class RatioAdapter extends RecyclerView.Adapter {

        public int selectedIndex = -1;

        public int previousSelected = -1;

        public final LayoutInflater inflater;

        public List<RatioItem> items;

        public RatioAdapter(Context context, List<RatioItem> list) {
            this.inflater = LayoutInflater.from(context);
            this.items = list;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            RatioViewHolder viewHolder = (RatioViewHolder) holder;
            CropRatio ratio = this.items.get(i).ratio;
            if (this.selectedIndex == i) {
                previousSelected = selectedIndex;
                viewHolder.iconView.setImageResource(ratio.resSelectIconId);

            } else {
                viewHolder.iconView.setImageResource(ratio.resIconId);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new RatioViewHolder(inflater.inflate(R.layout.editor_ratio_list_item, viewGroup, false));
        }

        @Override
        public int getItemCount() {
            List<RatioItem> list = this.items;
            // An empty or null list shows no items.
            if (list != null) {
                return list.size();
            }
            return 0;
        }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        boolean resetEnabled = true;
        if (id == R.id.editor_cropCancel) {
            // Setting the flag stops onDestroyView from restoring a second time; the snapshot from
            // onViewCreated is then written back into the parameter.
            this.cropCancelled = true;
            EditorCallback cropCallback = this.cropCallback;
            if (cropCallback != null) {
                CropFilter.Parameter parameter = this.cropParameter;
                if (parameter != null) {
                    parameter.flipMode = this.originalMirror;
                    parameter.angle = this.savedProgress;
                    parameter.xStretch = this.savedXStretch;
                    parameter.yStretch = this.savedYStretch;
                    CropState cropState = cropCallback.getCropState();
                    if (cropState != null) {
                        CropFilter.Parameter parameter2 = this.cropParameter;
                        CropControllerView cropCovEditor = (CropControllerView) cropState;
                        // The restored parameter goes to the controller first, then the saved
                        // ratio, if any, and a refresh.
                        cropCovEditor.setParameter(parameter2);
                        com.fenvaro.photos.imageprocs.crop.CropRatio cropPreset = this.savedRatio;
                        if (cropPreset != null) {
                            cropCovEditor.applyCropRatio(cropPreset);
                        }
                        this.cropBounds.width();
                        cropCovEditor.refresh();
                        cropState.setCropState(false);
                    }
                    // Hands this fragment back to the host's showFragment once the restore is
                    // done.
                    cropCallback.showFragment(this);
                }
            }
        } else if (id == R.id.editor_cropOk) {
            // Confirm also sets the flag, so onDestroyView does not undo the confirmed edit.
            this.cropCancelled = true;
            EditorCallback cropCallback2 = this.cropCallback;
            if (cropCallback2 != null) {
                CropState cropState2 = cropCallback2.getCropState();
                if (cropState2 != null) {
                    CropFilter.Parameter parameter3 = this.cropParameter;
                    CropControllerView cropCovEditor2 = (CropControllerView) cropState2;
                    // Copies the controller's image rect and crop window rect into the parameter
                    // so the crop filter receives the final geometry.
                    RectF rectF = cropCovEditor2.imageRect;
                    RectF rectF2 = cropCovEditor2.cropWindow.rect;
                    parameter3.imageRect.set(rectF);
                    parameter3.cropRect.set(rectF2);
                    CropCallback cropCallback3 = cropCovEditor2.callback;
                    if (cropCallback3 != null) {
                        ((SingleImageView) cropCallback3).setFilterState(this.cropParameter);
                    }
                    cropCovEditor2.parameter = this.cropParameter;

                    // Builds a crop filter render request from a new Parameter constructed from
                    // the current one; the list passed holds one pair, and get(0) takes its
                    // result.
                    RenderRequest taskCrop = cropCallback2.getFilterData()
                            .buildFilters(Collections.singletonList(new Pair<>(CropFilter.class,
                                    new CropFilter.Parameter(this.cropParameter))), false).get(0);
                    if (cropCovEditor2.callback != null) {
                        // Stores the confirmed crop window in the controller's saved crop rect
                        // when it has one.
                        RectF rectF3 = cropCovEditor2.savedCropRect;
                        if (rectF3 != null)
                            rectF3.set(cropCovEditor2.cropWindow.rect);
                        CropCallback cropCallback4 = cropCovEditor2.callback;
                        RectF rectF4 = cropCovEditor2.imageRect;
                        RectF rectF5 = cropCovEditor2.cropWindow.rect;

                        SingleImageView singleImageView = ((SingleImageView) cropCallback4);
                        LayerContext layerContext = singleImageView.parent;
                        if (layerContext != null) {
                            BitmapProvider provider = layerContext.provider;
                            if (provider != null) {
                                singleImageView.fitting = true;
                                // map the crop rect from view coordinates into the layer's bounds
                                Matrix matrix = new Matrix();
                                // Scales view coordinates to the layer's bounds; for example a
                                // 1000x800 view over a 500x400 image rect gives f and f2 of 2, so
                                // a crop rect of (100, 50, 300, 250) maps to (200, 100, 600, 500).
                                float f = singleImageView.viewBounds.width() / rectF4.width();
                                float f2 = singleImageView.viewBounds.height() / rectF4.height();
                                matrix.postScale(f, f2);
                                matrix.mapRect(singleImageView.imageBounds, rectF5);

                                singleImageView.mappedRect.set(singleImageView.imageBounds);
                                // The layer's provider gets the view bounds and the mapped image
                                // bounds, and the layer keeps the render request and both scale
                                // factors.
                                provider.updateBounds(singleImageView.viewBounds, singleImageView.imageBounds, true);
                                singleImageView.imageTask = taskCrop;
                                singleImageView.scaleFactor = f;
                                singleImageView.scaleBase = f2;
                            }
                        }

                    }
                    cropState2.setCropState(false);
                }
                cropCallback2.showFragment(this);
            }
        } else if (id == R.id.editor_cropStraight) {
            // The straighten, preset and stretch panels are exclusive: opening one closes the
            // other two, and tapping the open one's button closes it.
            if (this.presetButton.isSelected()) {
                this.presetButton.setSelected(false);
                setViewVisible(this.ratioRecycler, false);
            }
            if (this.stretchButton.isSelected()) {
                this.stretchButton.setSelected(false);
                setViewVisible(this.stretchLayout, false);
            }
            if (this.straightButton.isSelected()) {
                this.straightButton.setSelected(false);
                setViewVisible(this.cropTopLayout, false);
            } else {
                this.straightButton.setSelected(true);
                setViewVisible(this.cropTopLayout, true);
            }
        } else if (id == R.id.editor_cropMirrorV) {
            EditorCallback cropCallback3 = this.cropCallback;
            if (cropCallback3 != null) {
                CropState state2 = cropCallback3.getCropState();
                if (state2 != null) {
                    CropFilter.Parameter parameter4 = this.cropParameter;
                    // Toggles the horizontal part of the flip: NONE and HORIZONTAL swap, as do
                    // VERTICAL and BOTH; a null flip is treated like NONE and becomes HORIZONTAL.
                    FlipMode mirrorMode = parameter4.flipMode;
                    if (mirrorMode == FlipMode.VERTICAL) {
                        parameter4.flipMode = FlipMode.BOTH;
                    } else if (mirrorMode == FlipMode.HORIZONTAL) {
                        parameter4.flipMode = FlipMode.NONE;
                    } else if (mirrorMode == FlipMode.BOTH) {
                        parameter4.flipMode = FlipMode.VERTICAL;
                    } else {
                        parameter4.flipMode = FlipMode.HORIZONTAL;
                    }
                    CropControllerView cropCovEditor3 = (CropControllerView) state2;
                    CropCallback cropCallback4 = cropCovEditor3.callback;
                    if (cropCallback4 != null) {
                        ((SingleImageView) cropCallback4).setFilterState(this.cropParameter);
                        cropCovEditor3.parameter = this.cropParameter;
                    }
                }
            }
        } else if (id == R.id.editor_cropMirrorH) {
            EditorCallback cropCallback5 = this.cropCallback;
            if (cropCallback5 != null) {
                CropState state3 = cropCallback5.getCropState();
                if (state3 != null) {
                    CropFilter.Parameter parameter5 = this.cropParameter;
                    // Toggles the vertical part of the flip: NONE and VERTICAL swap, as do
                    // HORIZONTAL and BOTH; a null flip becomes VERTICAL.
                    FlipMode mirrorMode1 = parameter5.flipMode;
                    if (mirrorMode1 == FlipMode.HORIZONTAL) {
                        parameter5.flipMode = FlipMode.BOTH;
                    } else if (mirrorMode1 == FlipMode.VERTICAL) {
                        parameter5.flipMode = FlipMode.NONE;
                    } else if (mirrorMode1 == FlipMode.BOTH) {
                        parameter5.flipMode = FlipMode.HORIZONTAL;
                    } else {
                        parameter5.flipMode = FlipMode.VERTICAL;
                    }
                    CropControllerView cropCovEditor4 = (CropControllerView) state3;
                    CropCallback cropCallback6 = cropCovEditor4.callback;
                    if (cropCallback6 != null) {
                        ((SingleImageView) cropCallback6).setFilterState(this.cropParameter);
                        cropCovEditor4.parameter = this.cropParameter;
                    }
                }
            }
        } else if (id == R.id.editor_cropPreset) {
            if (this.straightButton.isSelected()) {
                this.straightButton.setSelected(false);
                setViewVisible(this.cropTopLayout, false);
            }
            if (this.stretchButton.isSelected()) {
                this.stretchButton.setSelected(false);
                setViewVisible(this.stretchLayout, false);
            }
            if (this.presetButton.isSelected()) {
                this.presetButton.setSelected(false);
                setViewVisible(this.ratioRecycler, false);
            } else {
                this.presetButton.setSelected(true);
                setViewVisible(this.ratioRecycler, true);
            }
        } else if (id == R.id.editor_cropReset) {
            // Resets rotation, angle, flip and both rects to the parameter's original rect;
            // stretch values are not touched by this button.
            CropFilter.Parameter parameter6 = this.cropParameter;
            if (parameter6 != null && this.cropCallback != null) {
                parameter6.rotation = Rotation.ZERO;
                parameter6.angle = 0.0f;
                parameter6.flipMode = FlipMode.NONE;
                parameter6.imageRect.set(parameter6.originalRect);
                parameter6.cropRect.set(parameter6.originalRect);
                this.cropResetButton.setEnabled(false);
                CropState state4 = this.cropCallback.getCropState();
                if (state4 != null) {
                    this.cropParameter.angle = 0.0f;
                    CropControllerView cropCovEditor5 = (CropControllerView) state4;
                    CropCallback cropCallback7 = cropCovEditor5.callback;
                    if (cropCallback7 != null) {
                        ((SingleImageView) cropCallback7).setFilterState(this.cropParameter);
                        cropCovEditor5.parameter = this.cropParameter;
                    }
                    // The angle label and seek bar are synced only when a crop state exists.
                    this.cropSeekValue.setText(String.valueOf(0));
                    this.cropSeekBar.setProgress(0);
                }
            }
        } else if (id == R.id.editor_cropStretch) {
            // Same panel logic as straighten, with the stretch panel as the one toggled.
            if (this.straightButton.isSelected()) {
                this.straightButton.setSelected(false);
                setViewVisible(this.cropTopLayout, false);
            }
            if (this.presetButton.isSelected()) {
                this.presetButton.setSelected(false);
                setViewVisible(this.ratioRecycler, false);
            }
            if (this.stretchButton.isSelected()) {
                this.stretchButton.setSelected(false);
                setViewVisible(this.stretchLayout, false);
            } else {
                this.stretchButton.setSelected(true);
                setViewVisible(this.stretchLayout, true);
            }
        } else if (id == R.id.editor_xStretchReset) {
            // The x value is zeroed even without a crop state, but the parameter, button, bar and
            // label are updated only when the state exists.
            this.xStretchValue = 0;
            EditorCallback cropCallback8 = this.cropCallback;
            if (cropCallback8 != null) {
                CropState state5 = cropCallback8.getCropState();
                if (state5 != null) {
                    this.cropParameter.xStretch = this.xStretchValue;
                    CropControllerView cropCovEditor6 = (CropControllerView) state5;
                    CropCallback cropCallback9 = cropCovEditor6.callback;
                    if (cropCallback9 != null) {
                        ((SingleImageView) cropCallback9).setFilterState(this.cropParameter);
                        cropCovEditor6.parameter = this.cropParameter;
                    }
                    // With the value just set to 0 this always disables the x reset button.
                    if (this.xStretchValue == 0) {
                        resetEnabled = false;
                    }
                    this.xStretchResetButton.setEnabled(resetEnabled);
                    this.xStretchSeekBar.setProgress(this.xStretchValue);
                    AppCompatTextViewUtils.appendText(new StringBuilder(), this.xStretchValue, "", this.xStretchLabel);
                }
            }
        } else if (id == R.id.editor_yStretchReset) {
            // Mirror of the x reset for the y axis; the button's enabled state is computed inline.
            this.yStretchValue = 0;
            EditorCallback cropCallback10 = this.cropCallback;
            if (cropCallback10 != null) {
                CropState state6 = cropCallback10.getCropState();
                if (state6 != null) {
                    CropFilter.Parameter parameter7 = this.cropParameter;
                    parameter7.yStretch = this.yStretchValue;
                    CropControllerView cropCovEditor7 = (CropControllerView) state6;
                    CropCallback cropCallback11 = cropCovEditor7.callback;
                    if (cropCallback11 != null) {
                        ((SingleImageView) cropCallback11).setFilterState(parameter7);
                        cropCovEditor7.parameter = this.cropParameter;
                    }
                    this.yStretchResetButton.setEnabled(this.yStretchValue != 0);
                    this.yStretchSeekBar.setProgress(this.yStretchValue);
                    AppCompatTextViewUtils.appendText(new StringBuilder(), this.yStretchValue, "", this.yStretchLabel);
                }
            }
        } else if (id == R.id.editor_cropAllReset || id == R.id.ll_cropAllReset) {
            // Resets stretch, angle, flip and ratio selection together; unlike the angle reset,
            // rotation and the rects are left to whatever applyCropRatio does.
            this.yStretchValue = 0;
            this.xStretchValue = 0;
            this.seekProgress = 0.0f;
            this.ratioIndex = 0;
            EditorCallback cropCallback12 = this.cropCallback;
            if (cropCallback12 != null) {
                CropState state7 = cropCallback12.getCropState();
                if (state7 != null) {
                    this.currentRatio = com.fenvaro.photos.imageprocs.crop.CropRatio.Free;
                    // Index 0 is the Free preset, matching currentRatio, so the list and
                    // controller agree.
                    this.ratioAdapter.selectedIndex = this.ratioIndex;
                    // notify the adapter's observers that the whole list changed
                    this.ratioAdapter.notifyDataSetChanged();
                    ((CropControllerView) state7).applyCropRatio(this.currentRatio);
                    this.cropParameter.flipMode = FlipMode.NONE;
                    this.cropParameter.angle = this.seekProgress;
                    // seekProgress is 0 here, so the angle reset button is always disabled after
                    // this.
                    this.cropResetButton.setEnabled(this.seekProgress != 0.0f);
                    TextViewUtils.appendText(new StringBuilder(), (int) this.seekProgress, "", this.cropSeekValue);
                    this.cropParameter.xStretch = this.xStretchValue;
                    CropFilter.Parameter parameter8 = this.cropParameter;
                    parameter8.yStretch = this.yStretchValue;
                    CropControllerView cropCovEditor8 = (CropControllerView) state7;
                    CropCallback cropCallback13 = cropCovEditor8.callback;
                    if (cropCallback13 != null) {
                        ((SingleImageView) cropCallback13).setFilterState(parameter8);
                        cropCovEditor8.parameter = this.cropParameter;
                    }
                    this.yStretchResetButton.setEnabled(this.yStretchValue != 0);
                    this.yStretchSeekBar.setProgress(this.yStretchValue);
                    AppCompatTextViewUtils.appendText(new StringBuilder(), this.yStretchValue, "", this.yStretchLabel);
                    if (this.xStretchValue == 0) {
                        resetEnabled = false;
                    }
                    this.xStretchResetButton.setEnabled(resetEnabled);
                    this.xStretchSeekBar.setProgress(this.xStretchValue);
                    AppCompatTextViewUtils.appendText(new StringBuilder(), this.xStretchValue, "", this.xStretchLabel);
                    // Moves the angle seek bar back to 0 after both stretch bars, so all three
                    // match the cleared parameter.
                    this.cropSeekBar.setProgress((int) this.seekProgress);
                }
            }
        }
    }

}
