package app.preview;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.q_2;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.lifecycle.Observer;

import com.bumptech.glide.j_2;

import app.editor.ui3.EditorViewBindings;
import app.editor4.EditorStateViewModel;
import app.editor4.ThemeViewModel;
import app.filter.OnceValue;
import app.thumbnail.Thumbnail;

import hi.i_2;

import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * Drives the share screen from export events. Mode 0 handles a progress percent, mode 1 the export
 * result path, and mode 2 the finished path. Any other mode takes a Boolean and leaves. Across
 * modes 0 to 2, exportState moves 0, 1, 2, 3.
 */
final public class ExportStateObserver implements Observer {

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
                i_2.e(fragment, "this$0");
                Integer percent = (Integer) value.getValueOnce();
                // A null value is skipped without changing exportState or any view.
                if (percent != null) {
                    int intValue = percent.intValue();
                    fragment.exportState = 0;
                    EditorViewBindings editorViewBindings = fragment.binding;
                    if (editorViewBindings == null) {
                        i_2.l("mBinding");
                        throw null;
                    }
                    ((AppCompatImageView) editorViewBindings.pivot).setVisibility(fragment.hideBackIcon ? 4 : 0);
                    EditorViewBindings editorViewBindings2 = fragment.binding;
                    if (editorViewBindings2 == null) {
                        i_2.l("mBinding");
                        throw null;
                    }
                    ((AppCompatTextView) editorViewBindings2.extraOne).setText(fragment.r1(R.string.saving) + " ..." + intValue + "%");
                }
                return;
            }
            case 1: {
                ShareFragment fragment = this.fragment;
                OnceValue value = (OnceValue) obj;
                i_2.e(fragment, "this$0");
                String path = (String) value.getValueOnce();
                if (path != null) {
                    // exportState is 1 while the path is handed to the editor view model, and 2
                    // once that call returns.
                    fragment.exportState = 1;
                    ThemeViewModel editorViewModel = fragment.editorViewModel;
                    if (editorViewModel == null) {
                        i_2.l("mEditorViewModel");
                        throw null;
                    }
                    editorViewModel.exportedPath.m(path);
                    fragment.exportState = 2;
                }
                return;
            }
            case 2: {
                ShareFragment fragment = this.fragment;
                OnceValue value = (OnceValue) obj;
                i_2.e(fragment, "this$0");
                String path = (String) value.getValueOnce();
                if (path != null) {
                    q_2 dialog = fragment.dialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    EditorViewBindings editorViewBindings = fragment.binding;
                    if (editorViewBindings == null) {
                        i_2.l("mBinding");
                        throw null;
                    }
                    ((AppCompatImageView) editorViewBindings.pivot).setImageResource(R.drawable.abc_ic_ab_back_material);
                    EditorViewBindings editorViewBindings2 = fragment.binding;
                    if (editorViewBindings2 == null) {
                        i_2.l("mBinding");
                        throw null;
                    }
                    ((AppCompatImageView) editorViewBindings2.secondaryIcon).setVisibility(0);
                    // This is set before the branches below, so it reaches 3 even when the path is
                    // empty.
                    fragment.exportState = 3;
                    // A pending return is checked before the empty test. The path, even an empty
                    // one, goes to returnedPath and the flag is cleared. No thumbnail or saved
                    // text is shown in that case.
                    if (fragment.pendingReturn.get()) {
                        ThemeViewModel editorViewModel = fragment.editorViewModel;
                        if (editorViewModel == null) {
                            i_2.l("mEditorViewModel");
                            throw null;
                        }
                        editorViewModel.returnedPath.m(path);
                        fragment.pendingReturn.set(false);
                    } else if (TextUtils.isEmpty(path)) {
                        Toast.makeText(fragment.W1(), R.string.simple_gallery_exporting_failed, 0).show();
                    } else {
                        fragment.exportedPath = path;
                        Thumbnail thumbnail = new Thumbnail(path, -1L);
                        // The thumbnail is square, with both sides set to the same dimension.
                        thumbnail.height = thumbnail.width = fragment.getResources().getDimensionPixelSize(R.dimen.exported_video_thumb_size);
                        ((j_2) ((j_2) ((j_2) com.bumptech.glide.c_2.e(fragment.W1()).c().Z(thumbnail).C(new r4.e_2(path)))
                                .w(new ColorDrawable(Color.parseColor("#474747"))))
                                .k(new ColorDrawable(Color.parseColor("#474747")))).U(new ThumbnailRequestListener(fragment, path)).d0();
                        EditorViewBindings editorViewBindings3 = fragment.binding;
                        if (editorViewBindings3 == null) {
                            i_2.l("mBinding");
                            throw null;
                        }
                        ((AppCompatButton) editorViewBindings3.actionButton).setEnabled(true);
                        EditorViewBindings editorViewBindings4 = fragment.binding;
                        if (editorViewBindings4 == null) {
                            i_2.l("mBinding");
                            throw null;
                        }
                        ((AppCompatImageButton) editorViewBindings4.imageButton).setVisibility(0);
                        EditorViewBindings editorViewBindings5 = fragment.binding;
                        if (editorViewBindings5 == null) {
                            i_2.l("mBinding");
                            throw null;
                        }
                        ((ContentLoadingProgressBar) editorViewBindings5.progressBar).setVisibility(4);
                        EditorViewBindings editorViewBindings6 = fragment.binding;
                        if (editorViewBindings6 == null) {
                            i_2.l("mBinding");
                            throw null;
                        }
                        ((AppCompatImageView) editorViewBindings6.statusIcon).setVisibility(0);
                        EditorViewBindings editorViewBindings7 = fragment.binding;
                        if (editorViewBindings7 == null) {
                            i_2.l("mBinding");
                            throw null;
                        }
                        ((AppCompatTextView) editorViewBindings7.extraOne).setText(fragment.r1(R.string.saved) + ": " + path);
                    }
                }
                return;
            }
            default: {
                ShareFragment fragment = this.fragment;
                // The Boolean is cast but not read, so any emission, true or false, resets the
                // share view model first and then runs the fragment manager call.
                Boolean flag = (Boolean) obj;
                i_2.e(fragment, "this$0");
                EditorStateViewModel shareViewModel = fragment.shareViewModel;
                if (shareViewModel == null) {
                    i_2.l("mShareViewModel");
                    throw null;
                }
                shareViewModel.reset();
                fragment.i1().a0();
                return;
            }
        }
    }
}
