package app.editor.text

import android.widget.RadioGroup

/**
 * The text style panel's tab switch: the checked tab (text, border, shadow, label) becomes the one
 * that colour and slider edits act on, and the panel shows that tab's values.
 */
class OptionCheckListener(private val fragment: TextStyleFragment) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        fragment.checkedOption = checkedId
        fragment.updateOptionPanel(checkedId)
    }
}
