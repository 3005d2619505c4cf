package app.editor.ui3;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import assetdelivery.PackDependency;
import com.fenvaro.videoeditor.widget.view.RangeSeekBar;
import com.fenvaro.videoeditor.widget.view.VideoThumbnailView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.assetpacks.b2_2;
import com.google.android.play.core.assetpacks.c1_2;
import com.google.android.play.core.assetpacks.g0_2;
import com.google.android.play.core.assetpacks.m1_2;
import com.google.android.play.core.assetpacks.q_2;
import com.google.android.play.core.assetpacks.t0_2;
import com.google.android.play.core.assetpacks.v_2;

import app.util.crypto.Lazy;
import app.util.crypto.LazyProviders;
import app.util.crypto.Provider;

import play.core.util.UpdateSettings;

/**
 * Same slot reuse as EditorViewBindings. Kinds 0 to 2 hold views and kind 3 holds ten providers
 * for provide().
 */
public final class ProviderFactory implements Provider {
    public final Object root;
    public final Object leftView;
    public final Object rightView;
    public final Object extraView;
    public final Object seekBar;
    public final Object listView;
    public final Object trackView;
    public final Object titleText;
    public final Object durationText;
    public final Object timeText;

    public final int kind;

    public ProviderFactory(ConstraintLayout root, AppCompatImageView leftView, AppCompatImageView rightView, AppCompatImageView extraView, RecyclerView listView, RecyclerView trackView, AppCompatSeekBar seekBar, AppCompatTextView titleText, AppCompatTextView durationText, AppCompatTextView timeText) {
        this.root = root;
        this.leftView = leftView;
        this.rightView = rightView;
        this.extraView = extraView;
        this.listView = listView;
        this.trackView = trackView;
        this.seekBar = seekBar;
        this.titleText = titleText;
        this.durationText = durationText;
        this.timeText = timeText;
        this.kind = 0;
    }

    /**
     * Kind 2. Slots take the parameters of the same name, though listView holds a seek bar and
     * trackView a text view.
     */
    public ProviderFactory(ConstraintLayout root, AppCompatImageView leftView, AppCompatImageView rightView, AppCompatImageView extraView, AppCompatSeekBar seekBar, AppCompatSeekBar listView, AppCompatTextView titleText, AppCompatTextView durationText, AppCompatTextView timeText, AppCompatTextView trackView) {
        this.root = root;
        this.leftView = leftView;
        this.rightView = rightView;
        this.extraView = extraView;
        this.seekBar = seekBar;
        this.listView = listView;
        this.titleText = titleText;
        this.durationText = durationText;
        this.timeText = timeText;
        this.trackView = trackView;
        this.kind = 2;
    }

    /**
     * Kind 1. The extraView parameter goes into the seekBar slot and the seekBar parameter into
     * extraView. Readers must cast the slots accordingly.
     */
    public ProviderFactory(ConstraintLayout root, AppCompatImageView leftView, AppCompatImageView rightView, AppCompatSeekBar extraView, RangeSeekBar seekBar, TabLayout listView, AppCompatTextView titleText, AppCompatTextView durationText, AppCompatTextView timeText, VideoThumbnailView trackView) {
        this.root = root;
        this.leftView = leftView;
        this.rightView = rightView;
        this.seekBar = extraView;
        this.extraView = seekBar;
        this.listView = listView;
        this.titleText = titleText;
        this.durationText = durationText;
        this.timeText = timeText;
        this.trackView = trackView;
        this.kind = 1;
    }

    /**
     * Kind 3. Slots get the providers in argument order, and provide() passes them on in that same
     * order.
     */
    public ProviderFactory(Provider first, Provider second, Provider third, Provider fourth, Provider fifth, Provider sixth, Provider seventh, Provider eighth, Provider ninth, Provider tenth) {
        this.root = first;
        this.leftView = second;
        this.rightView = third;
        this.extraView = fourth;
        this.listView = fifth;
        this.trackView = sixth;
        this.seekBar = seventh;
        this.titleText = eighth;
        this.durationText = ninth;
        this.timeText = tenth;
        this.kind = 3;
    }

    /**
     * Valid only for kinds 0 to 2. In kind 3, root holds a Provider and the cast throws.
     */
    public ConstraintLayout getRoot() {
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

    /**
     * Kind 3 only. Each call builds a new b2_2. LeftView and titleText go in wrapped as Lazy and
     * are not resolved here, while the other eight are resolved at once.
     */
    @Override
    public Object provide() {
        return new b2_2((v_2)((Provider)this.root).provide(), (Lazy)LazyProviders.of((Provider)this.leftView), (q_2)((Provider)this.rightView).provide(), (PackDependency)((Provider)this.extraView).provide(), (c1_2)((Provider)this.listView).provide(), (t0_2)((Provider)this.trackView).provide(), (g0_2)((Provider)this.seekBar).provide(), (Lazy)LazyProviders.of((Provider)this.titleText), (UpdateSettings)((Provider)this.durationText).provide(), (m1_2)((Provider)this.timeText).provide());
    }
}
