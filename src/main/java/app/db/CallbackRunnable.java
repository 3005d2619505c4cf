/*
 * Bundles four small callbacks behind one class: each constructor records a type number with a
 * target and an argument, and whichever interface method is called casts the two back to what it
 * needs. onColorSelected expects the type 1 style fragment and binding and recolors the selected
 * text layer; invoke sends types 2 to 4 to player or playback-event listeners; apply reads target
 * as SQL text and argument as bind values. Only invoke looks at type, so calling another method on
 * the wrong instance fails a cast.
 */
package app.db;

import androidx.arch.core.util.Function;
import androidx.core.graphics.ColorUtils;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.util.ListenerSet;

import analytics.PlaybackEventListener;

import app.editor.adapter.ColorAdapter;
import app.editor.text.TextStyleFragment;
import app.editor.ui3.TextEditBinding;

import com.fenvaro.videoeditor.vo.TextLayerItem;

import kotlin.jvm.internal.Intrinsics;

import player.PlaybackInfo;

import videoeditor.trimmer.videoeffects.glitch.R;

public final class CallbackRunnable implements Function, ColorAdapter.ColorListener, ListenerSet.Event {
    // Selects which of the bundled callbacks this instance performs
    public final int type;
    /**
     * The first constructor argument: a style fragment, playback info or event time, depending on
     * type.
     */
    public final Object target;
    /**
     * The second constructor argument, read alongside target by the method that type selects.
     */
    public final Object argument;

    public CallbackRunnable(TextStyleFragment textStyleFragment, TextEditBinding textEditBinding) {
        this.type = 1;
        this.target = textStyleFragment;
        this.argument = textEditBinding;
    }

    public CallbackRunnable(PlaybackInfo playbackInfo, TrackSelectionArray trackSelections) {
        this.type = 2;
        this.target = playbackInfo;
        this.argument = trackSelections;
    }

    public CallbackRunnable(AnalyticsListener.EventTime eventTime, Exception exc) {
        this.type = 3;
        this.target = eventTime;
        this.argument = exc;
    }

    public CallbackRunnable(AnalyticsListener.EventTime eventTime, MediaLoadData loadData) {
        this.type = 4;
        this.target = eventTime;
        this.argument = loadData;
    }

    /**
     * Returns null after one execSQL call; target must be a String and argument an Object array,
     * or the casts throw.
     */
    @Override
    public Object apply(Object database) {
        ((SupportSQLiteDatabase) database).execSQL((String) this.target, (Object[]) this.argument);
        return null;
    }

    @Override
    public void onColorSelected(int color, int position) {
        TextStyleFragment textStyleFragment = (TextStyleFragment) this.target;
        TextEditBinding textEditBinding = (TextEditBinding) this.argument;
        // Kotlin's checks throw if the stored fragment or binding is null, before any layer is
        // touched.
        Intrinsics.checkNotNullParameter(textStyleFragment, "this$0");
        Intrinsics.checkNotNullParameter(textEditBinding, "$this_run");
        TextLayerItem textLayerItem = textStyleFragment.textLayer;
        // With no text layer loaded the color is dropped and no edit is reported.
        if (textLayerItem != null) {
            // A checked id matching none of the four buttons changes nothing on the layer but
            // still notifies below.
            int checkedId = textStyleFragment.getCheckedOption();
            // The layer keeps the border in shadowColor/letterSpacing, the shadow in
            // strokeColor/lineSpacing and the label in backgroundColor (as the renderer reads them).
            if (checkedId == R.id.rb_text) {
                // Seek bar progress becomes the alpha, e.g. progress 128 on opaque red gives
                // half-transparent red; setAlphaComponent rejects values outside 0 to 255.
                textLayerItem.setTextColor(ColorUtils.setAlphaComponent(color, textEditBinding.sbText.getProgress()));
            } else if (checkedId == R.id.rb_border) {
                textLayerItem.setShadowColor(color);
                textLayerItem.setLetterSpacing(textEditBinding.sbText.getProgress());
            } else if (checkedId == R.id.rb_shadow) {
                textLayerItem.setStrokeColor(color);
                // Progress is floored at 1, so 0 stores 1.0 while 3 stores 3.0.
                textLayerItem.setLineSpacing(Math.max(textEditBinding.sbText.getProgress(), 1.0f));
            } else if (checkedId == R.id.rb_label) {
                textLayerItem.setBackgroundColor(ColorUtils.setAlphaComponent(color, textEditBinding.sbText.getProgress()));
            }
            textStyleFragment.notifyEditListener();
        }
    }

    @Override
    public void invoke(Object listener) {
        switch (this.type) {
            case 2: {
                PlaybackInfo playbackInfo = (PlaybackInfo) this.target;
                TrackSelectionArray trackSelections = (TrackSelectionArray) this.argument;
                ((Player.EventListener) listener).onTracksChanged(playbackInfo.trackGroups, trackSelections);
                return;
            }
            case 3: {
                AnalyticsListener.EventTime eventTime = (AnalyticsListener.EventTime) this.target;
                Exception exc = (Exception) this.argument;
                ((PlaybackEventListener) listener).onErrorEvent();
                return;
            }
            // Reached by type 4; any other unlisted type also lands here, where the casts require
            // an EventTime and MediaLoadData.
            default: {
                AnalyticsListener.EventTime eventTime = (AnalyticsListener.EventTime) this.target;
                MediaLoadData loadData = (MediaLoadData) this.argument;
                ((PlaybackEventListener) listener).onLoadEvent();
                return;
            }
        }
    }
}
