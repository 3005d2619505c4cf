/*
 * Builds a horizontal row with a numeric password field, capped at PIN_LENGTH characters, and an
 * image button that empties it. Callers reach the field through `input` to watch what is typed.
 */
package com.fenvaro.pinview.fragment

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

/**
 * The PIN entry row: a hidden-digit field and a button that clears it.
 */
class InputLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    @JvmField
    val input: EditText = EditText(context)

    @JvmField
    val clearButton: ImageView = ImageView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        input.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        // The length filter keeps the field at no more than PIN_LENGTH characters, so a watcher
        // that acts on exactly that length sees a whole PIN and never a longer string.
        input.filters = arrayOf(InputFilter.LengthFilter(PIN_LENGTH))
        input.gravity = Gravity.CENTER
        // A width of 0 with weight 1 gives the field all the width that the clear button leaves.
        addView(input, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        clearButton.setImageResource(android.R.drawable.ic_input_delete)
        clearButton.contentDescription = context.getString(android.R.string.cancel)
        // An empty text still reaches text watchers; PinFragment's watcher ignores it because its
        // length is not PIN_LENGTH.
        clearButton.setOnClickListener { input.setText("") }
        addView(clearButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    companion object {
        const val PIN_LENGTH = 4
    }
}
