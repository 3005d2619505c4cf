/*
 * Runs the focus and blur tool panel by wiring its buttons and two seek bars to an editor host
 * taken from the activity, and forwarding shape choice, strength, paint size, undo/redo, reset and
 * mask reversal to the host's callback or its crop tool. onCreate resolves the host and theme
 * colors, and onViewCreated binds the views, fetches editorListener and applies the starting round
 * focus, so the listener stays null until the view exists. The panel closes in one of three ways:
 * the cancel button, the OK button (save, then a delayed handler message that pushes filters and
 * calls showFragment), or view destruction while unconfirmed, which repeats the cancel steps. The
 * confirmed flag keeps that last path from running again after a button has already closed the
 * panel.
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
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.editor.BlurController;
import app.editor.EditorCallback;
import app.editor.ImageFilterListener;
import app.editor.FilterData;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.widget.PointSeekBar;
import com.fenvaro.photos.imagefilters.ImageFilterBlurry;
import com.fenvaro.photos.imagefilters.ImageFilterFocus;

import app.editor.layer.SingleImageView;
import i8.FilterResult;
import l8.Adjustment;
import videoeditor.trimmer.videoeffects.glitch.R;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

/**
 * Focus and blur tool panel. focusMode 0 is round focus, 1 is rectangular focus and 2 is
 * hand-painted blur. Every editor action casts editorListener to
 * PhotoEditorActivity.EditorCallbackImpl, so the host must return that type.
 */
public class FocusFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        BlurController, PointSeekBar.OnPointChangedListener {

    /**
     * Set only when the hosting activity implements EditorCallback; every host call in this class
     * checks it for null first.
     */
    public EditorCallback editorHost;
    /**
     * Fetched from editorHost in onViewCreated, so it is null before the view exists or when there
     * is no host; each use checks for null before casting.
     */
    public ImageFilterListener editorListener;
    public AppCompatImageButton cancelButton;
    public AppCompatImageButton okButton;
    public AppCompatImageView roundButton;
    public AppCompatImageView rectButton;
    public AppCompatSeekBar strengthSeekBar;
    public AppCompatTextView strengthText;
    /**
     * Set true by both the cancel and OK buttons; onDestroyView runs its own commit-and-cancel
     * sequence only while this is still false.
     */
    public boolean confirmed = false;
    public AppCompatTextView strengthLabel;
    public ConstraintLayout mainLayout;
    public AppCompatImageView handButton;
    public RelativeLayout operateLayout;
    public AppCompatImageButton lastButton;
    public AppCompatImageButton nextButton;
    public AppCompatImageView resetButton;


    /**
     * Created in onViewCreated and cleared in onDestroy, so the OK button can post its delayed
     * close only while the fragment is alive.
     */
    public FocusHandler handler;
    /**
     * Passed to applyBlurry and cleared right after, so only the first press of the hand button
     * reports true; later switches back into hand mode pass false.
     */
    public boolean firstHandTouch = true;
    /**
     * One shared parameter object whose shape and strength are changed in place by the buttons and
     * the strength bar; preview builds pass a new Params constructed from it.
     */
    public ImageFilterFocus.Params focusFilter = new ImageFilterFocus.Params();
    /**
     * Replaced whenever onFilterChanged receives a non-null value, so the hand button sets
     * strength 50 on whichever instance is current at that moment.
     */
    public ImageFilterBlurry.Params blurFilter = new ImageFilterBlurry.Params();
    public PointSeekBar paintSizeSeekBar;

    /**
     * Read from the host in onCreate; while it stays DEFAULT, setViewTint and setButtonTint do
     * nothing and the views keep their layout colors.
     */
    public EditorCallback.BackgroundColor editorTheme = EditorCallback.BackgroundColor.DEFAULT;
    public AppCompatImageView reverseButton;

    /**
     * These four colors are replaced with resources only in the WHITE theme; any other non-DEFAULT
     * theme keeps these black and white starting values.
     */
    public int themeColor = Color.BLACK;
    public int whiteBackgroundColor = Color.WHITE;
    public int thumbColor = Color.BLACK;
    public int progressColor = Color.BLACK;

    // 0 为O  1 为 口
    public int focusMode = 0;
    /**
     * State code returned by the listener's undo/redo or the crop tool's stroke state;
     * updateArrowState maps 1, 2 and 3 to particular arrow states and every other value to both
     * arrows enabled.
     */
    public int navigationIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof EditorCallback) {
            editorHost = (EditorCallback) activity;
        }

        if (editorHost != null) {
            editorTheme = editorHost.getBackgroundColor();
        }

        // Only the WHITE theme loads the themed colors; tinting later in onViewCreated is also
        // limited to WHITE.
        if (editorTheme == EditorCallback.BackgroundColor.WHITE) {
            themeColor = getResources().getColor(R.color.editor_white_mode_color);
            whiteBackgroundColor = getResources().getColor(R.color.editor_white);
            thumbColor = getResources().getColor(R.color.editor_white_mode_seekbar_thumb_color);
            progressColor = getResources().getColor(R.color.editor_white_mode_seekbar_bg_color);
        }


    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.editor_fragment_focus, container, false);
    }

    @Override
    public void setNavigationIndex(int index) {
        // Must only run after onViewCreated, because updateArrowState uses the arrow buttons
        // directly without a null check.
        navigationIndex = index;
        updateArrowState();
    }

    @Override
    public void onDestroy() {
//        释放资源
        super.onDestroy();
        // Removing pending messages drops a delayed OK close that has not fired yet, and nulling
        // the field stops the OK button from posting another one.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paint mode is switched off whenever the view goes away, pairing with onResume, which
        // switches it on.
        if (editorListener != null) {
            ((PhotoEditorActivity.EditorCallbackImpl) editorListener).setPaintMode(false);
        }
        // An unconfirmed exit repeats the cancel button's steps: commit the current layers, call
        // showFragment with this fragment, then cancel on the listener.
        if (!confirmed && editorHost != null) {
            commitLayers();
            editorHost.showFragment(this);

            if (editorListener != null) {
                ((PhotoEditorActivity.EditorCallbackImpl) editorListener).cancel();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enabled on each resume, so paint mode is on whenever this panel is resumed and off
        // once its view is destroyed.
        if (editorListener != null) {
            ((PhotoEditorActivity.EditorCallbackImpl) editorListener).setPaintMode(true);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        cancelButton = view.findViewById(R.id.editor_focusCancel);
        okButton = view.findViewById(R.id.editor_focusOk);
        roundButton = view.findViewById(R.id.editor_focus_round);
        rectButton = view.findViewById(R.id.editor_focus_rect);

        strengthSeekBar = view.findViewById(R.id.editor_focus_seek_bar);
        strengthText = view.findViewById(R.id.editor_focus_strength);
        strengthLabel = view.findViewById(R.id.editor_focus_strength_text);

        mainLayout = view.findViewById(R.id.editor_focus_main);

        handButton = view.findViewById(R.id.editor_focus_hand);
        operateLayout = view.findViewById(R.id.editor_focus_operate);
        lastButton = view.findViewById(R.id.editor_focus_last);
        nextButton = view.findViewById(R.id.editor_focus_next);

        resetButton = view.findViewById(R.id.editor_focus_reset);
        reverseButton = view.findViewById(R.id.editor_focus_reverse);

        paintSizeSeekBar = view.findViewById(R.id.editor_focus_paint_size);
        // Registers this fragment so onPointChanged receives paint size changes from the point
        // bar.
        paintSizeSeekBar.setPointSeekBar(this);

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        roundButton.setOnClickListener(this);
        rectButton.setOnClickListener(this);

        // The strength listener is attached before the saved progress is restored below, so that
        // restore runs onProgressChanged.
        strengthSeekBar.setOnSeekBarChangeListener(this);

        handButton.setOnClickListener(this);
        lastButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        reverseButton.setOnClickListener(this);

        // The listener must be fetched here, before the initial applyFocus and setPaintSize calls
        // that depend on it.
        if (editorHost != null) {
            editorListener = editorHost.getEditorCallback();
        }

        // Applies focusFilter with its starting shape, matching round mode (focusMode 0) and the
        // round button selected below.
        if (editorListener != null) {
            ((PhotoEditorActivity.EditorCallbackImpl) editorListener).applyFocus(focusFilter);

        }

        // 37.5 equals 25 × 1.5, the same size onPointChanged sends for a point value of 25, so the
        // starting paint size is set directly rather than waiting for a point change.
        paintSizeSeekBar.setSelectPosition(2);
        if (editorListener != null) {
            ((PhotoEditorActivity.EditorCallbackImpl) editorListener).setPaintSize(37.5f);
        }


        // A missing focusProgress key reads as 0; setProgress calls onProgressChanged only when
        // the value differs from the current progress, and in round mode that rebuilds the preview
        // for any value above 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            int progress = bundle.getInt("focusProgress");
            strengthSeekBar.setProgress(progress);
            strengthText.setText("" + progress);
        }

//        首次初始化为指定 点模式
        roundButton.setSelected(true);

        handler = new FocusHandler(this);

        // In the WHITE theme every control first gets the plain theme color, and the seek bar
        // thumb and track are recolored with SRC_ATOP.
        if (editorTheme == EditorCallback.BackgroundColor.WHITE) {
            cancelButton.setColorFilter(themeColor);
            okButton.setColorFilter(themeColor);
            mainLayout.setBackgroundColor(whiteBackgroundColor);
            strengthLabel.setTextColor(themeColor);
            strengthText.setTextColor(themeColor);
            roundButton.setColorFilter(themeColor);
            rectButton.setColorFilter(themeColor);
            handButton.setColorFilter(themeColor);
            resetButton.setColorFilter(themeColor);
            Drawable thumb = strengthSeekBar.getThumb();
            if (thumb != null) {
                thumb.setColorFilter(thumbColor, PorterDuff.Mode.SRC_ATOP);

            }
            Drawable progress = strengthSeekBar.getProgressDrawable();
            if (progress != null) {
                progress.setColorFilter(progressColor, PorterDuff.Mode.SRC_ATOP);
            }
            // Runs after the plain filter on the round button, replacing it with the accent color
            // because round is the selected mode at start.
            setViewTint(roundButton, true);
            paintSizeSeekBar.setSelectColor(thumbColor);

        }


    }

    /**
     * Pushes the filter data's current items to the host as its effect list, and does nothing
     * without a host or filter data; called before leaving the panel and before entering hand
     * mode.
     */
    public final void commitLayers() {
        if (editorHost != null) {
            FilterData filterData = editorHost.getFilterData();
            if (filterData != null) {
                List<Adjustment> mFilters = filterData.getFilterItems();
                editorHost.setEffectList(mFilters);
            }

        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.editor_focusCancel) {
            // Set before anything else so the later onDestroyView does not run the same
            // commit-and-cancel sequence a second time.
            confirmed = true;

            if (editorHost != null) {
                commitLayers();
                editorHost.showFragment(this);

                if (editorListener != null) {
                    ((PhotoEditorActivity.EditorCallbackImpl) editorListener).cancel();
                }
            }
        } else if (id == R.id.editor_focusOk) {
            confirmed = true;
            if (editorListener != null) {
                ((PhotoEditorActivity.EditorCallbackImpl) editorListener).save(focusMode == 2);
            }
            if (handler != null) {
                // Message 1 is handled a second later by FocusHandler, which sets the host's
                // filters and calls showFragment; if onDestroy runs first, the pending message is
                // removed.
                handler.sendEmptyMessageDelayed(1, 1000);
            }

        } else if (id == R.id.editor_focus_round) {

            roundButton.setSelected(true);
            rectButton.setSelected(false);
            handButton.setSelected(false);

            setViewTint(roundButton, true);
            setViewTint(rectButton, false);
            setViewTint(handButton, false);

            operateLayout.setVisibility(View.GONE);

            // The shape and focusMode change only when a listener exists; without one the button
            // highlight moves but the mode stays the same.
            if (editorListener != null) {
                focusFilter.shape = 0;
                focusMode = 0;
                ((PhotoEditorActivity.EditorCallbackImpl) editorListener).applyFocus(focusFilter);

            }
        } else if (id == R.id.editor_focus_rect) {

            roundButton.setSelected(false);
            rectButton.setSelected(true);
            handButton.setSelected(false);

            setViewTint(roundButton, false);
            setViewTint(rectButton, true);
            setViewTint(handButton, false);
            operateLayout.setVisibility(View.GONE);
            if (editorListener != null) {
                focusFilter.shape = 1;
                focusMode = 1;
                ((PhotoEditorActivity.EditorCallbackImpl) editorListener).applyFocus(focusFilter);

            }
        } else if (id == R.id.editor_focus_hand) {

            roundButton.setSelected(false);
            rectButton.setSelected(false);
            handButton.setSelected(true);

            operateLayout.setVisibility(View.VISIBLE);

            setViewTint(roundButton, false);
            setViewTint(rectButton, false);
            setViewTint(handButton, true);

            // Unlike the shape buttons, hand mode sets focusMode without checking for a listener,
            // commits layers first, then starts the blur at strength 50 and index 0.
            focusMode = 2;
            commitLayers();
            if (editorListener != null) {
                blurFilter.strength = 50;
                ((PhotoEditorActivity.EditorCallbackImpl) editorListener).applyBlurry(blurFilter, 0, firstHandTouch);
            }
            firstHandTouch = false;

        } else if (id == R.id.editor_focus_last) {
            if (editorListener != null) {
                // undo returns the new state code, which then drives which arrows are enabled.
                navigationIndex = ((PhotoEditorActivity.EditorCallbackImpl) editorListener).undo();
            }
            updateArrowState();
        } else if (id == R.id.editor_focus_next) {
            if (editorListener != null) {
                navigationIndex = ((PhotoEditorActivity.EditorCallbackImpl) editorListener).redo();
            }
            updateArrowState();
        } else if (id == R.id.editor_focus_reset) {
            // Reset clears the crop tool's strokes and reads its stroke state back; with no crop
            // tool the index becomes 0, which enables both arrows.
            if (editorListener != null) {
                SingleImageView focusView = ((PhotoEditorActivity.EditorCallbackImpl) editorListener).activity.cropTool;
                if (focusView != null) focusView.resetStrokes();
                navigationIndex = focusView != null ? focusView.getStrokeState() : 0;
            }
            updateArrowState();
        } else if (id == R.id.editor_focus_reverse) {

            if (editorListener != null) {
                SingleImageView focusView = ((PhotoEditorActivity.EditorCallbackImpl) editorListener).activity.cropTool;
                // Because the flag is toggled with XOR, a second press restores the original
                // orientation; reversing is true only while applyBlurFilter runs.
                if (focusView != null) {
                    // flip the mask, rebuild it while flagged, then redraw
                    focusView.reversed ^= true;
                    focusView.reversing = true;
                    focusView.applyBlurFilter();
                    focusView.reversing = false;
                    focusView.forwardUpdate();
                }

            }

        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The crop tool's blurLevel follows the bar in every mode, including hand mode.
        if (editorListener != null) {
            SingleImageView focusView = ((PhotoEditorActivity.EditorCallbackImpl) editorListener).activity.cropTool;
            if (focusView != null) {
                focusView.blurLevel = progress;
            }
        }

        strengthText.setText("" + progress);

        // The shaped-focus preview is rebuilt only in modes 0 and 1 and only for progress above 0,
        // so strength is never set to 0 here; hand mode sends its value in onStopTrackingTouch
        // instead.
        if (focusMode != 2) {

//            如果是o 和 口
            try {
                if (editorHost != null && progress > 0) {
                    focusFilter.strength = progress;
                    // A single-item list is built, so only its first result is used for the
                    // preview; any exception from building is caught and ignored.
                    List<FilterResult> filterResults = editorHost.getFilterData()
                            .buildFilters(Collections
                                    .singletonList(new androidx.core.util.Pair<>(ImageFilterFocus.class, new ImageFilterFocus.Params(focusFilter))), false);
                    editorHost.setOutputListener(filterResults.get(0));
                }
            } catch (Exception ignored) {

            }
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Hand mode sends the strength only once per drag, when the finger lifts, together with
        // the paint size bar's current position.
        if (focusMode == 2) {
            if (editorListener != null) {
                int progress = seekBar.getProgress();
                int selectPosition = paintSizeSeekBar.getSelectPosition();
                ((PhotoEditorActivity.EditorCallbackImpl) editorListener).setSmoothValue(progress, selectPosition);
            }
        }
    }

    @Override
    public void onPointChanged(int value) {

        // The point value is scaled by 1.5 before being sent, for example 25 becomes 37.5.
        float v = value * 1.5f;
        if (editorListener != null) {
            ((PhotoEditorActivity.EditorCallbackImpl) editorListener).setPaintSize(v);
        }
    }

    /**
     * Runs on the main looper and holds the fragment only weakly, so a pending delayed message
     * does not keep a destroyed fragment in memory.
     */
    public static class FocusHandler extends Handler {

        public final WeakReference<FocusFragment> fragmentRef;

        public FocusHandler(FocusFragment fragment) {
            super(Looper.getMainLooper());
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            FocusFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // Only message 1, posted by the OK button, is handled; it pushes filter items with
            // setFilters and then calls showFragment.
            if (msg.what == 1) {
                if (fragment.editorHost != null) {
                    FilterData filterData = fragment.editorHost.getFilterData();
                    if (filterData != null) {
                        List<Adjustment> filters = filterData.getFilterItems();
                        fragment.editorHost.setFilters(filters);
                    }
                    fragment.editorHost.showFragment(fragment);
                }

            }

        }
    }

    /**
     * Does nothing in the DEFAULT theme; otherwise the selected view gets the editor theme accent
     * and the others get themeColor.
     */
    public final void setViewTint(AppCompatImageView view, boolean isTheme) {
        if (editorTheme != EditorCallback.BackgroundColor.DEFAULT) {
            if (isTheme) {
                view.setColorFilter(getResources().getColor(R.color.editor_theme_color),
                        PorterDuff.Mode.SRC_ATOP);
            } else {
                view.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Does nothing in the DEFAULT theme; true gives the normal themeColor and false gives the
     * point seek bar color, which updateArrowState uses for disabled arrows.
     */
    public final void setButtonTint(AppCompatImageButton imageButton, boolean isTheme) {
        if (editorTheme != EditorCallback.BackgroundColor.DEFAULT) {
            if (isTheme) {
                imageButton.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);

            } else {
                imageButton.setColorFilter(getResources().getColor(R.color.editor_point_seek_bar_point_color),
                        PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    public final void updateArrowState() {
        // Code 2 disables redo, 1 disables undo, 3 disables both, and any other value enables
        // both; for example, after a reset with no crop tool the index is 0 and both arrows are
        // enabled.
        if (navigationIndex == 2) {
            nextButton.setEnabled(false);
            lastButton.setEnabled(true);
            setButtonTint(nextButton, false);
            setButtonTint(lastButton, true);
        } else if (navigationIndex == 1) {
            nextButton.setEnabled(true);
            lastButton.setEnabled(false);
            setButtonTint(nextButton, true);
            setButtonTint(lastButton, false);

        } else if (navigationIndex == 3) {
            lastButton.setEnabled(false);
            nextButton.setEnabled(false);
            setButtonTint(lastButton, false);
            setButtonTint(nextButton, false);
        } else {
            lastButton.setEnabled(true);
            nextButton.setEnabled(true);
            setButtonTint(lastButton, true);
            setButtonTint(nextButton, true);

        }
    }

    @Override
    public void onFilterChanged(ImageFilterBlurry.Params blurFilter) {
        // Stored only when not null, as hand mode sets its strength. The preview is rebuilt only
        // when the radius is above 0.
        if (blurFilter != null) {
            this.blurFilter = blurFilter;
            if (editorHost != null) {
                // The preview is built from a new Params made from the stored filter, and only the
                // first result of the single-item list is used.
                if (blurFilter.radius > 0) {
                    List<FilterResult> results = editorHost.getFilterData()
                            .buildFilters(Collections.singletonList(new androidx.core.util.Pair<>(ImageFilterBlurry.class, new ImageFilterBlurry.Params(this.blurFilter))), false);

                    editorHost.setOutputListener(results.get(0));
                }
            }
        }
    }
}
