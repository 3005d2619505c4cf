/*
 * In every orientation except landscape, onStart centers the dialog's window and makes it full
 * width, with its height wrapping the content. In landscape the theme's window layout is left as
 * it is. The context passed in must not be null.
 */
package app.ui.widgets

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.view.Gravity
import android.view.ViewGroup

class CenteredDialog(context: Context?, themeResId: Int) : Dialog(context!!, themeResId) {
    override fun onStart() {
        super.onStart()
        // This is read on each start, so the layout follows the orientation in effect when the
        // dialog is shown.
        val orientation = context.resources.configuration.orientation
        if (Configuration.ORIENTATION_LANDSCAPE != orientation) {
            window?.setGravity(Gravity.CENTER)
            window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }
}
