/*
 * Keeps one TimeItem, an index into its pages and a playing flag. showPage loads the cover of the
 * current page with Glide and sets the texts for the item's type. bind resets the card to page 0
 * and stops it. play arms message 0 on playHandler. Each message advances showingIndex modulo the
 * page count, flips the ViewSwitcher to its other view with the new picture, and reposts itself
 * two seconds later. The loop ends when stop removes the pending message or when playing is false.
 * Entering detail mode and detaching from the window both stop playback.
 */
package com.fenvaro.photos.gallery.common.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.fenvaro.photos.gallery.data.bean.MediaItem;

import java.util.Collections;
import java.util.List;

import app.media.model.TimeItem;
import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * A Memories card: shows one picture of a TimeItem with its title and subtitle and, while playing,
 * steps through the item's pictures (types 0, 3, 4: the pictures of its data) or its groups (types
 * 1, 2: the first picture of each of multipleData) every two seconds. In a detail header
 * (mShowingDetail) it shows the picture at showingIndex only, without texts or play button.
 */
public class RoundPlayView extends FrameLayout {
    private static final long PLAY_INTERVAL_MS = 2000L;

    public final ImageView playIcon;
    public final TextView tvTitle;
    public final TextView tvSubTitle;
    public final ViewSwitcher viewSwitcher;
    /** Message 0 shows the next picture and sends itself again while playing. */
    public final Handler playHandler;
    /**
     * While this is set, play() returns without starting. It is set through
     * setShowingDetailEnabled.
     */
    public boolean mShowingDetail;

    /**
     * Starting with an empty item lets pageCount and showPage work before bind is called: there
     * are no pages and the cover is null.
     */
    private TimeItem currentItem = new TimeItem(0, Collections.emptyList(), null,
            Collections.emptyList(), 0L);
    private int showingIndex;
    /**
     * This flag gates the handler loop. setPlaying changes only the flag; it neither posts nor
     * removes messages.
     */
    private boolean playing;

    public RoundPlayView(@NonNull Context context) {
        this(context, null);
    }

    public RoundPlayView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundPlayView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_round_play, this);
        viewSwitcher = findViewById(R.id.view_switcher);
        tvTitle = findViewById(R.id.tv_title);
        tvSubTitle = findViewById(R.id.tv_sub_title);
        playIcon = findViewById(R.id.icon_play);
        playHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                if (msg.what == 0 && playing) {
                    // Math.max(1, ...) avoids a modulo by zero for an item with no pages, so the
                    // index stays 0. With 3 pages, index 2 wraps to 0.
                    showingIndex = (showingIndex + 1) % Math.max(1, pageCount());
                    showPage(true);
                    // Re-sending from inside the handler is what keeps the loop going. It ends
                    // once playing is false, because the check above then skips this step.
                    sendEmptyMessageDelayed(0, PLAY_INTERVAL_MS);
                }
            }
        };
    }

    /** The play button and the picture both report their clicks to the given listener. */
    public void setOnClickListenerDelegate(View.OnClickListener listener) {
        playIcon.setOnClickListener(listener);
        viewSwitcher.setOnClickListener(listener);
    }

    /** Shows a new card from its first picture, stopped. */
    public void bind(TimeItem item) {
        // Stopping before the reset keeps a pending message for the previous item from advancing
        // the new one.
        stop();
        showingIndex = 0;
        setTimeItem(item);
    }

    /** Shows the given item at the current showingIndex (kept within the item's pages). */
    public void setTimeItem(TimeItem item) {
        currentItem = item;
        // An index carried over from the previous item is kept only if it fits the new item; for
        // example, index 5 on an item with 3 pages becomes 0.
        if (showingIndex >= pageCount()) {
            showingIndex = 0;
        }
        showPage(false);
    }

    public void setShowingDetailEnabled(boolean enabled) {
        mShowingDetail = enabled;
        if (enabled) {
            // Only entering detail mode stops playback; turning it off does not resume playing.
            stop();
        }
        int textVisibility = enabled ? View.GONE : View.VISIBLE;
        tvTitle.setVisibility(textVisibility);
        tvSubTitle.setVisibility(textVisibility);
        playIcon.setVisibility(textVisibility);
    }

    /** Starts stepping through the pages, from the first one when fromStart is set. */
    public void play(boolean fromStart) {
        if (mShowingDetail) {
            return;
        }
        if (fromStart) {
            showingIndex = 0;
            // With fromStart, page 0 appears at once without animation, and the first step follows
            // two seconds later.
            showPage(false);
        }
        playing = true;
        playIcon.setImageResource(R.drawable.time_ic_pause);
        // Removing any pending message first keeps repeated play calls from running two loops at
        // once.
        playHandler.removeMessages(0);
        playHandler.sendEmptyMessageDelayed(0, PLAY_INTERVAL_MS);
    }

    private void stop() {
        playIcon.setImageResource(R.drawable.time_ic_play);
        playHandler.removeMessages(0);
        playing = false;
    }

    public TimeItem getCurrentItem() {
        return currentItem;
    }

    public int getShowingIndex() {
        return showingIndex;
    }

    public void setShowingIndex(int index) {
        showingIndex = index;
        // A negative index, or one at or past the page count, falls back to 0.
        if (showingIndex < 0 || showingIndex >= pageCount()) {
            showingIndex = 0;
        }
        showPage(false);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping on detach keeps the handler from posting for a view that is no longer in a
        // window.
        stop();
    }

    private boolean showsGroups() {
        int type = currentItem.getItemType();
        return type == 1 || type == 2;
    }

    /** Groups for types 1 and 2, pictures for the others. */
    private int pageCount() {
        // Items of type 1 and 2 count their groups; all other types count their pictures.
        return showsGroups() ? currentItem.getMultipleData().size() : currentItem.getData().size();
    }

    @Nullable
    private MediaItem pageCover() {
        // Guards an item with no pages, where index 0 is already out of range, so the result is
        // null.
        if (showingIndex >= pageCount()) {
            return null;
        }
        if (showsGroups()) {
            List<MediaItem> group = currentItem.getMultipleData().get(showingIndex);
            // A null or empty group gives a null cover, so showPage clears the picture and the
            // subtitle.
            return group == null || group.isEmpty() ? null : group.get(0);
        }
        return currentItem.getData().get(showingIndex);
    }

    private void showPage(boolean animate) {
        MediaItem cover = pageCover();
        ImageView target;
        if (animate) {
            // When animating, the picture loads into the hidden next view and showNext then swaps
            // it in. Without animation, the visible view is replaced in place.
            target = (ImageView) viewSwitcher.getNextView();
        } else {
            target = (ImageView) viewSwitcher.getCurrentView();
        }
        if (cover == null) {
            // Clearing cancels any pending Glide load into this view, so an older picture cannot
            // land after the view has been emptied.
            Glide.with(this).clear(target);
            target.setImageDrawable(null);
        } else {
            Glide.with(this).load(cover.getLoadModel()).centerCrop().into(target);
        }
        if (animate) {
            viewSwitcher.showNext();
        }
        int type = currentItem.getItemType();
        if (type == 1) {
            tvTitle.setText(R.string.cgallery_time_travel);
            // Type 1 shows a place as its subtitle, type 2 shows the cover's year label, and the
            // other types show the cover's date text.
            tvSubTitle.setText(cover == null ? null : placeOf(cover));
        } else if (type == 2) {
            tvTitle.setText(R.string.cgallery_time_featured_of_year);
            tvSubTitle.setText(cover == null ? null : cover.yearLabel());
        } else {
            String title = currentItem.getTitle();
            // A null title falls back to the recent string resource.
            if (title != null) {
                tvTitle.setText(title);
            } else {
                tvTitle.setText(R.string.cgallery_time_recent);
            }
            tvSubTitle.setText(cover == null ? null : cover.getDateText());
        }
    }

    @Nullable
    private static String placeOf(MediaItem item) {
        // Returns the first non-null of locality, admin area and country name. When all three are
        // null the subtitle is empty.
        if (item.locality != null) {
            return item.locality;
        }
        if (item.adminArea != null) {
            return item.adminArea;
        }
        return item.countryName;
    }
}
