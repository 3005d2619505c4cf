/*
 * Handles a click in an album rename dialog: it reads the typed name, stores it on the fragment,
 * validates it and starts the rename through the fragment's view model. On scoped storage the
 * album is passed to getAlbumDetail with an AlbumMediaWriteRequestListener bound to the fragment;
 * otherwise renameAlbum is called directly. Input errors are reported by toast.
 */
package album.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import viewmodel.HomeViewModel;
import app.ui.widgets.CenteredDialog;
import app.util3.StorageHelper;

import com.fenvaro.photos.gallery.data.bean.AlbumItem;

import java.io.File;

import videoeditor.trimmer.videoeffects.glitch.R;

public final class RenameClickListener implements View.OnClickListener {
    public final AppCompatEditText editText;
    public final AlbumFragment3 owner;
    public final AlbumItem albumItem;
    public final CenteredDialog dialog;

    public RenameClickListener(AppCompatEditText editText, AlbumFragment3 albumFragment, AlbumItem albumItem, CenteredDialog centeredDialog) {
        this.editText = editText;
        this.owner = albumFragment;
        this.albumItem = albumItem;
        this.dialog = centeredDialog;
    }

    @Override
    public final void onClick(View view) {
        AlbumFragment3 fragment = this.owner;
        Editable text = editText.getText();
        String input;
        // A null Editable gives a null input, and then nothing happens: no toast is shown and the
        // dialog stays open.
        if (text == null) {
            input = null;
        } else {
            input = text.toString();
        }
        if (input != null) {
            // The name is stored before validation, so even a rejected value stays in mAlbumName.
            fragment.mAlbumName = input;
            // Empty text and text made wholly of whitespace get the same toast; since matches
            // tests the whole string, a name with leading spaces and other characters, such as "
            // Trips", passes.
            if (!TextUtils.isEmpty(input)) {
                // a name made only of whitespace is rejected
                if (!fragment.mAlbumName.matches("^\\s{1,}")) {
                    fragment.mDialogTitle.setText(fragment.getString(R.string.cgallery_album_renaming));
                    // The target is the album root plus the name, for example picturesDir +
                    // "/Trips". An existing directory with that name blocks the rename.
                    String path = StorageHelper.INSTANCE.getPicturesDir() + File.separator + fragment.mAlbumName;
                    File file = new File(path);
                    // Only an existing directory blocks the rename; a plain file with that name
                    // does not.
                    if (file.exists() && file.isDirectory()) {
                        Toast.makeText(fragment.requireContext(), R.string.cgallery_album_name_exist, Toast.LENGTH_LONG).show();
                    } else if (StorageHelper.INSTANCE.isScopedStorage()) {
                        fragment.getViewModel().getAlbumDetail(java.util.Collections.singletonList(albumItem), new AlbumMediaWriteRequestListener(fragment));
                    } else {
                        HomeViewModel viewModel = fragment.getViewModel();
                        viewModel.renameAlbum(albumItem, fragment.mAlbumName);
                    }
                } else {
                    Toast.makeText(fragment.requireContext(), R.string.cgallery_alert_input_null, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(fragment.requireContext(), R.string.cgallery_alert_input_null, Toast.LENGTH_LONG).show();
            }
            // Every non-null input closes the dialog, whether the rename started or a toast was
            // shown.
            dialog.dismiss();
        }
    }
}
