/*
 * Shows three seek bars for a border's outer width, inner width and fillet, and passes the user's
 * drags to a ValueSlider taken from the host activity. onCreate finds the host and slider and
 * picks tint colors by theme. onViewCreated binds the views, fetches the slider again if
 * onDestroyView cleared it, shows the inner row only for border type 1, seeds bars and labels from
 * the arguments, then attaches listeners and applies tints. onProgressChanged maps the outer bar
 * to setMax, the inner bar to setMin and the fillet bar to setProgress on the slider.
 */
package app.editor.ui2;

import app.editor.layer.CollageLayer;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.editor.EditorCallback;
import app.editor.ValueSlider;
import videoeditor.trimmer.videoeffects.glitch.R;

public class BorderFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {
    public SeekBar outerSeekBar;
    public SeekBar innerSeekBar;
    public SeekBar filletSeekBar;
    public Group innerGroup;
    public TextView outerValue;
    public TextView innerValue;
    public TextView filletValue;
    public LinearLayout innerLayout;
    public LinearLayout filletLayout;
    public LinearLayout mainLayout;
    public ValueSlider borderController;
    public AppCompatImageView outerIcon;
    public AppCompatImageView innerIcon;
    public AppCompatImageView filletIcon;
    public EditorCallback host;
    /**
     * Stays DEFAULT when the activity is not an EditorCallback, and DEFAULT leaves the layout
     * uncolored in onViewCreated.
     */
    public EditorCallback.BackgroundColor editorTheme = EditorCallback.BackgroundColor.DEFAULT;
    /**
     * Black tint on a white background by default; onCreate replaces both only for the WHITE
     * theme, so any other non-DEFAULT theme recolors with these defaults.
     */
    public int tintColor = Color.BLACK;
    public int activeColor = Color.WHITE;

    public BorderFragment() {
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        FragmentActivity activity = this.getActivity();
        if (activity instanceof EditorCallback) {
            this.host = (EditorCallback) activity;
            // The slider is taken here, and onViewCreated fetches it again if onDestroyView has
            // cleared it since.
            this.borderController = this.host.getValueSlider();
        }

        if (this.host != null) {
            this.editorTheme = this.host.getBackgroundColor();
        }

        if (this.editorTheme == EditorCallback.BackgroundColor.WHITE) {
            this.tintColor = this.getResources().getColor(R.color.editor_white_mode_color);
            this.activeColor = this.getResources().getColor(R.color.editor_white);
        }

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor_fragment_border_page, container, false);
    }

    public void onDestroyView() {
        super.onDestroyView();
        if (this.borderController != null) {
            // The fragment keeps no slider between views; the next onViewCreated fetches it again
            // from the host.
            this.borderController = null;
        }

    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.outerSeekBar = (SeekBar) view.findViewById(R.id.editor_borderOuterSeekBar);
        this.innerSeekBar = (SeekBar) view.findViewById(R.id.editor_borderInnerSeekBar);
        this.filletSeekBar = (SeekBar) view.findViewById(R.id.editor_borderFilletSeekBar);
        this.innerGroup = (Group) view.findViewById(R.id.editor_borderInnerGroup);
        this.outerValue = (TextView) view.findViewById(R.id.editor_borderOuterValue);
        this.innerValue = (TextView) view.findViewById(R.id.editor_borderInnerValue);
        this.filletValue = (TextView) view.findViewById(R.id.editor_borderFilletValue);
        this.filletLayout = (LinearLayout) view.findViewById(R.id.ll_border_fillet);
        this.innerLayout = (LinearLayout) view.findViewById(R.id.ll_border_inner);
        this.mainLayout = (LinearLayout) view.findViewById(R.id.editor_border_main);
        this.outerIcon = (AppCompatImageView) view.findViewById(R.id.editor_borderOuter);
        this.innerIcon = (AppCompatImageView) view.findViewById(R.id.editor_borderInner);
        this.filletIcon = (AppCompatImageView) view.findViewById(R.id.editor_borderFillet);
        // Needed after a view was destroyed and recreated, because onDestroyView nulls the slider
        // but onCreate does not run again.
        if (this.borderController == null && this.host != null) {
            this.borderController = this.host.getValueSlider();
        }
        if (this.borderController != null) {
            // The cast needs the slider to be a CollageLayer. Border type 1 shows both the inner
            // group and the inner row; any other type removes them with GONE.
            boolean hasInnerBorder = ((CollageLayer) this.borderController).getBorderType() == 1;
            this.innerGroup.setVisibility(hasInnerBorder ? View.VISIBLE : View.GONE);
            this.innerLayout.setVisibility(hasInnerBorder ? View.VISIBLE : View.GONE);
        }

        // Without arguments the bars keep their layout defaults and the labels stay unset; a
        // missing key reads as 0 or false.
        Bundle bundle = getArguments();
        if (bundle != null) {
            int outerWidth = bundle.getInt("outerBorderWidth");
            int innerWidth = bundle.getInt("innerBorderWidth");
            int filletWidth = bundle.getInt("filletBorderWidth");
            boolean regular = bundle.getBoolean("isRegular");
            this.outerSeekBar.setProgress(outerWidth);
            this.outerValue.setText("" + outerWidth);
            this.innerSeekBar.setProgress(innerWidth);
            // The inner label is scaled with integer division: progress 37 shows 100, and progress
            // 10 shows 1000 / 37 = 27.
            this.innerValue.setText("" + innerWidth * 100 / 37);
            this.filletSeekBar.setProgress(filletWidth);
            this.filletValue.setText("" + filletWidth);
            // isRegular alone decides whether the fillet row is shown.
            this.filletLayout.setVisibility(regular ? View.VISIBLE : View.GONE);
        }

        // Listeners are attached only after the seeding above, and onProgressChanged also ignores
        // changes that are not from the user.
        this.outerSeekBar.setOnSeekBarChangeListener(this);
        this.innerSeekBar.setOnSeekBarChangeListener(this);
        this.filletSeekBar.setOnSeekBarChangeListener(this);
        // Any theme other than DEFAULT gets the background, icon, label and seek bar colors set
        // here.
        if (this.editorTheme != EditorCallback.BackgroundColor.DEFAULT) {
            this.mainLayout.setBackgroundColor(this.activeColor);
            this.outerIcon.setColorFilter(this.tintColor);
            this.outerValue.setTextColor(this.tintColor);
            this.innerIcon.setColorFilter(this.tintColor);
            this.innerValue.setTextColor(this.tintColor);
            this.filletIcon.setColorFilter(this.tintColor);
            this.filletValue.setTextColor(this.tintColor);
            this.applyTint(this.filletSeekBar);
            this.applyTint(this.innerSeekBar);
            this.applyTint(this.outerSeekBar);
        }

    }

    /**
     * Tints the thumb and the progress drawable with SRC_ATOP, which keeps each drawable's shape
     * and replaces its color with tintColor. A null drawable is skipped.
     */
    public final void applyTint(SeekBar seekBar) {
        Drawable thumbDrawable = seekBar.getThumb();
        if (thumbDrawable != null) {
            thumbDrawable.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_ATOP);
        }

        Drawable progressDrawable = seekBar.getProgressDrawable();
        if (progressDrawable != null) {
            progressDrawable.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_ATOP);
        }

    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags reach the slider, and only while one is held; each bar updates its own
        // label first.
        if (fromUser && this.borderController != null) {
            if (seekBar == this.outerSeekBar) {
                this.outerValue.setText("" + progress);
                this.borderController.setMax(progress);
            } else if (seekBar == this.innerSeekBar) {
                // This uses the same 100 / 37 label scaling as the initial seeding, while the
                // slider gets the raw progress.
                this.innerValue.setText("" + progress * 100 / 37);
                this.borderController.setMin(progress);
            } else if (seekBar == this.filletSeekBar) {
                this.filletValue.setText("" + progress);
                this.borderController.setProgress(progress);
            }
        }

    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
