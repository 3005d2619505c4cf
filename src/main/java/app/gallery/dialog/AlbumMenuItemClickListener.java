/*
 * Handles taps on a media list fragment's album popup menu. The two album actions open the gallery
 * picker activity with the album-pick action. They forward the fragment's arguments plus a flag
 * that is true when the fragment has no image items, and differ only in the request code returned
 * to the fragment. The private-album action builds and shows a themed confirmation dialog instead.
 */
package app.gallery.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import app.detail.DismissClickListener;
import app.prefs.PrefsManager;
import app.ui.widgets.CenteredDialog;
import app.util3.StorageHelper;

import com.fenvaro.photos.gallery.common.ui.picker.CGalleryPickerActivity;

import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * A custom click listener for album menu items, e.g. move to private album
 */
public final class AlbumMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    /**
     * The fragment the actions act on; it supplies the theme flag, the arguments and the activity
     * result callback.
     */
    public final MediaListFragment fragment;
    /**
     * Used to inflate the dialog and resolve its colors and drawables.
     */
    public final Context context;
    /**
     * Only its context is read, to look up the stored private password.
     */
    public final View view;

    public AlbumMenuItemClickListener(MediaListFragment mediaListFragment, Context context, View view) {
        this.fragment = mediaListFragment;
        this.context = context;
        this.view = view;
    }

    /**
     * Returns false in every branch, so the click is never reported as consumed; item ids that
     * match no branch do nothing.
     */
    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        MediaListFragment fragment = this.fragment;
        Context it = this.context;
        View view = this.view;
        int i = MediaListFragment.DEFAULT_COLUMNS;
        if (menuItem.getItemId() == R.id.cgallery_action_add2album) {
            Intent intent = new Intent(fragment.requireContext(), (Class<?>) CGalleryPickerActivity.class);
            intent.setAction("cgallery.intent.action.ALBUM-PICK");
            boolean hasImageItems = fragment.hasImageItems();
            Bundle bundle = fragment.getArguments();
            if (bundle == null) {
                bundle = new Bundle();
            }
            // hasImageItems ^ true is plain negation: with image items the flag is false, with
            // none it is true, as in the move branch.
            bundle.putBoolean("key-support-movies-dir", hasImageItems ^ true);
            intent.putExtras(bundle);
            // REQUEST_COPY is the only thing that lets the fragment's result handler tell this
            // pick from the otherwise identical move pick.
            fragment.startActivityForResult(intent, MediaListFragment.REQUEST_COPY, null);
        } else if (menuItem.getItemId() == R.id.cgallery_action_move2Album) {
            Intent intent2 = new Intent(fragment.requireContext(), (Class<?>) CGalleryPickerActivity.class);
            boolean mSupportMovies = !fragment.hasImageItems();
            intent2.setAction("cgallery.intent.action.ALBUM-PICK");
            Bundle a2 = fragment.getArguments();
            if (a2 == null) {
                a2 = new Bundle();
            }
            a2.putBoolean("key-support-movies-dir", mSupportMovies);
            intent2.putExtras(a2);
            fragment.startActivityForResult(intent2, MediaListFragment.REQUEST_MOVE, null);
        } else if (menuItem.getItemId() == R.id.cgallery_action_add2private) {
            // Every style, background and color below is chosen from a dark or light pair by the
            // fragment's isDarkTheme.
            CenteredDialog centeredDialog = new CenteredDialog(it, fragment.isDarkTheme ? R.style.cgallery_MaterialComponents_MaterialAlertDialogDark : R.style.cgallery_MaterialComponents_MaterialAlertDialog);
            View contentView = LayoutInflater.from(it).inflate(R.layout.dialog_move_to_private_layout, null);
            contentView.setBackgroundResource(fragment.isDarkTheme ? R.drawable.dark_dialog_move_private_bg : R.drawable.dialog_move_private_bg);
            View findViewById = contentView.findViewById(R.id.title);
            TextView textView = (TextView) findViewById;
            textView.setTextColor(ContextCompat.getColor(it, fragment.isDarkTheme ? R.color.dark_dialog_move_private_title : R.color.dialog_move_private_title));
            int color = ContextCompat.getColor(it, fragment.isDarkTheme ? R.color.dark_dialog_move_private_content_text : R.color.dialog_move_private_content_text);
            View findViewById2 = contentView.findViewById(R.id.content);
            AppCompatTextView appCompatTextView = (AppCompatTextView) findViewById2;
            appCompatTextView.setTextColor(color);
            // Only under scoped storage with no private password saved does the dialog switch to
            // the uninstall tip, another title and a notice icon; otherwise the layout's texts
            // stay.
            if (StorageHelper.INSTANCE.isScopedStorage()) {
                PrefsManager.Companion companion = PrefsManager.Companion;
                Context context = view.getContext();
                if (companion.getInstance(context).getPrivatePassword() == null) {
                    appCompatTextView.setText(R.string.cgallery_privacy_uninstall_tips);
                    textView.setText(R.string.cgallery_if_move2Private);
                    Drawable drawable = ContextCompat.getDrawable(it, R.drawable.view_ic_notice);
                    if (drawable != null) {
                        // setCompoundDrawables draws with the drawable's existing bounds, so a 52
                        // by 52 box is set first; a missing drawable stays null and no icon shows.
                        drawable.setBounds(new Rect(0, 0, 52, 52));
                    }
                    textView.setCompoundDrawablePadding(it.getResources().getDimensionPixelSize(R.dimen.dialog_move_private_title_drawable_padding));
                    textView.setCompoundDrawables(drawable, null, null, null);
                }
            }
            View findViewById3 = contentView.findViewById(R.id.confirm);
            ((TextView) findViewById3).setOnClickListener(new ActionClickListener(centeredDialog, fragment));
            contentView.findViewById(R.id.cancel).setOnClickListener(new DismissClickListener(centeredDialog, 5));
            centeredDialog.setContentView(contentView);
            centeredDialog.show();
            // After show, clearing the window's decor background leaves only the inflated layout's
            // own background visible.
            Window window = centeredDialog.getWindow();
            if (window != null) {
                View decorView = window.getDecorView();
                if (decorView != null) {
                    decorView.setBackgroundResource(0);
                }
            }
        }
        return false;
    }
}
