/*
 * One callback class serves four screens. The constructor that is called sets kind, and it fills
 * payload and host with the objects that the matching method casts back. Kinds 0 and 1 build
 * home-page tabs for a GalleryHomeActivity or LibHomeActivity using shared layout params. Kind 2
 * updates an audio range editor through view bindings and an AudioEditFragment. Kind 3 applies a
 * font style to a TextStyleFragment's text layer. Only onConfigureTab reads kind, and only to tell
 * 0 from 1, so each instance must be registered solely for the method that matches its
 * constructor, or the casts fail.
 */
package app.gallery2;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import app.fullscreen.FullScreenActivity;

import com.google.android.material.tabs.TabLayout;
import com.fenvaro.photos.gallery.ui.widget.TabItem;

import com.fenvaro.photos.gallery.ui.GalleryHomeActivity;
import com.fenvaro.photos.gallery.ui.libhome.LibHomeActivity;
import com.fenvaro.videoeditor.vo.TextLayerItem;
import com.fenvaro.videoeditor.widget.view.range.RangeDragState;
import com.fenvaro.videoeditor.widget.view.range.RangeView;

import app.editor.adapter.BackgroundAdapter2;

import solnelor.AudioEditFragment;

import java.util.Date;
import java.util.List;

import app.editor.text.TextStyleFragment;

import app.editor.ui3.EditorViewBindings;

import videoeditor.trimmer.videoeffects.glitch.R;

public final class EditorCallback implements com.google.android.material.tabs.TabLayoutMediator.TabConfigurationStrategy, RangeView.OnRangeChangeListener, BackgroundAdapter2.BackgroundCallback {
    /**
     * Set only by the constructor: 0 is gallery home, 1 is library home, 2 is audio range and 3 is
     * text style.
     */
    public final int kind;
    /**
     * For kinds 0 and 1 this holds the layout params; for kinds 2 and 3 it holds the fragment.
     */
    public final Object host;
    /**
     * For kinds 0 and 1 this holds the activity; for kind 2 the view bindings; for kind 3 the
     * style list.
     */
    public final Object payload;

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

    @Override
    public void onSelected(int i) {
        // For kind 3, the list only bounds i, and the style applied is the index itself. With five
        // styles, i = 2 sets style 2, while i = 5 or -1 is ignored.
        List arrayList = (List) this.payload;
        TextStyleFragment textStyleFragment = (TextStyleFragment) this.host;
        int i2 = TextStyleFragment.defaultIndex;
        if (i < arrayList.size() && i >= 0) {
            TextLayerItem textLayerItem = textStyleFragment.textLayer;
            // The edit listener is notified even when there is no text layer to change.
            if (textLayerItem != null) {
                textLayerItem.setFontStyle(i);
            }
            textStyleFragment.notifyEditListener();
        }
    }
    /**
     * Kinds 0 and 1: each home tab shows its title in a TabItem laid out with the held params; the
     * first page starts selected (blue), the others in the theme's default tab colour.
     */
    @Override
    public void onConfigureTab(TabLayout.Tab tab, int position) {
        // Valid only for kinds 0 and 1, where payload is an activity and host holds the shared
        // layout params.
        FullScreenActivity activity = (FullScreenActivity) this.payload;
        TabItem tabItem = new TabItem(activity);
        tabItem.setLayoutParams((LinearLayout.LayoutParams) this.host);
        if (kind == 0) {
            GalleryHomeActivity home = (GalleryHomeActivity) activity;
            tabItem.setText(home.getTabTitles().get(position));
            // Each attach builds the tabs again from the first page.
            if (position == 0) {
                home.getTabItems().clear();
            }
            home.getTabItems().add(tab);
        } else {
            tabItem.setText(((LibHomeActivity) activity).getTabTitles().get(position));
        }
        // Tabs after the first use the dark default colour once galleryReady is true, and the
        // light one otherwise.
        int color = position == 0 ? R.color.title_blue
                : activity.galleryReady ? R.color.dark_activity_home_tab_default : R.color.activity_home_tab_default;
        tabItem.setTextColor(ContextCompat.getColor(activity, color));
        tab.setCustomView(tabItem);
    }

    public void onRangeChanged(RangeDragState rangeDragState, float f, float f2, float f3, float f4, float f5) {
        EditorViewBindings editorViewBindings = (EditorViewBindings) this.payload;
        AudioEditFragment audioEditFragment = (AudioEditFragment) this.host;
        // A null state maps to -1 and each constant maps to its ordinal plus one, so the first
        // constant takes branch 1. A value of -1 or anything above 4 does nothing.
        int i = rangeDragState == null ? -1 : rangeDragState.ordinal() + 1;
        // Branch 1 hides the label with INVISIBLE, which keeps its layout space, shows f4 - f3
        // as the total, and seeks to f3.
        if (i != 1) {
            if (i != 2) {
                // Branches 3 and 4 centre the time label over f3 or f4: translationX is valueToX
                // minus half the width, halved as an integer, so x = 300 and width 81 give 260.
                if (i != 3) {
                    // Labels divide the value by 1000 before passing it to Date as milliseconds,
                    // so 90000000 becomes 90000 ms.
                    if (i == 4) {
                        ((AppCompatTextView) editorViewBindings.extraThree).setText(audioEditFragment.getDateFormat().format(new Date(((long) f4) / 1000)));
                        ((AppCompatTextView) editorViewBindings.extraThree).setTranslationX(((RangeView) editorViewBindings.scale).valueToX(f4) - (((AppCompatTextView) editorViewBindings.extraThree).getWidth() / 2));
                        ((AppCompatTextView) editorViewBindings.extraThree).setVisibility(View.VISIBLE);
                    }
                } else {
                    ((AppCompatTextView) editorViewBindings.extraThree).setText(audioEditFragment.getDateFormat().format(new Date(((long) f3) / 1000)));
                    ((AppCompatTextView) editorViewBindings.extraThree).setTranslationX(((RangeView) editorViewBindings.scale).valueToX(f3) - (((AppCompatTextView) editorViewBindings.extraThree).getWidth() / 2));
                    ((AppCompatTextView) editorViewBindings.extraThree).setVisibility(View.VISIBLE);
                }
            } else {
                // The cast binds before the division, so f5 is truncated first: 12345.9 becomes
                // 12345, which then divides to 12.
                audioEditFragment.getMediaPlayer().seekTo((int) f5 / 1000);
                // Only branch 2 posts message 111 to the fragment's handler, and it does so after
                // the seek.
                audioEditFragment.getHandler().sendEmptyMessage(111);
            }
        } else {
            ((AppCompatTextView) editorViewBindings.extraThree).setVisibility(View.INVISIBLE);
            ((AppCompatTextView) editorViewBindings.extraTwo).setText(audioEditFragment.getString(R.string.video_time_total_time) + " " + audioEditFragment.getDateFormat().format(new Date(((long) (f4 - f3)) / 1000)));
            // Branch 1 seeks to the range start f3, while branch 2 seeks to f5.
            audioEditFragment.getMediaPlayer().seekTo((int) f3 / 1000);
        }
    }

    /**
     * For kind 2, payload holds the bindings and host holds the fragment, matching the casts in
     * onRangeChanged.
     */
    public EditorCallback(EditorViewBindings editorViewBindings, AudioEditFragment audioEditFragment) {
        this.kind = 2;
        this.payload = editorViewBindings;
        this.host = audioEditFragment;
    }
}
