package app.gallery2;

import android.util.SparseArray;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import cc.k_2;
import cc.n_2;

import com.fenvaro.photos.gallery.ui.GalleryHomeActivity;
import com.fenvaro.photos.gallery.ui.libhome.LibHomeActivity;
import com.fenvaro.videoeditor.vo.TextLayerItem;
import com.fenvaro.videoeditor.widget.view.range.RangeDragState;
import com.fenvaro.videoeditor.widget.view.range.RangeView;
import com.google.android.exoplayer2.q_2;

import app.editor.adapter.BackgroundAdapter2;

import solnelor.AudioEditFragment;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import oa.t_2;
import oa.u_2;

import app.editor.text.TextStyleFragment;

import app.editor.ui3.EditorViewBindings;

import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * One class serves several listener roles. kind records which constructor ran, and payload and
 * host hold that role's two objects, which are cast back on each call.
 */
public final class EditorCallback implements com.google.android.material.tabs.c_2.b_2, RangeView.OnRangeChangeListener, BackgroundAdapter2.BackgroundCallback, n_2.b_2, n_2.a_2 {
    public final int kind;
    public final Object host;
    public final Object payload;

    /**
     * Kinds 0 and 1 hold the layout params in host and the activity in payload.
     */
    public EditorCallback(GalleryHomeActivity galleryHomeActivity, LinearLayout.LayoutParams layoutParams) {
        this.kind = 0;
        this.payload = galleryHomeActivity;
        this.host = layoutParams;
    }

    public EditorCallback(LinearLayout.LayoutParams layoutParams, LibHomeActivity libHomeActivity) {
        this.kind = 1;
        this.host = layoutParams;
        this.payload = libHomeActivity;
    }

    public EditorCallback(List list, TextStyleFragment textStyleFragment) {
        this.kind = 3;
        this.payload = list;
        this.host = textStyleFragment;
    }

    /**
     * Called as kind 3, with the style list in payload and the fragment in host. An index outside
     * 0..size-1 is ignored and nobody is notified.
     */
    @Override
    public void P(int i) {
        List arrayList = (List) this.payload;
        TextStyleFragment textStyleFragment = (TextStyleFragment) this.host;
        int i2 = TextStyleFragment.defaultIndex;
        if (i < arrayList.size() && i >= 0) {
            TextLayerItem textLayerItem = textStyleFragment.textLayer;
            // Without a text layer the listener is still notified, but no style is stored.
            if (textLayerItem != null) {
                textLayerItem.fontStyle = i;
            }
            textStyleFragment.notifyEditListener();
        }
    }
    /**
     * Called as kind 2. Range values are in units 1000 times smaller than milliseconds, so they
     * are divided by 1000 before being used as milliseconds.
     */
    public void onRangeChanged(RangeDragState rangeDragState, float f, float f2, float f3, float f4, float f5) {
        EditorViewBindings editorViewBindings = (EditorViewBindings) this.payload;
        AudioEditFragment audioEditFragment = (AudioEditFragment) this.host;
        AudioEditFragment companion = AudioEditFragment.Companion;
        // A null state maps to -1, which matches no branch, so nothing happens.
        int i = rangeDragState == null ? -1 : AudioEditFragment.WhenMappings.$SwitchMap$com$fenvaro$videoeditor$widget$view$range$a_2[rangeDragState.ordinal()];
        // Branch 1 hides the label with 4 (INVISIBLE, which keeps its layout space), shows f4 - f3
        // as the total, and seeks to f3.
        if (i != 1) {
            if (i != 2) {
                if (i != 3) {
                    // Branches 3 and 4 move the label left by half its width so it is centred on
                    // the value's x position.
                    if (i == 4) {
                        ((AppCompatTextView) editorViewBindings.extraThree).setText(audioEditFragment.getDateFormat().format(new Date(((long) f4) / 1000)));
                        ((AppCompatTextView) editorViewBindings.extraThree).setTranslationX(((RangeView) editorViewBindings.scale).valueToX(f4) - (((AppCompatTextView) editorViewBindings.extraThree).getWidth() / 2));
                        ((AppCompatTextView) editorViewBindings.extraThree).setVisibility(0);
                    }
                } else {
                    ((AppCompatTextView) editorViewBindings.extraThree).setText(audioEditFragment.getDateFormat().format(new Date(((long) f3) / 1000)));
                    ((AppCompatTextView) editorViewBindings.extraThree).setTranslationX(((RangeView) editorViewBindings.scale).valueToX(f3) - (((AppCompatTextView) editorViewBindings.extraThree).getWidth() / 2));
                    ((AppCompatTextView) editorViewBindings.extraThree).setVisibility(0);
                }
            } else {
                // The cast binds before the division, so f5 = 2,500,999.7 becomes 2500999 and then
                // 2500. Floats above Integer.MAX_VALUE clamp to 2147483647 first.
                audioEditFragment.mediaPlayer.seekTo((int) f5 / 1000);
                audioEditFragment.handler.sendEmptyMessage(111);
            }
        } else {
            ((AppCompatTextView) editorViewBindings.extraThree).setVisibility(4);
            ((AppCompatTextView) editorViewBindings.extraTwo).setText(audioEditFragment.r1(R.string.video_time_total_time) + " " + audioEditFragment.getDateFormat().format(new Date(((long) (f4 - f3)) / 1000)));
            audioEditFragment.mediaPlayer.seekTo((int) f3 / 1000);
        }
    }

    /**
     * Kind 4 holds the collector in payload and the player in host.
     */
    public EditorCallback(t_2 collector, q_2 player) {
        this.kind = 4;
        this.payload = collector;
        this.host = player;
    }

    /**
     * Called as kind 4. Every key in flags must already have an entry in the collector's array, or
     * requireNonNull throws NullPointerException.
     */
    @Override
    public void e(Object obj, k_2 flags) {
        SparseArray<u_2.a_2> sparseArray = ((t_2) this.payload).e;
        q_2 player = (q_2) this.host;
        SparseArray sparseArray2 = new SparseArray(flags.b());
        for (int i = 0; i < flags.b(); i++) {
            cc.a_2.c(i, 0, flags.b());
            int keyAt = flags.a.keyAt(i);
            Object obj2 = sparseArray.get(keyAt);
            Objects.requireNonNull(obj2);
            sparseArray2.append(keyAt, (u_2.a_2) obj2);
        }
        ((u_2) obj).K();
    }

    /**
     * Only kinds 5, 6 and 7 fit here. Any other kind falls to the default branch, where casting
     * host to d_2 throws ClassCastException.
     */
    @Override
    public void invoke(Object obj) {
        switch (this.kind) {
            case 5:
                u_2.a_2 eventTime = (u_2.a_2) this.payload;
                dc.q_2 source = (dc.q_2) this.host;
                u_2 listener = (u_2) obj;
                listener.n0();
                int i = source.a;
                listener.r();
                return;
            case 6:
                u_2.a_2 eventTime2 = (u_2.a_2) this.payload;
                com.google.android.exoplayer2.n_2 player = (com.google.android.exoplayer2.n_2) this.host;
                ((u_2) obj).o0();
                return;
            default:
                u_2.a_2 eventTime3 = (u_2.a_2) this.payload;
                qa.d_2 target = (qa.d_2) this.host;
                u_2 listener2 = (u_2) obj;
                listener2.m();
                listener2.h();
                return;
        }
    }

    /**
     * Kind 6 is handled by the case 6 branch of invoke.
     */
    public EditorCallback(oa.u_2.a_2 eventTime, com.google.android.exoplayer2.n_2 player) {
        this.kind = 6;
        this.payload = eventTime;
        this.host = player;
    }

    /**
     * Kind 7 has no case of its own and relies on the default branch of invoke.
     */
    public EditorCallback(oa.u_2.a_2 eventTime, qa.d_2 target) {
        this.kind = 7;
        this.payload = eventTime;
        this.host = target;
    }

    /**
     * Kind 5 is handled by the case 5 branch of invoke.
     */
    public EditorCallback(oa.u_2.a_2 eventTime, dc.q_2 source) {
        this.kind = 5;
        this.payload = eventTime;
        this.host = source;
    }

    /**
     * Kind 2 holds the view bindings in payload and the fragment in host, as onRangeChanged
     * expects.
     */
    public EditorCallback(EditorViewBindings editorViewBindings, AudioEditFragment audioEditFragment) {
        this.kind = 2;
        this.payload = editorViewBindings;
        this.host = audioEditFragment;
    }
}
