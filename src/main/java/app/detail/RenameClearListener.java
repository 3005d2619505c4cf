/*
 * Click handler for the clear button beside a rename field: it empties the field and hides both
 * the clear button and the rename tip. The three type branches do the same work. They differ only
 * in the constant they read and the parameter names in their null-check messages, so any change to
 * the clearing behavior must be made in all three.
 */
package app.detail;

import kotlin.jvm.internal.Intrinsics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import album.ui.AlbumFragment2;
import album.ui.AlbumFragment3;

public final class RenameClearListener implements View.OnClickListener {
    /**
     * May be 0, 1 or any other value; every value leads to the same visible result.
     */
    public final int type;
    /**
     * The field whose text is cleared; setText with null leaves it empty.
     */
    public final AppCompatEditText editText;
    public final AppCompatImageView deleteView;
    public final AppCompatTextView renameTips;

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                {
                    EditText editText = this.editText;
                    ImageView imageView = this.deleteView;
                    TextView textView = this.renameTips;
                    int i = GalleryDetailFragment.INITIAL_PAGE;
                    // Each view is checked before use, and a null view throws a Kotlin
                    // null-pointer error naming the captured parameter.
                    Intrinsics.checkNotNullParameter(editText, "$editText");
                    Intrinsics.checkNotNullParameter(imageView, "$deleteView");
                    Intrinsics.checkNotNullParameter(textView, "$renameTips");
                    // Clears the text, then hides both the clear button and the tip with GONE,
                    // so neither keeps layout space until shown again.
                    editText.setText((CharSequence) null);
                    imageView.setVisibility(View.GONE);
                    textView.setVisibility(View.GONE);
                    return;
                }
            case 1:
                {
                    EditText editText = this.editText;
                    ImageView imageView = this.deleteView;
                    TextView textView = this.renameTips;
                    int i = AlbumFragment2.NO_FLAG;
                    Intrinsics.checkNotNullParameter(editText, "$editText");
                    Intrinsics.checkNotNullParameter(imageView, "$imageView");
                    Intrinsics.checkNotNullParameter(textView, "$renameTips");
                    editText.setText((CharSequence) null);
                    imageView.setVisibility(View.GONE);
                    textView.setVisibility(View.GONE);
                    return;
                }
            default:
                {
                    EditText editText = this.editText;
                    ImageView imageView = this.deleteView;
                    TextView textView = this.renameTips;
                    int i = AlbumFragment3.DEFAULT_VALUE;
                    Intrinsics.checkNotNullParameter(editText, "$editText");
                    Intrinsics.checkNotNullParameter(imageView, "$imageView");
                    Intrinsics.checkNotNullParameter(textView, "$renameTips");
                    editText.setText((CharSequence) null);
                    imageView.setVisibility(View.GONE);
                    textView.setVisibility(View.GONE);
                    return;
                }
        }
    }

    /**
     * The three views are stored at construction, so the listener acts on those exact instances
     * even if the host later inflates new ones.
     */
    public RenameClearListener(AppCompatEditText editText, AppCompatImageView deleteView, AppCompatTextView renameTips, int type) {
        this.type = type;
        this.editText = editText;
        this.deleteView = deleteView;
        this.renameTips = renameTips;
    }
}
