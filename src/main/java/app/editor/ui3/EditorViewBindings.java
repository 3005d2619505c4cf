/*
 * Keeps the views of one screen in untyped public slots, with kind telling which constructor
 * filled them, and callers read a slot and cast it to the type that constructor took. The four
 * constructors are told apart by their parameter types. Their parameter order does not follow the
 * field order, so the same position can land in different slots. Every constructor writes all
 * eleven slots and always puts a ConstraintLayout in root, which is what getRoot relies on.
 */
package app.editor.ui3;

import android.view.View;
import android.widget.FrameLayout;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.ContentLoadingProgressBar;
import com.fenvaro.videoeditor.widget.view.range.RangeView;
import com.fenvaro.videoeditor.widget.view.timeline.TimeLineSeekBar;
import com.fenvaro.videoeditor.widget.view.track.NestedLayout;
import com.fenvaro.videoeditor.widget.view.track.TrackLayout;
import com.fenvaro.videoeditor.widget.view.track.TrackView;
import com.lansosdk.videoeditor.LSOEditPlayer;

/**
 * One holder whose eleven untyped slots are reused by several constructors; kind records which
 * constructor ran and so how each slot must be cast. Kinds 0 to 3 hold the views of four screens
 * (audio edit, preview, share, track list). Casting a slot to another kind's type throws
 * ClassCastException. (Its other kinds, the ad SDK's request queue and provider set and Lottie's
 * transform animations, are those libraries' own code and are left out.)
 */
public final class EditorViewBindings {
    public final Object root;
    public final Object pivot;
    public final Object translation;
    public final Object scale;
    public final Object rotation;
    /**
     * Not final, unlike the other slots, so code holding the instance can replace these three
     * views after construction.
     */
    public Object extraOne;
    public Object extraTwo;
    public Object extraThree;
    public final Object alpha;
    public final Object extraFour;
    public final Object extraFive;
    // Selects which role the shared fields play for this instance.
    public final int kind;

    /**
     * Kind 3: six image views fill pivot through extraTwo, then the track widgets fill extraThree,
     * alpha, extraFour and extraFive in that order.
     */
    public EditorViewBindings(ConstraintLayout root, AppCompatImageView pivot, AppCompatImageView translation, AppCompatImageView scale, AppCompatImageView rotation, AppCompatImageView extraOne, AppCompatImageView extraTwo, NestedLayout extraThree, TrackLayout alpha, TimeLineSeekBar extraFour, TrackView extraFive) {
        this.root = root;
        this.pivot = pivot;
        this.translation = translation;
        this.scale = scale;
        this.rotation = rotation;
        this.extraOne = extraOne;
        this.extraTwo = extraTwo;
        this.extraThree = extraThree;
        this.alpha = alpha;
        this.extraFour = extraFour;
        this.extraFive = extraFive;
        this.kind = 3;
    }

    /**
     * Kind 0: scale gets the RangeView and rotation the seek bar, and the six text views fill
     * extraOne, extraTwo, extraThree, alpha, extraFour and extraFive in parameter order.
     */
    public EditorViewBindings(ConstraintLayout root, AppCompatImageView pivot, AppCompatImageView translation, RangeView scale, AppCompatSeekBar rotation, AppCompatTextView extraOne, AppCompatTextView extraTwo, AppCompatTextView extraThree, AppCompatTextView alpha, AppCompatTextView extraFour, AppCompatTextView extraFive) {
        this.root = root;
        this.pivot = pivot;
        this.translation = translation;
        this.scale = scale;
        this.rotation = rotation;
        this.extraOne = extraOne;
        this.extraTwo = extraTwo;
        this.extraThree = extraThree;
        this.alpha = alpha;
        this.extraFour = extraFour;
        this.extraFive = extraFive;
        this.kind = 0;
    }

    /**
     * Kind 1: the three image buttons come before the seek bar in the parameter list but land in
     * scale, extraThree and alpha, while the seek bar lands in rotation, so arguments must follow
     * this parameter order, not the field order.
     */
    public EditorViewBindings(ConstraintLayout root, LSOEditPlayer pivot, Guideline translation, AppCompatImageButton scale, AppCompatImageButton extraThree, AppCompatImageButton alpha, AppCompatSeekBar rotation, Toolbar extraFour, AppCompatTextView extraOne, AppCompatTextView extraTwo, View extraFive) {
        this.root = root;
        this.pivot = pivot;
        this.translation = translation;
        this.scale = scale;
        this.extraThree = extraThree;
        this.alpha = alpha;
        this.rotation = rotation;
        this.extraFour = extraFour;
        this.extraOne = extraOne;
        this.extraTwo = extraTwo;
        this.extraFive = extraFive;
        this.kind = 1;
    }

    /**
     * Kind 2: the button goes to scale and the Guideline to rotation, the three image views fill
     * pivot, translation and extraThree, and the text view passed last ends up in extraOne.
     */
    public EditorViewBindings(ConstraintLayout root, AppCompatButton scale, Guideline rotation, AppCompatImageButton extraTwo, AppCompatImageView pivot, AppCompatImageView translation, AppCompatImageView extraThree, FrameLayout alpha, ConstraintLayout extraFour, ContentLoadingProgressBar extraFive, AppCompatTextView extraOne) {
        this.root = root;
        this.scale = scale;
        this.rotation = rotation;
        this.extraTwo = extraTwo;
        this.pivot = pivot;
        this.translation = translation;
        this.extraThree = extraThree;
        this.alpha = alpha;
        this.extraFour = extraFour;
        this.extraFive = extraFive;
        this.extraOne = extraOne;
        this.kind = 2;
    }

    /**
     * The screen's root view.
     */
    public ConstraintLayout getRoot() {
        // Each branch casts root the same way, and every constructor here stores a
        // ConstraintLayout there, so the cast succeeds for all four kinds; a null root passed in
        // comes back as null.
        switch (kind) {
            case 0:
                return (ConstraintLayout)this.root;
            case 1:
                return (ConstraintLayout)this.root;
            case 2:
                return (ConstraintLayout)this.root;
            default :
                return (ConstraintLayout)this.root;
        }
    }
}
