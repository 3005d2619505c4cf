/*
 * Binds the text style panel's root and its twelve child views into read-only properties, which
 * @JvmField exposes to Java as plain fields rather than getters. inflate inflates the layout and
 * passes the right view to bind, which looks up each child by id.
 */
package app.editor.ui3

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import videoeditor.trimmer.videoeffects.glitch.R

/** The views of layout/text_edit, the text style panel (a hand-written view binding). */
class TextEditBinding(
    @JvmField val root: ConstraintLayout,
    @JvmField val rgText: RadioGroup,
    @JvmField val ivDisable: AppCompatImageView,
    @JvmField val tvDescription: AppCompatTextView,
    @JvmField val sbText: AppCompatSeekBar,
    @JvmField val tvValue: AppCompatTextView,
    @JvmField val groupShadow: Group,
    @JvmField val sbX: AppCompatSeekBar,
    @JvmField val tvX: AppCompatTextView,
    @JvmField val sbY: AppCompatSeekBar,
    @JvmField val tvY: AppCompatTextView,
    @JvmField val rvColor: RecyclerView,
    @JvmField val rvLabel: RecyclerView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): TextEditBinding {
            val view = inflater.inflate(R.layout.text_edit, parent, attachToParent)
            // LayoutInflater.inflate returns the parent when attachToParent is true, so the newly
            // added view is taken as the parent's last child instead. In that case parent must not
            // be null, or parent!! throws.
            return bind(if (attachToParent) parent!!.getChildAt(parent.childCount - 1) else view)
        }

        /**
         * Each lookup ends in !!, so a missing id throws a NullPointerException at bind time, and
         * a root that isn't a ConstraintLayout throws a ClassCastException.
         */
        @JvmStatic
        fun bind(view: View): TextEditBinding = TextEditBinding(
            view as ConstraintLayout,
            view.findViewById(R.id.rg_text)!!,
            view.findViewById(R.id.iv_disable)!!,
            view.findViewById(R.id.tv_description)!!,
            view.findViewById(R.id.sb_text)!!,
            view.findViewById(R.id.tv_value)!!,
            view.findViewById(R.id.group_shadow)!!,
            view.findViewById(R.id.sb_x)!!,
            view.findViewById(R.id.tv_x)!!,
            view.findViewById(R.id.sb_y)!!,
            view.findViewById(R.id.tv_y)!!,
            view.findViewById(R.id.rv_color)!!,
            view.findViewById(R.id.rv_label)!!
        )
    }
}
