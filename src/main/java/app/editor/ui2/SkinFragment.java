/*
 * Skin-retouching panel for the photo editor, with a whitening slider, a rosy slider and a
 * smoothing mode that runs automatically or by hand-painting with undo and redo. The slider
 * callbacks update long-lived parameter objects, keep one entry per filter in filterList, rebuild
 * the full list through filterSession.buildFilters and push the result to editorHost.setEffects.
 * editorHost is taken from the activity in onCreate, but filterSession, editorCallback and
 * skinHandler are only set in onViewCreated, so slider events before that are skipped. Cancel and
 * OK set editingFinished; OK hands control back through SkinHandler after a delay, while leaving
 * any other way makes onDestroyView restore the session's effects itself.
 */
package app.editor.ui2;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import com.fenvaro.lib.photos.editor.widget.PointSeekBar;
import com.fenvaro.photos.imagefilters.ImageFilter;
import com.fenvaro.photos.imagefilters.ImageFilterBlurry;
import com.fenvaro.photos.imagefilters.ImageFilterRosy;
import com.fenvaro.photos.imagefilters.ImageFilterSkinWhiten;

import app.editor.BlurController;
import app.editor.EditorCallback;
import app.editor.EditorHost;
import app.editor.ImageFilterListener;
import app.editor.FilterData;
import com.fenvaro.lib.photos.editor.indicatorbar.OnSeekChangeListener;
import com.fenvaro.lib.photos.editor.indicatorbar.SeekParams;
import i8.FilterResult;
import l8.Adjustment;
import filterparams.FilterParam;

import videoeditor.trimmer.videoeffects.glitch.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SkinFragment extends Fragment implements SeekBar.OnSeekBarChangeListener, OnSeekChangeListener, View.OnClickListener, PointSeekBar.OnPointChangedListener, BlurController {

    /**
     * Message code that SkinHandler acts on; it is posted one second after OK is pressed.
     */
    private static final int DELAY_BACK_EDIT = 1;
    /**
     * Half of the whitening slider's progress, set in onProgressChanged.
     */
    public float whitenLevel = 0f;
    /**
     * Set by both Cancel and OK, so onDestroyView does not restore the effects and call
     * showFragment a second time.
     */
    public boolean editingFinished = false;
    /**
     * Smoothing strength: 80 unless the "skinSmoothValue" argument or the filter slider changes
     * it, then passed on as an int when the slider is released.
     */
    public float smoothValue = 80;

    /**
     * These parameter objects are created once and mutated on each slider move, so the same
     * instance sits in filterList and the identity check in the update loops finds it.
     */
    public ImageFilterSkinWhiten.SkinWhitenParams whitenFilter = new ImageFilterSkinWhiten.SkinWhitenParams();
    public ImageFilterRosy.Params rosyFilter = new ImageFilterRosy.Params();
    public ImageFilterBlurry.Params params = new ImageFilterBlurry.Params();
    public EditorHost editorHost;
    public FilterData filterSession;
    public ImageFilterListener editorCallback;
    /**
     * Ordered class/parameter pairs passed to buildFilters; existing entries are replaced in
     * place, so each filter keeps its first position in the list.
     */
    public List<androidx.core.util.Pair<Class<? extends ImageFilter>, ? extends FilterParam>> filterList = new ArrayList<>();

    public AppCompatSeekBar filterSeekBar;
    public AppCompatTextView rosyText, whitenText, whitenRosyText, skinText, filterText, filterValueText, whitenValueText;
    public PointSeekBar paintSizeSeekBar;
    public AppCompatImageButton lastButton, nextButton;
    public AppCompatImageView handImage, beautyImage, autoModeButton, manualModeButton;
    public LinearLayout filterContainer, rosyContainer, beautyContainer, handContainer, autoHandSwitch;

    /**
     * Undo/redo state that updateNavButtons maps to button states; it comes from undo, redo or
     * setNavigationIndex and is reset to 3 when manual mode starts.
     */
    public int pointPosition;
    /**
     * 0 is automatic smoothing and 1 is manual painting; onResume turns paint mode back on only
     * for 1.
     */
    public int pointMode = 0;
    public AppCompatImageButton cancelButton, okButton;
    public AppCompatSeekBar whitenSeekBar;
    public ConstraintLayout mainLayout;
    /**
     * These colours stay at their black/white defaults unless onCreate sees the WHITE theme.
     */
    public EditorCallback.BackgroundColor themeMode = EditorCallback.BackgroundColor.DEFAULT;
    public int primaryColor = Color.BLACK;
    public int backgroundColor = Color.WHITE;

    public int thumbColor = Color.BLACK;
    public int progressColor = Color.BLACK;

    /**
     * Created in onViewCreated; onDestroy drops its pending messages and clears it.
     */
    public SkinHandler skinHandler;

    /**
     * Passed to every applyBlurry call; it becomes false after the first hand-tab tap in automatic
     * mode and is never set back to true.
     */
    public boolean keepBlurryMode = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the activity does not implement EditorHost, editorHost stays null and the
        // host-dependent branches below are skipped.
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity instanceof EditorHost) {
            editorHost = (EditorHost) activity;
        }
        if (editorHost != null) {
            themeMode = editorHost.getBackgroundColor();
        }
        // Only WHITE swaps in the resource colours; any other non-default theme still gets the
        // white layout but keeps the default colours.
        if (themeMode == EditorCallback.BackgroundColor.WHITE) {
            primaryColor = getResources().getColor(R.color.editor_white_mode_color);
            backgroundColor = getResources().getColor(R.color.editor_white);
            thumbColor = getResources().getColor(R.color.editor_white_mode_seekbar_thumb_color);
            progressColor = getResources().getColor(R.color.editor_white_mode_seekbar_bg_color);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        // Any theme other than DEFAULT uses the white layout variant.
        if (themeMode != EditorCallback.BackgroundColor.DEFAULT) {
            view = inflater.inflate(R.layout.editor_fragment_skin_white, container, false);
        } else {
            view = inflater.inflate(R.layout.editor_fragment_skin, container, false);
        }
        return view;
    }

    @Override
    public void onSeekValueChanged(SeekParams event) {
        // The rosy progress is negated and divided by 15: progress 30 gives level -2.0 and value
        // -2, and progress 20 gives -1.333 and value -1, because the int cast truncates toward
        // zero.
        float level = -event.progress / 15f;
        try {
            if (filterSession != null) {
                rosyFilter.value = (int) level;
                rosyFilter.level = level;
                androidx.core.util.Pair pair = new androidx.core.util.Pair<>(ImageFilterRosy.class, rosyFilter);
                // rosyFilter is the same object on every call, so after the first add the pair is
                // found and its slot is overwritten instead of a duplicate being appended.
                if (filterList.contains(pair)) {
                    for (int i1 = 0; i1 < filterList.size(); i1++) {
                        if (filterList.get(i1).second == pair.second) {
                            filterList.set(i1, pair);
                            break;
                        }
                    }
                } else {
                    filterList.add(pair);
                }
                // The whole list is rebuilt, so whitening, rosy and blurry entries are all
                // re-applied together on every change.
                List<FilterResult> filters = filterSession.buildFilters(filterList, false);
                editorHost.setEffects(filters);
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void setNavigationIndex(int position) {
        // The paint side reports its undo/redo state here, and the buttons are refreshed from it.
        this.pointPosition = position;
        updateNavButtons();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (skinHandler != null) {
            // Removes a pending DELAY_BACK_EDIT so the delayed return cannot run after the
            // fragment is destroyed.
            skinHandler.removeCallbacksAndMessages(null);
            skinHandler = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paint mode is switched off so the canvas stops taking strokes once the panel's views are
        // gone.
        if (editorCallback != null) {
            ((PhotoEditorActivity.EditorCallbackImpl) editorCallback).setPaintMode(false);
        }
        // Leaving without Cancel or OK, for example by back navigation, restores the session's
        // saved effect list and calls showFragment, as Cancel does.
        if (!editingFinished) {
            if (editorHost != null) {
                FilterData session = editorHost.getFilterData();
                if (session != null) {
                    List<Adjustment> filterItems = session.getFilterItems();
                    editorHost.setEffectList(filterItems);
                }
                editorHost.showFragment(this);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paint mode is re-enabled only when manual painting was active before the pause.
        if (editorCallback != null && pointMode == 1) {
            ((PhotoEditorActivity.EditorCallbackImpl) editorCallback).setPaintMode(true);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The rosy bar reports to onSeekValueChanged, and the whitening bar reports to
        // onProgressChanged.
        IndicatorSeekBar seekBar = view.findViewById(R.id.editor_skin_white_rosy_seekBar);
        seekBar.setOnSeekChangeListener(this);
        whitenSeekBar = view.findViewById(R.id.editor_skin_whiten_seekBar);
        whitenSeekBar.setOnSeekBarChangeListener(this);
        mainLayout = view.findViewById(R.id.editor_skin_main);
        rosyText = view.findViewById(R.id.editor_skin_white_rosy_text);
        whitenText = view.findViewById(R.id.editor_skin_whiten_text);
        whitenRosyText = view.findViewById(R.id.editor_skin_whiten_rosy);
        skinText = view.findViewById(R.id.editor_skin_text);
        filterText = view.findViewById(R.id.editor_skin_white_filter_text);
        filterSeekBar = view.findViewById(R.id.editor_skin_white_filter_seekBar);
        filterValueText = view.findViewById(R.id.editor_skin_whiten_filter);
        beautyImage = view.findViewById(R.id.editor_skin_white_beauty);
        handImage = view.findViewById(R.id.editor_skin_white_hand);
        beautyImage.setOnClickListener(this);
        handImage.setOnClickListener(this);

        autoHandSwitch = view.findViewById(R.id.ll_skin_auto_hand_switch);
        // The beauty tab starts out selected, matching the containers the layout shows first.
        beautyImage.setSelected(true);
        autoModeButton = view.findViewById(R.id.editor_skin_white_auto);
        autoModeButton.setOnClickListener(this);
        manualModeButton = view.findViewById(R.id.editor_skin_white_manual);
        manualModeButton.setOnClickListener(this);
        paintSizeSeekBar = view.findViewById(R.id.editor_skin_paint_size);
        paintSizeSeekBar.setPointSeekBar(this);

        lastButton = view.findViewById(R.id.editor_skin_last);
        lastButton.setOnClickListener(this);
        nextButton = view.findViewById(R.id.editor_skin_next);
        nextButton.setOnClickListener(this);

        filterContainer = view.findViewById(R.id.ll_skin_filter);
        rosyContainer = view.findViewById(R.id.ll_skin_rosy);
        beautyContainer = view.findViewById(R.id.ll_skin_white);
        handContainer = view.findViewById(R.id.ll_skin_hand);

        whitenValueText = view.findViewById(R.id.editor_skin_whiten_value);

        cancelButton = view.findViewById(R.id.editor_skinCancel);
        okButton = view.findViewById(R.id.editor_skinOk);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        // Slider and filter callbacks check these references, so they do nothing if the host is
        // missing.
        if (editorHost != null) {
            filterSession = editorHost.getFilterData();
        }
        if (editorHost != null) {
            editorCallback = editorHost.getEditorCallback();
        }
        // Must exist before OK can be pressed, because that branch only posts the delayed return
        // when the handler is non-null.
        skinHandler = new SkinHandler(this);
        // Paint size starts at selection 2 with size 60 / 1.6 = 37.5; later changes go through
        // onPointChanged instead.
        paintSizeSeekBar.setSelectPosition(2);
        if (editorCallback != null) {
            ((PhotoEditorActivity.EditorCallbackImpl) editorCallback).setPaintSize(60 / 1.6f);
        }

        // filterSeekBar gets its listener only further down, so setProgress here does not reach
        // it; the label and smoothValue are therefore set directly.
        Bundle arguments = getArguments();
        if (arguments != null) {
            int smoothValue = arguments.getInt("skinSmoothValue", 80);
            this.smoothValue = (float) smoothValue;
            filterValueText.setText(smoothValue + "");
            filterSeekBar.setProgress(smoothValue);
        }
        // All tinting is skipped for the default theme, whose layout carries its own colours.
        if (themeMode != EditorCallback.BackgroundColor.DEFAULT) {
            mainLayout.setBackgroundColor(backgroundColor);
            rosyText.setTextColor(primaryColor);
            tintSeekBar(whitenSeekBar);
            tintSeekBar(filterSeekBar);
            filterText.setTextColor(primaryColor);
            filterValueText.setTextColor(primaryColor);
            whitenValueText.setTextColor(primaryColor);
            whitenText.setTextColor(primaryColor);
            whitenRosyText.setTextColor(primaryColor);
            cancelButton.setColorFilter(primaryColor);
            okButton.setColorFilter(primaryColor);
            skinText.setTextColor(primaryColor);
            tintImageMode(beautyImage, true);
            tintImageMode(handImage, false);
            paintSizeSeekBar.setSelectColor(primaryColor);
            autoHandSwitch.setBackgroundResource(R.drawable.editor_skin_auto_hand_bg_white);
            tintImage(autoModeButton, true);
            tintImage(manualModeButton, false);
        }
        // Dragging only updates the label and smoothValue; the value is sent to the editor once,
        // on release, together with the current paint-size position.
        filterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                filterValueText.setText(progress + "");
                smoothValue = (float) progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (editorCallback != null) {
                    int smoothing = (int) smoothValue;
                    int seekBarProgress = paintSizeSeekBar.getSelectPosition();
                    ((PhotoEditorActivity.EditorCallbackImpl) editorCallback).setSmoothValue(smoothing, seekBarProgress);
                }
            }
        });
    }

    /**
     * Tints the beauty and hand tab icons: the selected one gets the theme colour and the other
     * gets primaryColor; nothing happens in the default theme.
     */
    public final void tintImageMode(AppCompatImageView image, boolean selected) {
        if (themeMode != EditorCallback.BackgroundColor.DEFAULT) {
            if (selected) {
                image.setColorFilter(getResources().getColor(R.color.editor_theme_color), PorterDuff.Mode.SRC_ATOP);
            } else {
                image.setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

    }

    @Override
    public void onClick(View v) {
        // Button IDs are compared one after another, so an ID that matches none of them does
        // nothing.
        int i = v.getId();
        if (i == R.id.editor_skinCancel) {
            //取消，返回上一级画面
            editingFinished = true;
            // Cancel discards the strokes through the callback, puts back the session's saved
            // effect list and calls showFragment.
            if (editorHost != null) {
                if (editorCallback != null) {
                    ((PhotoEditorActivity.EditorCallbackImpl) editorCallback).cancel();
                }
                FilterData filterSession = editorHost.getFilterData();
                if (filterSession != null) {
                    List<Adjustment> filterItems = filterSession.getFilterItems();
                    editorHost.setEffectList(filterItems);
                }
                editorHost.showFragment(this);
            }
        } else if (i == R.id.editor_skinOk) {
            //提交，返回上一级画面
            editingFinished = true;
            // save(true) runs at once, but the return through SkinHandler happens a second later.
            if (editorCallback != null) {
                ((PhotoEditorActivity.EditorCallbackImpl) editorCallback).save(true);
            }
            //1000ms后回到编辑界面
            if (skinHandler != null) {
                skinHandler.sendEmptyMessageDelayed(DELAY_BACK_EDIT, 1000);
            }
        } else if (i == R.id.editor_skin_white_beauty) {
            // The beauty tab shows the rosy and whitening controls, hides the smoothing controls
            // and stops painting.
            beautyImage.setSelected(true);
            handImage.setSelected(false);
            tintImageMode(beautyImage, true);
            tintImageMode(handImage, false);
            filterContainer.setVisibility(View.GONE);
            rosyContainer.setVisibility(View.VISIBLE);
            beautyContainer.setVisibility(View.VISIBLE);
            handContainer.setVisibility(View.GONE);
            if (editorCallback != null) {
                ((PhotoEditorActivity.EditorCallbackImpl) editorCallback).setPaintMode(false);
            }

        } else if (i == R.id.editor_skin_white_hand) {
            // The hand tab re-applies whichever sub-mode is current; applyBlurry gets 3 for
            // automatic and 1 for manual.
            if (pointMode == 0) {
                paintSizeSeekBar.setVisibility(View.INVISIBLE);
                nextButton.setVisibility(View.GONE);
                lastButton.setVisibility(View.GONE);
                autoModeButton.setSelected(true);
                manualModeButton.setSelected(false);
                tintImage(autoModeButton, true);
                tintImage(manualModeButton, false);
                if (editorCallback != null) {
                    ((PhotoEditorActivity.EditorCallbackImpl) editorCallback).setPaintMode(false);
                    ((PhotoEditorActivity.EditorCallbackImpl) editorCallback).applyBlurry(params, 3, keepBlurryMode);
                }
                // Cleared even when no callback exists, so later applyBlurry calls always pass
                // false.
                keepBlurryMode = false;
            } else if (pointMode == 1) {
                paintSizeSeekBar.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                lastButton.setVisibility(View.VISIBLE);
                autoModeButton.setSelected(false);
                manualModeButton.setSelected(true);
                tintImage(autoModeButton, false);
                tintImage(manualModeButton, true);
                // The manual branch resets pointPosition but does not call updateNavButtons, so
                // the buttons keep their previous enabled state.
                pointPosition = 3;
                if (editorCallback != null) {
                    ((PhotoEditorActivity.EditorCallbackImpl) editorCallback).setPaintMode(true);
                    ((PhotoEditorActivity.EditorCallbackImpl) editorCallback).applyBlurry(params, 1, keepBlurryMode);
                }
            }
            beautyImage.setSelected(false);
            handImage.setSelected(true);
            tintImageMode(beautyImage, false);
            tintImageMode(handImage, true);
            filterContainer.setVisibility(View.VISIBLE);
            rosyContainer.setVisibility(View.GONE);
            beautyContainer.setVisibility(View.GONE);
            handContainer.setVisibility(View.VISIBLE);

        } else if (i == R.id.editor_skin_white_auto) {
            // Nothing happens if automatic is already active, so tapping it again does not re-run
            // the blur.
            if (pointMode != 0) {
                pointMode = 0;
                paintSizeSeekBar.setVisibility(View.INVISIBLE);
                nextButton.setVisibility(View.GONE);
                lastButton.setVisibility(View.GONE);
                autoModeButton.setSelected(true);
                manualModeButton.setSelected(false);
                tintImage(autoModeButton, true);
                tintImage(manualModeButton, false);
                if (editorCallback != null) {
                    ((PhotoEditorActivity.EditorCallbackImpl) editorCallback).setPaintMode(false);
                    ((PhotoEditorActivity.EditorCallbackImpl) editorCallback).applyBlurry(params, 3, keepBlurryMode);
                }
            }
        } else if (i == R.id.editor_skin_white_manual) {
            // Switching to manual disables both navigation buttons, which matches state 3 in
            // updateNavButtons.
            if (pointMode != 1) {
                pointMode = 1;
                paintSizeSeekBar.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                lastButton.setVisibility(View.VISIBLE);
                autoModeButton.setSelected(false);
                manualModeButton.setSelected(true);
                tintImage(autoModeButton, false);
                tintImage(manualModeButton, true);
                lastButton.setEnabled(false);
                nextButton.setEnabled(false);
                pointPosition = 3;
                if (editorCallback != null) {
                    ((PhotoEditorActivity.EditorCallbackImpl) editorCallback).setPaintMode(true);
                    // The strength is forced to 50 before the manual blur, but only when a
                    // callback is present.
                    params.strength = 50;
                    ((PhotoEditorActivity.EditorCallbackImpl) editorCallback).applyBlurry(params, 1, keepBlurryMode);
                }
            }
        } else if (i == R.id.editor_skin_last) {
            //上一步
            if (editorCallback != null) {
                // undo returns the new navigation state, which then sets the enabled state of both
                // buttons.
                pointPosition = ((PhotoEditorActivity.EditorCallbackImpl) editorCallback).undo();
            }
            updateNavButtons();
        } else if (i == R.id.editor_skin_next) {
            //下一步
            if (editorCallback != null) {
                pointPosition = ((PhotoEditorActivity.EditorCallbackImpl) editorCallback).redo();
            }
            updateNavButtons();
        }
    }

    /**
     * Static, and holds the fragment only through a WeakReference, so a pending delayed message
     * does not keep a destroyed fragment alive; it runs on the main looper.
     */
    public static class SkinHandler extends Handler {

        public final WeakReference<SkinFragment> fragment;

        public SkinHandler(SkinFragment fragment) {
            super(Looper.getMainLooper());
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the fragment has already been collected, the message is dropped.
            SkinFragment fragment = this.fragment.get();
            if (fragment != null) {
                switch (msg.what) {
                    case DELAY_BACK_EDIT:
                        //回到编辑界面
                        if (fragment.editorHost != null) {
                            FilterData session = fragment.editorHost.getFilterData();
                            if (session != null) {
                                List<Adjustment> filterItems = session.getFilterItems();
                                // This path calls setFilters, whereas Cancel and onDestroyView
                                // call setEffectList.
                                fragment.editorHost.setFilters(filterItems);
                            }
                            fragment.editorHost.showFragment(fragment);
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onSeekBarChanged(IndicatorSeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 50 gives whitenLevel 25.0 and value 25; progress 7 gives 3.5 and value 3.
        whitenLevel = progress / 2f;
        whitenValueText.setText(progress + " ");
        float level = whitenLevel;
        try {
            // Unlike the rosy handler, this one also checks editorHost, so a missing host skips
            // the update without throwing.
            if (filterSession != null && editorHost != null) {
                whitenFilter.value = (int) level;
                whitenFilter.whitenValue = level;
                androidx.core.util.Pair pair = new androidx.core.util.Pair<>(ImageFilterSkinWhiten.class, whitenFilter);
                if (filterList.contains(pair)) {
                    for (int i = 0; i < filterList.size(); i++) {
                        if (filterList.get(i).second == pair.second) {
                            filterList.set(i, pair);
                            break;
                        }
                    }
                } else {
                    filterList.add(pair);
                }
                List<FilterResult> filters = filterSession.buildFilters(filterList, false);
                editorHost.setEffects(filters);
            }
        } catch (Exception e) {
        }
    }

    //画笔大小变化回调
    @Override
    public void onPointChanged(int position) {
        // Paint size is 1.5 times the picked dot's size value: 25 gives 37.5.
        float paintSize = 1.5f * position;
        // The size is not stored in the fragment, so without a callback the change is lost.
        if (editorCallback != null) {
            ((PhotoEditorActivity.EditorCallbackImpl) editorCallback).setPaintSize(paintSize);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Tints an enabled navigation button with primaryColor and a disabled one with the point
     * colour; nothing happens in the default theme.
     */
    public final void tintButton(AppCompatImageButton button, boolean selected) {
        if (themeMode != EditorCallback.BackgroundColor.DEFAULT) {
            if (selected) {
                button.setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
            } else {
                button.setColorFilter(getResources().getColor(R.color.editor_point_seek_bar_point_color), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Same colour rule as tintButton, used for the automatic and manual mode icons.
     */
    public final void tintImage(AppCompatImageView autoModeButton, boolean selected) {
        if (themeMode != EditorCallback.BackgroundColor.DEFAULT) {
            if (selected) {
                autoModeButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
            } else {
                autoModeButton.setColorFilter(getResources().getColor(R.color.editor_point_seek_bar_point_color), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Tints the thumb and progress drawables with the themed colours, skipping any that are null.
     */
    public final void tintSeekBar(SeekBar seekBar) {
        Drawable thumb = seekBar.getThumb();
        if (thumb != null) {
            thumb.setColorFilter(thumbColor, PorterDuff.Mode.SRC_ATOP);
        }
        Drawable progressDrawable = seekBar.getProgressDrawable();
        if (progressDrawable != null) {
            progressDrawable.setColorFilter(progressColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Called with new blurry parameters; they are kept in params so later applyBlurry calls from
     * the mode buttons use them.
     */
    @Override
    public void onFilterChanged(ImageFilterBlurry.Params params) {
        if (params != null && editorHost != null) {
            this.params = params;
            androidx.core.util.Pair pair = new androidx.core.util.Pair<>(ImageFilterBlurry.class, params);
            // Entries are matched by FilterParam name rather than by identity, because the
            // incoming params may be a new object.
            boolean b = false;
            for (int i = 0; i < filterList.size(); i++) {
                androidx.core.util.Pair<Class<? extends ImageFilter>, ? extends FilterParam> pair1 = filterList.get(i);
                if (pair1.second != null) {
                    Object className = pair1.second.name;
                    FilterParam payload = (FilterParam) pair.second;
                    if (className.equals(payload.name)) {
                        b = true;
                        break;
                    }
                }
            }
            if (b) {
                for (int i = 0; i < filterList.size(); i++) {
                    androidx.core.util.Pair<Class<? extends ImageFilter>, ? extends FilterParam> pair1 = filterList.get(i);
                    if (pair1.second.name.equals(((FilterParam) pair.second).name)) {
                        filterList.set(i, pair);
                        break;
                    }
                }
            } else {
                filterList.add(pair);
            }
            // Without a session, filterList is still updated but the preview is not rebuilt.
            if (filterSession != null) {
                List<FilterResult> filters = filterSession.buildFilters(filterList, false);
                editorHost.setEffects(filters);
            }
        }
    }

    /**
     * State 2 enables only undo, 1 only redo, 3 neither, and any other value both; each button's
     * tint follows its enabled state.
     */
    public final void updateNavButtons() {
        if (pointPosition == 2) {
            nextButton.setEnabled(false);
            lastButton.setEnabled(true);
            tintButton(nextButton, false);
            tintButton(lastButton, true);
        } else if (pointPosition == 1) {
            nextButton.setEnabled(true);
            lastButton.setEnabled(false);
            tintButton(nextButton, true);
            tintButton(lastButton, false);
        } else if (pointPosition == 3) {
            lastButton.setEnabled(false);
            nextButton.setEnabled(false);
            tintButton(lastButton, false);
            tintButton(nextButton, false);
        } else {
            lastButton.setEnabled(true);
            nextButton.setEnabled(true);
            tintButton(lastButton, true);
            tintButton(nextButton, true);
        }
    }
}
