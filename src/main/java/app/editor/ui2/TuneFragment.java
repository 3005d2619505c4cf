/*
 * Lets the user tune an image with a horizontal list of filters and one seek bar. Picking a filter
 * maps its min..max range onto the bar as 0..max-min. Moving the bar writes the value into that
 * filter's params and updates appliedValues, a list of (filter class, params) pairs for
 * non-default values, then has the host render them through the session's buildFilters. OK hands
 * the session's filter items to setFilters. Cancel, discard, and leaving without applying push
 * those items back with setEffectList instead. Every host call is skipped when the activity is not
 * an EditorHost.
 */
package app.editor.ui2;

import app.editor.EditorCallback;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.photos.imagefilters.FilterCatalog;
import com.fenvaro.photos.imagefilters.ImageFilter;

import java.util.ArrayList;
import java.util.List;

import app.editor.EditorHost;
import app.editor.FilterData;
import l8.Adjustment;
import filterparams.FilterParam;
import filterparams.ProgressFilterParams;
import i8.FilterResult;
import androidx.core.util.Pair;
import videoeditor.trimmer.videoeffects.glitch.R;

public class TuneFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, TuneAdapter.OnFilterSelectedListener {

    /**
     * Position in the tune filter list that is selected when the view is first created.
     */
    public static final int initialIndex = 0;
    /**
     * Set in onCreate only when the activity implements EditorHost. Otherwise it stays null and no
     * effect is ever pushed.
     */
    public EditorHost editorCallback;
    public RecyclerView tuneMenu;
    public TuneAdapter adapter;
    public List<ImageFilter.FilterInfo> filters;
    /**
     * Once true, onDestroyView no longer pushes the session's filter items back to the host.
     */
    public boolean applied = false;
    public LinearLayout tuneContainer;
    public SeekBar seekBar;
    public TextView seekValueView;
    public TextView titleView;
    public ImageButton cancelButton;
    public ImageButton okButton;
    public ImageButton resetButton;
    /**
     * Holds one entry per filter class whose value differs from its default. applyProgress adds an
     * entry when a filter leaves its default and removes it when the filter returns there, so the
     * list order is the order of first change.
     */
    public List<Pair<Class<? extends ImageFilter>, ? extends FilterParam>> appliedValues = new ArrayList<>(); // 记录当前滤镜集合
    public ImageFilter.FilterInfo currentFilter; // 当前正在操作的滤镜
    /**
     * Set on the first drag release. confirmCancel uses it to decide whether to ask before
     * closing.
     */
    public boolean seekTouched = false;

    public EditorCallback.BackgroundColor editMode = EditorCallback.BackgroundColor.DEFAULT;
    public int mainColor = Color.BLACK;
    public int backgroundColor = Color.WHITE;
    public int thumbColor = Color.BLACK;
    public int progressColor = Color.BLACK;

    public TuneFragment() {
        // 实例化后未使用
        new androidx.constraintlayout.widget.ConstraintSet();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity instanceof EditorHost) {
            editorCallback = (EditorHost) activity;
        }

        if (null != editorCallback) {
            editMode = editorCallback.getBackgroundColor();
        }

        // Only WHITE replaces the colors. Any other non-default mode keeps the black/white
        // defaults, but onViewCreated still applies them because it tests for != DEFAULT.
        if (editMode == EditorCallback.BackgroundColor.WHITE) {
            mainColor = getResources().getColor(R.color.editor_white_mode_color);
            backgroundColor = getResources().getColor(R.color.editor_white);
            thumbColor = getResources().getColor(R.color.editor_white_mode_seekbar_thumb_color);
            progressColor = getResources().getColor(R.color.editor_white_mode_seekbar_bg_color);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor_fragment_tunes2, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving without OK or a cancel path pushes the session's filter items back to the host,
        // replacing any preview built from appliedValues.
        if (!applied) {
            if (null != editorCallback) {

                FilterData session = editorCallback.getFilterData();

                if (null != session) {
                    // filter session中获取editor操作后的filterItems列表集合
                    List<Adjustment> filterItems = session.getFilterItems();
                    editorCallback.setEffectList(filterItems);
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        tuneContainer = view.findViewById(R.id.editor_tuneContainer);
        tuneMenu = view.findViewById(R.id.editor_tuneMenuRecyclerView);
        LinearLayoutManager ms = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        tuneMenu.setLayoutManager(ms);
        filters = FilterCatalog.tuneFilters;
        adapter = new TuneAdapter(getContext(), filters);
        adapter.mode = editMode;
        adapter.styleIconColor = mainColor;
        // Taps on list items come back through onFilterSelected.
        adapter.listener = this;
        tuneMenu.setAdapter(adapter);

        titleView = view.findViewById(R.id.editor_tuneTitle);
        seekValueView = view.findViewById(R.id.editor_tuneSeekValue);
        resetButton = view.findViewById(R.id.editor_tuneReset);
        seekBar = view.findViewById(R.id.editor_tuneSeekBar);
        seekBar.setOnSeekBarChangeListener(this);
        resetButton.setOnClickListener(this);
        cancelButton = view.findViewById(R.id.editor_tuneMenuCancel);
        cancelButton.setOnClickListener(this);
        okButton = view.findViewById(R.id.editor_tuneMenuOk);
        okButton.setOnClickListener(this);
        // This must run after the seek bar, title, value text and reset button have been looked
        // up, because onFilterSelected writes to all of them.
        onFilterSelected(filters.get(initialIndex));

        // set theme
        if (editMode != EditorCallback.BackgroundColor.DEFAULT) {
            tuneContainer.setBackgroundColor(backgroundColor);
            resetButton.setColorFilter(mainColor);
            seekValueView.setTextColor(mainColor);
            cancelButton.setColorFilter(mainColor);
            okButton.setColorFilter(mainColor);
            titleView.setTextColor(mainColor);

            if (currentFilter == null) return;
            String name = currentFilter.getName();
            if (!"HUE".equals(name)
                    || !"TEMPERATURE".equals(name)) {

                Drawable thumbDrawable = seekBar.getThumb();
                if (thumbDrawable != null) {
                    thumbDrawable.setColorFilter(thumbColor, PorterDuff.Mode.SRC_ATOP);
                }

                Drawable progressDrawable = seekBar.getProgressDrawable();
                if (progressDrawable != null) {
                    progressDrawable.setColorFilter(progressColor, PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
    }

    /**
     * Used by cancel when the bar was never dragged. It marks the fragment applied and restores
     * the session items, so no preview survives, then asks the host to show this fragment.
     */
    public final void applyAndClose() {
        // 应用调节
        applied = true;
        // 直接显示列表
        if (null != editorCallback) {
            FilterData session = editorCallback.getFilterData();

            if (null != session) {
                // filter session中获取editor操作后的filterItems列表集合
                List<Adjustment> filterItems = session.getFilterItems();
                editorCallback.setEffectList(filterItems);
            }
            editorCallback.showFragment(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.editor_tuneMenuCancel) {
            confirmCancel();
        } else if (id == R.id.editor_tuneMenuOk) {
            // 应用调节
            applied = true;
            // 直接显示列表
            if (null != editorCallback) {
                FilterData session = editorCallback.getFilterData();

                if (null != session) {
                    // filter session中获取editor操作后的filterItems列表集合
                    List<Adjustment> filterItems = session.getFilterItems();
                    // Unlike the cancel paths, OK passes the session items to setFilters rather
                    // than setEffectList.
                    editorCallback.setFilters(filterItems);
                }
                editorCallback.showFragment(this);
            }
        } else if (id == R.id.editor_tuneReset) {
            // 重置为默认值
            if (currentFilter != null) {
                if (null != currentFilter) {
                    FilterParam filterParams = currentFilter.getParams();
                    if (filterParams instanceof ProgressFilterParams) {
                        ProgressFilterParams params = (ProgressFilterParams) filterParams;
                        params.getMax();
                        int min = params.getMin();
                        int defualt = params.defaultValue;
                        // The bar position for the default value. For example, min -100 and
                        // default 0 give position 100. applyProgress then sees the default and
                        // drops this filter's entry from appliedValues.
                        int progress = defualt - min;
                        seekBar.setProgress(progress);
                        applyProgress(progress);
                    }
                }

                if (null != adapter && null != appliedValues)
                    adapter.updateItems(appliedValues);

            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser skips programmatic setProgress calls, such as those in onFilterSelected. The
        // reset button calls applyProgress directly instead.
        if (fromUser && editorCallback != null) {
            EditorHost.CropMode cropMode = editorCallback.getCropMode();

            // Effects update live while dragging only in Single crop mode. Other modes wait for
            // onStopTrackingTouch.
            if (cropMode == EditorHost.CropMode.Single) {
                // 更新滤镜
                applyProgress(progress);
                if (null != adapter && null != appliedValues)
                    adapter.updateItems(appliedValues);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seekTouched = true;
        if (editorCallback != null && editorCallback.getCropMode() != EditorHost.CropMode.Single) {
            applyProgress(seekBar.getProgress());
        }
        // The adapter is refreshed in every mode, so the list can mark the filters that are
        // currently changed.
        if (null != adapter && null != appliedValues)
            adapter.updateItems(appliedValues);
    }

    public void confirmCancel() {
        // seekTouched is set only when a drag ends, so a change made only with the reset button
        // still closes without the dialog.
        if (!seekTouched) {
            applyAndClose();
        } else {
            CancelOperateDialog mDialog = new CancelOperateDialog(getActivity(), editMode);
            mDialog.listener = new CancelOperateDialog.CancelListener() {
                @Override
                public void onDiscard(CancelOperateDialog dialog) {
                    // Here the session items are pushed and the host is asked to show this
                    // fragment only when a session exists.
                    dialog.dismiss();
                    applied = true;
                    // 直接显示列表
                    if (null != editorCallback) {
                        FilterData session = editorCallback.getFilterData();
                        if (null != session) {
                            // filter session中获取editor操作后的filterItems列表集合
                            List<Adjustment> filterItems = session.getFilterItems();
                            editorCallback.setEffectList(filterItems);
                            editorCallback.showFragment(TuneFragment.this);
                        }

                    }
                }
            };
            mDialog.show();
        }
    }

    /**
     * Converts a bar position into the current filter's value, keeps appliedValues in step,
     * updates the reset button and value text, and re-renders through the host. Any exception is
     * logged and swallowed.
     */
    public final void applyProgress(int progress) {
        try {
            if (currentFilter == null) return;
            if (appliedValues == null) return;
            // 获取当前滤镜
            Class<? extends ImageFilter> clazz = currentFilter.getFilterClass();

            Pair<Class<? extends ImageFilter>, ? extends FilterParam> matchedValue = null;
            // 在已经调节过的滤镜中获取匹配项
            int selectedIndex = -1;
            int size = appliedValues.size();
            // Linear search for the first entry with the same filter class. selectedIndex stays -1
            // when there is none.
            for (int index = selectedIndex + 1; index < size; index++) {
                Pair<Class<? extends ImageFilter>, ? extends FilterParam> item = appliedValues.get(index);
                if (item.first == clazz) {
                    selectedIndex = index;
                    matchedValue = item;
                    break;
                }
            }
            FilterParam params = matchedValue != null ? matchedValue.second : null;
            boolean newParams = false;
            // With no entry yet, the filter's own params are used and flagged new, so they are
            // only added when they leave the default.
            if (params == null) {
                newParams = true;
                params = currentFilter.getParams();
            }
            if (params instanceof ProgressFilterParams) {
                // For example, min -100 and position 150 give the value 50.
                int currentProgress = progress + ((ProgressFilterParams) params).getMin();
                boolean isReset = ((ProgressFilterParams) params).defaultValue == currentProgress;
                // Reset is enabled only while the value differs from the default. The state is
                // written only when it actually changes.
                if (resetButton.isEnabled() == isReset) {
                    resetButton.setEnabled(!isReset);
                }
                seekValueView.setText(String.valueOf(currentProgress));
                ((ProgressFilterParams) params).progress = currentProgress;
                // 重新渲染效果
                if (null != editorCallback) {
                    FilterData session = editorCallback.getFilterData();

                    // A new, non-default value adds an entry. A value that returns to the default
                    // removes the existing entry. An existing non-default entry needs no list
                    // change, because its params were just updated.
                    if (newParams && !isReset) {
                        Pair<Class<? extends ImageFilter>, FilterParam> param = new Pair<>(clazz, params);
                        appliedValues.add(param);

                    } else if (isReset && selectedIndex != -1) {
                        appliedValues.remove(selectedIndex);
                    }

                    // With nothing changed, the session's own filter items are shown instead of an
                    // empty build.
                    if (appliedValues.size() > 0) {

                        List<FilterResult> result = session.buildFilters(appliedValues, false);
                        // 设置filter results给用于绘制Filter效果
                        editorCallback.setEffects(result);

                    } else {
                        // filter session中获取editor操作后的filterItems列表集合
                        List<Adjustment> filterItems = session.getFilterItems();
                        editorCallback.setEffectList(filterItems);
                    }

                }

            }
        } catch (Exception e) {
            // The exception is only logged, so the value text or reset button may already reflect
            // the new value when rendering fails.
            Log.e("TuneFragment", "applyProgress failed", e);
        }

    }

    @Override
    public void onFilterSelected(ImageFilter.FilterInfo filter) {
        // 切换滤镜项
        if (filter == null) return;
        Class<? extends ImageFilter> clazz = filter.getFilterClass();
        FilterParam params = null;
        // There is no break, so if a class appeared twice the last matching entry's params would
        // win.
        for (Pair<Class<? extends ImageFilter>, ? extends FilterParam> appliedValue : appliedValues) {
            if (appliedValue.first == clazz) {
                params = (FilterParam) appliedValue.second;
            }
        }
        if (params == null) {
            params = filter.getParams();
        }

        if (params instanceof ProgressFilterParams) {
            int currentProgress = ((ProgressFilterParams) params).progress;
            int max = ((ProgressFilterParams) params).getMax();
            int min = ((ProgressFilterParams) params).getMin();
            int defaultProgress = ((ProgressFilterParams) params).defaultValue;
            // For example, min -100 and max 100 give a bar of 0..200, and a value of 30 sits at
            // position 130.
            seekBar.setMax(max - min);
            seekBar.setProgress(currentProgress - min);
            titleView.setText(filter.getTitle());
            seekValueView.setText(String.valueOf(((ProgressFilterParams) params).progress));
            // True when the stored value differs from the default, which is when reset should be
            // enabled.
            boolean isReset = defaultProgress != currentProgress;
            if (resetButton.isEnabled() != isReset) {
                resetButton.setEnabled(isReset);
            }
        }

        // Set even when the params are not progress params, so reset and applyProgress then do
        // nothing for this filter.
        currentFilter = filter;
        // 设置调节条的显示效果
        if (null != seekBar.getProgressDrawable()) {
            // The old drawable's bounds are copied onto the new one so it draws at the right size
            // right away.
            Rect bounds = seekBar.getProgressDrawable().getBounds();
            if (null != bounds) {
                // HUE and TEMPERATURE always get their gradient tracks, whatever the theme. Other
                // filters get the track matching editMode.
                if ("HUE".equals(filter.getName())) {
                    seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.editor_tone_gradient_seek_bar_selector));
                }else if ("TEMPERATURE".equals(filter.getName())) {
                    seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.editor_temperature_gradient_seek_bar_selector));
                }else {
                    if (editMode != EditorCallback.BackgroundColor.DEFAULT) {
                        seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.editor_white_seek_bar_selector));
                    } else {
                        seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.editor_default_seek_bar_selector));
                    }
                }
                seekBar.getProgressDrawable().setBounds(bounds);
            }
        }

    }
}
