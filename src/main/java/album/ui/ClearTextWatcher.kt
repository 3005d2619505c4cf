/*
 * Keeps a clear button and an action button in step with whether a text field holds any text.
 */
package album.ui

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

internal class ClearTextWatcher(
    private val clearButton: AppCompatImageView,
    private val actionButton: AppCompatTextView
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    /**
     * Non-empty text shows the clear button and enables the action. Empty text disables the action
     * and sets the clear button to GONE, so it also takes no layout space.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (s.isNotEmpty()) {
            clearButton.visibility = View.VISIBLE
            actionButton.isEnabled = true
        } else {
            clearButton.visibility = View.GONE
            actionButton.isEnabled = false
        }
    }

    override fun afterTextChanged(s: Editable) {}

}
