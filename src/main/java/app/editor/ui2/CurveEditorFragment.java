/*
 * Runs the curve-adjustment panel: a cancel button, an OK button and a radio group choosing which
 * colour channel the host's curve view edits. The host is the activity, taken only if it
 * implements EditorCallback; its CheckedState object is cast to CurveView throughout, so it must
 * be that view. A channel pick writes a channel number into the curve view and remembers the
 * button id. Cancel hands the filter items to setEffectList and OK hands them to setFilters; both
 * then call showFragment(this) and store the remembered id back into CheckedState. onDestroyView
 * runs the cancel steps when neither button was pressed.
 */
package app.editor.ui2;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.fenvaro.lib.photos.editor.widget.CurveView;

import java.util.List;

import app.editor.CheckedState;
import app.editor.EditorCallback;
import app.editor.FilterData;
import l8.Adjustment;
import videoeditor.trimmer.videoeffects.glitch.R;

public class CurveEditorFragment extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Null when the activity does not implement EditorCallback, in which case every host call in
     * this class is skipped.
     */
    public EditorCallback host;
    public ConstraintLayout mainLayout;
    public ImageButton cancelButton;
    public ImageButton okButton;
    public AppCompatTextView titleView;
    public RadioGroup channelSelector;
    /**
     * -1 means no saved channel button; it is updated only when the choice reaches a non-null
     * curve view.
     */
    public int checkedId = -1;
    /**
     * Set by either button so onDestroyView does not repeat the hand-back to the host.
     */
    public boolean finished = false;
    /**
     * In any non-DEFAULT mode other than WHITE, the black tint and white background below are
     * applied unchanged.
     */
    public EditorCallback.BackgroundColor colorMode = EditorCallback.BackgroundColor.DEFAULT;
    public int tintColor = Color.BLACK;
    public int backgroundColor = Color.WHITE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        androidx.fragment.app.FragmentActivity activity = getActivity();
        // Restores the last channel button from the host's shared state, so reopening the panel
        // shows the same channel.
        if (activity instanceof EditorCallback) {
            host = (EditorCallback) activity;
            CheckedState checkedState = host.getCheckedState();
            if (checkedState != null) {
                checkedId = checkedState.getCheckedId();
            }
        }
        if (host != null) {
            colorMode = host.getBackgroundColor();
        }
        // Only WHITE mode swaps in resource colours; onViewCreated applies the colours only when
        // the mode is not DEFAULT.
        if (colorMode == EditorCallback.BackgroundColor.WHITE) {
            tintColor = getResources().getColor(videoeditor.trimmer.videoeffects.glitch.R.color.editor_white_mode_color);
            backgroundColor = getResources().getColor(videoeditor.trimmer.videoeffects.glitch.R.color.editor_white);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor_fragment_curve, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving without OK or cancel behaves like cancel: the current filter items go to
        // setEffectList, not setFilters.
        if (!finished) {
            if (host != null) {
                FilterData filterData = host.getFilterData();
                if (filterData != null) {
                    List<Adjustment> list = filterData.getFilterItems();
                    host.setEffectList(list);
                }
                host.showFragment(this);

                CheckedState checkedState = host.getCheckedState();
                if (checkedState != null) {
                    checkedState.setCheckedId(checkedId);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (host != null) {
            CheckedState checkedState = host.getCheckedState();
            if (checkedState != null) {
                ((CurveView) checkedState).setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (host != null) {
            CheckedState checkedState = host.getCheckedState();
            if (checkedState != null) {
                ((CurveView) checkedState).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mainLayout = view.findViewById(R.id.editor_curve_main);
        cancelButton = view.findViewById(R.id.editor_curveCancel);
        okButton = view.findViewById(R.id.editor_curveOk);
        titleView = view.findViewById(R.id.editor_curveTitle);
        channelSelector = view.findViewById(R.id.editor_curveSelector);
        // The listener is attached before check() so that check() reaches onCheckedChanged when it
        // changes the selection, which pushes the restored channel to the curve view.
        channelSelector.setOnCheckedChangeListener(this);
        if (checkedId != -1) {
            channelSelector.check(checkedId);
        }
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        if (colorMode != EditorCallback.BackgroundColor.DEFAULT) {
            mainLayout.setBackgroundColor(backgroundColor);
            cancelButton.setColorFilter(tintColor);
            okButton.setColorFilter(tintColor);
            titleView.setTextColor(tintColor);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Maps each button to a channel number: RGB 0, R 1, G 2, B 3; for example, picking
        // editor_curveG sets channel 2, redraws the view and records that button id. Other ids are
        // ignored.
        if (i == R.id.editor_curveRGB) {
            if (host != null) {
                CheckedState checkedState = host.getCheckedState();
                if (checkedState != null) {
                    CurveView curveView = (CurveView) checkedState;
                    curveView.channel = 0;
                    // Redraws the curve view so it shows the newly chosen channel.
                    curveView.invalidate();
                    checkedId = R.id.editor_curveRGB;
                }
            }
        } else if (i == R.id.editor_curveR) {
            if (host != null) {
                CheckedState checkedState = host.getCheckedState();
                if (checkedState != null) {
                    CurveView curveView = (CurveView) checkedState;
                    curveView.channel = 1;
                    curveView.invalidate();
                    checkedId = R.id.editor_curveR;
                }
            }
        } else if (i == R.id.editor_curveG) {
            if (host != null) {
                CheckedState checkedState = host.getCheckedState();
                if (checkedState != null) {
                    CurveView curveView = (CurveView) checkedState;
                    curveView.channel = 2;
                    curveView.invalidate();
                    checkedId = R.id.editor_curveG;
                }
            }
        } else if (i == R.id.editor_curveB) {
            if (host != null) {
                CheckedState checkedState = host.getCheckedState();
                if (checkedState != null) {
                    CurveView curveView = (CurveView) checkedState;
                    curveView.channel = 3;
                    curveView.invalidate();
                    checkedId = R.id.editor_curveB;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.editor_curveCancel) {
            // Marks the panel as finished before the hand-back, so the later onDestroyView skips
            // its own cancel steps.
            finished = true;
            if (host != null) {
                FilterData filterData = host.getFilterData();
                if (filterData != null) {
                    List<Adjustment> list = filterData.getFilterItems();
                    host.setEffectList(list);
                }
                host.showFragment(this);

                CheckedState checkedState = host.getCheckedState();
                if (checkedState != null) {
                    checkedState.setCheckedId(checkedId);
                }
            }
        } else if (id == R.id.editor_curveOk) {
            // Differs from cancel only in passing the items to setFilters instead of
            // setEffectList.
            finished = true;
            if (host != null) {
                FilterData filterData = host.getFilterData();
                if (filterData != null) {
                    List<Adjustment> list = filterData.getFilterItems();
                    host.setFilters(list);
                }
                host.showFragment(this);

                CheckedState checkedState = host.getCheckedState();
                if (checkedState != null) {
                    checkedState.setCheckedId(checkedId);
                }
            }
        }
    }
}
