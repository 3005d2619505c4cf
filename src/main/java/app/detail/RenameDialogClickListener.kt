/*
 * Handles the confirm click of a text-input dialog in one of three modes, fixed by which
 * constructor built it: renaming a media item, naming a new album before picking its media, or
 * renaming an album. The mode decides how the untyped owner and item fields are cast in onClick,
 * so each constructor pairs them with the types its branch expects. Each branch reads the edit
 * text and rejects empty or all-whitespace input with a toast. The rename branches check for a
 * name clash on disk, then hand the work to the fragment's view model or to a scoped-storage path.
 * The album-naming branch opens the picker activity instead.
 */
package app.detail

import album.ui.AlbumFragment2
import album.ui.MediaWriteRequestListener
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import com.fenvaro.photos.gallery.common.ui.picker.CGalleryPickerActivity
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import java.io.File
import kotlin.jvm.internal.Ref
import app.util3.StorageHelper
import app.util.FileNameUtils
import videoeditor.trimmer.videoeffects.glitch.R
import app.ui.widgets.CenteredDialog

class RenameDialogClickListener : View.OnClickListener {

    val editText: AppCompatEditText
    val context: Context
    val dialog: CenteredDialog

    /**
     * owner and item hold different types per mode; a wrong pairing fails with a
     * ClassCastException in onClick, not here.
     */
    val owner: Any
    val item: Any

    // 0: rename a media item, 1: pick media for a new album, 2: rename an album
    val mode: Int

    /**
     * Mode 0: owner is the detail fragment that receives the pending rename fields, and item is
     * the media item being renamed.
     */
    constructor(
        editText: AppCompatEditText, owner: GalleryDetailFragment,
        item: MediaItem, context: Context, dialog: CenteredDialog
    ) {
        mode = 0
        this.editText = editText
        this.owner = owner
        this.item = item
        this.context = context
        this.dialog = dialog
    }

    /**
     * Mode 1: owner is a mutable holder that receives the typed name, and item is the album
     * fragment that starts the picker; the parameter order differs from the other two
     * constructors.
     */
    constructor(
        editText: AppCompatEditText, owner: Ref.ObjectRef<String?>, context: Context,
        item: AlbumFragment2, dialog: CenteredDialog
    ) {
        mode = 1
        this.editText = editText
        this.owner = owner
        this.item = item
        this.context = context
        this.dialog = dialog
    }

    /**
     * Mode 2: owner is the album fragment that receives the pending folder path, and item is the
     * album being renamed.
     */
    constructor(
        editText: AppCompatEditText, owner: AlbumFragment2,
        context: Context, item: AlbumItem, dialog: CenteredDialog
    ) {
        mode = 2
        this.editText = editText
        this.owner = owner
        this.item = item
        this.context = context
        this.dialog = dialog
    }

    override fun onClick(view: View) {
        when (mode) {
            2 -> {
                val fragment = owner as AlbumFragment2
                val destAlbumItem = item as AlbumItem
                val d = dialog
                val c = context
                // When the text is null, this branch does nothing at all and the dialog stays
                // open.
                val input = editText.text?.toString()
                if (input != null) {
                    // Stored before validation, so rejected input is also left on the fragment.
                    fragment.pendingFolderPath = input
                    if (!TextUtils.isEmpty(input)) {
                        // matches() requires the whole string to fit the pattern, so only
                        // all-whitespace input such as "   " is rejected; " a" passes.
                        if (fragment.pendingFolderPath!!.matches("^\\s{1,}".toRegex())) {
                            Toast.makeText(
                                c,
                                R.string.cgallery_alert_input_null,
                                Toast.LENGTH_LONG
                            ).show()
                        } else {
                            // The title changes to the renaming text before the clash check, so it
                            // is set even when the clash toast follows.
                            fragment.mDialogTitle.text = fragment.getString(R.string.cgallery_album_renaming)
                            // The clash check looks for a folder of the typed name under the
                            // pictures directory, e.g. picturesDir/Trips for input "Trips"; an
                            // existing plain file with that name does not block.
                            val sourcePath =
                                StorageHelper.picturesDir + File.separator + fragment.pendingFolderPath
                            val f = File(sourcePath)
                            if (f.exists() && f.isDirectory) {
                                Toast.makeText(
                                    c,
                                    R.string.cgallery_album_name_exist,
                                    Toast.LENGTH_LONG
                                ).show()
                            } else {
                                // Under scoped storage the rename goes through getAlbumDetail with
                                // MediaWriteRequestListener. Otherwise the album is renamed here
                                // directly.
                                if (StorageHelper.isScopedStorage()) {
                                    fragment.viewModel.getAlbumDetail(
                                        listOf(destAlbumItem),
                                        MediaWriteRequestListener(fragment)
                                    )
                                } else {
                                    fragment.viewModel.renameAlbum(
                                        destAlbumItem,
                                        fragment.pendingFolderPath!!
                                    )
                                }
                            }
                        }
                    } else {
                        Toast.makeText(c, R.string.cgallery_alert_input_null, Toast.LENGTH_LONG)
                            .show()
                    }
                    // Dismissed for every non-null input, whether it was accepted or rejected.
                    d.dismiss()
                }
            }
            0 -> {
                val fragment = owner as GalleryDetailFragment
                val destMediaItem = item as MediaItem
                val d = dialog
                val c = context
                val input = editText.text?.toString()
                if (input != null) {
                    fragment.pendingRenameName = input
                    if (!TextUtils.isEmpty(input)) {
                        if (fragment.pendingRenameName!!.matches("^\\s{1,}".toRegex())) {
                            Toast.makeText(
                                c,
                                R.string.cgallery_alert_input_null,
                                Toast.LENGTH_LONG
                            ).show()
                        } else {
                            // The extension of the current display name is appended after a dot,
                            // so the user types only the base name; with a null displayName, no
                            // extension is added.
                            val rawName: String? = destMediaItem.displayName
                            if (rawName != null) {
                                val ext = FileNameUtils.getExtension(rawName)
                                fragment.pendingRenameName += ".$ext"
                            }
                            // With a null path, nothing further happens: no toast and no rename,
                            // although the dialog is still dismissed.
                            val filePath: String? = destMediaItem.path
                            if (filePath != null) {
                                // The parent path and the new name are joined without adding a
                                // separator here, so the separator has to come from getParentPath.
                                fragment.pendingRenamePath =
                                    FileNameUtils.getParentPath(filePath, true) + fragment.pendingRenameName
                                val f = File(fragment.pendingRenamePath!!)
                                // Any existing file or directory at the target path blocks the
                                // rename.
                                if (f.exists()) {
                                    Toast.makeText(
                                        c,
                                        R.string.cgallery_item_name_exist,
                                        Toast.LENGTH_LONG
                                    ).show()
                                } else {
                                    // Under scoped storage only write permission for the item's
                                    // URI is requested here. pendingRenameName and pendingRenamePath remain set on
                                    // the fragment.
                                    if (StorageHelper.isScopedStorage()) {
                                        fragment.requestWritePermission(
                                            fragment.toUriList(
                                                arrayListOf(destMediaItem)
                                            ), 17
                                        )
                                    } else {
                                        // Outside scoped storage, the rename runs at once with the
                                        // name and path just computed.
                                        fragment.viewModel.renameItem(
                                            destMediaItem,
                                            fragment.pendingRenameName!!,
                                            fragment.pendingRenamePath!!,
                                            fragment
                                        )
                                    }
                                }
                            }
                        }
                    } else {
                        Toast.makeText(c, R.string.cgallery_alert_input_null, Toast.LENGTH_LONG)
                            .show()
                    }
                    d.dismiss()
                }
            }
            1 -> {
                @Suppress("UNCHECKED_CAST")
                val newAlbumName = owner as Ref.ObjectRef<String?>

                val fragment = item as AlbumFragment2
                val d = dialog
                val c = context
                newAlbumName.element = editText.text?.toString()
                // isEmpty treats null and "" alike, so null text reaches the toast branch here,
                // unlike the rename modes.
                if (!TextUtils.isEmpty(newAlbumName.element)) {
                    if (newAlbumName.element!!.matches("^\\s{1,}".toRegex())) {
                        Toast.makeText(
                            c,
                            R.string.cgallery_alert_input_null,
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        // The picker receives the new name under key-new-album-name, plus every
                        // argument of the album fragment when it has any.
                        val intent = Intent(c, CGalleryPickerActivity::class.java)
                        intent.action = "cgallery.intent.action.MEDIA-PICK"
                        intent.putExtra(
                            "key-new-album-name",
                            newAlbumName.element
                        )
                        val b = fragment.arguments
                        if (b != null) {
                            intent.putExtras(b)
                        }
                        fragment.startActivity(intent, null)
                    }
                } else {
                    Toast.makeText(c, R.string.cgallery_alert_input_null, Toast.LENGTH_LONG)
                        .show()
                }
                (c.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                    editText.windowToken, 0
                )
                // Only this mode hides the keyboard, and it hides the keyboard and dismisses the
                // dialog in every outcome, including null text.
                d.dismiss()
            }
        }
    }
}
