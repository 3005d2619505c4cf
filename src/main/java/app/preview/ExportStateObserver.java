/*
 * Drives the share screen from LiveData emissions, with mode choosing how each value is read. Mode
 * 0 shows export progress, 1 forwards an exported path to the editor view model, 2 handles the
 * finished result path, and any other mode treats the value as a Boolean signal to leave the
 * screen. Every branch reads and writes fields of the shared ShareFragment, notably exportState.
 * That field is 0 while progress arrives, 1 then 2 around publishing the exported path, and 3 once
 * a result path is handled. Modes 0 to 2 unwrap a OnceValue and do nothing when getValueOnce
 * yields null.
 */
package app.preview;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;

import app.editor.ui3.EditorViewBindings;
import app.editor4.EditorStateViewModel;
import app.editor4.ThemeViewModel;
import app.filter.OnceValue;
import app.thumbnail.Thumbnail;

import kotlin.jvm.internal.Intrinsics;

import videoeditor.trimmer.videoeffects.glitch.R;

final public class ExportStateObserver implements Observer {

    /**
     * Picks the branch in onChanged and so the type obj must have: OnceValue of Integer for 0,
     * OnceValue of String for 1 and 2, Boolean otherwise; a mismatch fails the cast.
     */
    final public int mode;
    final public ShareFragment fragment;

    public ExportStateObserver(ShareFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    final public void onChanged(Object obj) {
        switch (this.mode) {
            case 0: {
                ShareFragment fragment = this.fragment;
                OnceValue value = (OnceValue) obj;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // A null here skips the whole update, so an emission that yields nothing leaves
                // the label and exportState untouched.
                Integer percent = (Integer) value.getValueOnce();
                if (percent != null) {
                    int intValue = percent.intValue();
                    fragment.exportState = 0;
                    EditorViewBindings editorViewBindings = fragment.binding;
                    if (editorViewBindings == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                        throw null;
                    }
                    ((AppCompatImageView) editorViewBindings.pivot).setVisibility(fragment.isReverse ? 4 : 0);
                    EditorViewBindings editorViewBindings2 = fragment.binding;
                    if (editorViewBindings2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                        throw null;
                    }
                    ((AppCompatTextView) editorViewBindings2.extraOne).setText(fragment.getString(R.string.saving) + " ..." + intValue + "%");
                }
                return;
            }
            case 1: {
                ShareFragment fragment = this.fragment;
                OnceValue value = (OnceValue) obj;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                String path = (String) value.getValueOnce();
                if (path != null) {
                    // exportState moves to 1 before the path is published and to 2 once setValue
                    // returns.
                    fragment.exportState = 1;
                    ThemeViewModel editorViewModel = fragment.editorViewModel;
                    if (editorViewModel == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mEditorViewModel");
                        throw null;
                    }
                    editorViewModel.getExportedPath().setValue(path);
                    fragment.exportState = 2;
                }
                return;
            }
            case 2: {
                ShareFragment fragment = this.fragment;
                OnceValue value = (OnceValue) obj;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                String path = (String) value.getValueOnce();
                if (path != null) {
                    // The dialog field may be null and is dismissed only when present, before the
                    // result is shown.
                    AlertDialog dialog = fragment.dialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    EditorViewBindings editorViewBindings = fragment.binding;
                    if (editorViewBindings == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                        throw null;
                    }
                    ((AppCompatImageView) editorViewBindings.pivot).setImageResource(R.drawable.abc_ic_ab_back_material);
                    EditorViewBindings editorViewBindings2 = fragment.binding;
                    if (editorViewBindings2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                        throw null;
                    }
                    ((AppCompatImageView) editorViewBindings2.translation).setVisibility(View.VISIBLE);
                    fragment.exportState = 3;
                    // When atomicFlag is set, the path is handed back through the returned-path
                    // value instead of being shown. The flag is then cleared, so only one result
                    // is returned per setting of the flag.
                    if (fragment.atomicFlag.get()) {
                        ThemeViewModel editorViewModel = fragment.editorViewModel;
                        if (editorViewModel == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mEditorViewModel");
                            throw null;
                        }
                        editorViewModel.getReturnedPath().setValue(path);
                        fragment.atomicFlag.set(false);
                    } else if (TextUtils.isEmpty(path)) {
                        Toast.makeText(fragment.requireContext(), R.string.simple_gallery_exporting_failed, 0).show();
                    } else {
                        fragment.videoPath = path;
                        // A square thumbnail sized by the exported_video_thumb_size dimension is
                        // built from the path.
                        Thumbnail thumbnail = new Thumbnail(path, -1L);
                        int thumbSize = fragment.getResources().getDimensionPixelSize(R.dimen.exported_video_thumb_size);
                        thumbnail.setWidth(thumbSize);
                        thumbnail.setHeight(thumbSize);
                        // Keying the Glide signature on the path means an export at a different
                        // path loads fresh instead of reusing another path's cached bitmap. The
                        // same grey fills the placeholder and error slots, and submit hands the
                        // result to ImageLoadListener rather than to an ImageView target.
                        Glide.with(fragment.requireContext()).asBitmap().load(thumbnail).signature(new ObjectKey(path))
                                .placeholder(new ColorDrawable(Color.parseColor("#474747")))
                                .error(new ColorDrawable(Color.parseColor("#474747"))).listener(new ImageLoadListener(fragment, path)).submit();
                        EditorViewBindings editorViewBindings3 = fragment.binding;
                        if (editorViewBindings3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                            throw null;
                        }
                        ((AppCompatButton) editorViewBindings3.scale).setEnabled(true);
                        EditorViewBindings editorViewBindings4 = fragment.binding;
                        if (editorViewBindings4 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                            throw null;
                        }
                        ((AppCompatImageButton) editorViewBindings4.extraTwo).setVisibility(View.VISIBLE);
                        EditorViewBindings editorViewBindings5 = fragment.binding;
                        if (editorViewBindings5 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                            throw null;
                        }
                        ((ContentLoadingProgressBar) editorViewBindings5.extraFive).setVisibility(View.INVISIBLE);
                        EditorViewBindings editorViewBindings6 = fragment.binding;
                        if (editorViewBindings6 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                            throw null;
                        }
                        ((AppCompatImageView) editorViewBindings6.extraThree).setVisibility(View.VISIBLE);
                        EditorViewBindings editorViewBindings7 = fragment.binding;
                        if (editorViewBindings7 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                            throw null;
                        }
                        ((AppCompatTextView) editorViewBindings7.extraOne).setText(fragment.getString(R.string.saved) + ": " + path);
                    }
                }
                return;
            }
            default: {
                ShareFragment fragment = this.fragment;
                // Only the emission matters here; the Boolean itself is never read.
                Boolean flag = (Boolean) obj;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                EditorStateViewModel shareViewModel = fragment.shareViewModel;
                if (shareViewModel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mShareViewModel");
                    throw null;
                }
                // Resets the share view model, then pops the parent manager's back stack, which
                // removes its top entry.
                shareViewModel.reset();
                fragment.getParentFragmentManager().popBackStack();
                return;
            }
        }
    }
}
