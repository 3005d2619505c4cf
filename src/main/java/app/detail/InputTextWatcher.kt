/*
 * Keeps a clear icon and a confirm view in step with whether the watched text is empty; only
 * onTextChanged does any work.
 */
package app.detail

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

/** Shows the clear icon and enables the confirm view while the input is not empty. */
class InputTextWatcher(
    val clearIcon: AppCompatImageView,
    val confirmView: AppCompatTextView
) : TextWatcher {

    override fun onTextChanged(
        charSequence: CharSequence,
        start: Int,
        lengthBefore: Int,
        lengthAfter: Int
    ) {
        // Only the length is checked, not trimmed content, so an input of a single space (length
        // 1) still shows the icon and enables the confirm view.
        if (charSequence.length > 0) {
            clearIcon.setVisibility(View.VISIBLE)
            confirmView.setEnabled(true)
        } else {
            // GONE rather than INVISIBLE lets the icon give up its layout space while the input is
            // empty.
            clearIcon.setVisibility(View.GONE)
            confirmView.setEnabled(false)
        }
    }

    override fun afterTextChanged(editable: Editable) {}

    override fun beforeTextChanged(
        charSequence: CharSequence,
        start: Int,
        count: Int,
        after: Int
    ) {}
}
