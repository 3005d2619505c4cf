package app.editor.ui3

import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import cn.dreamtobe.kpswitch.widget.KPSwitchFSPanelLinearLayout
import com.fenvaro.videoeditor.widget.view.ScrollableViewPager

/** The views of layout/fragment_text, the video editor's text screen (a hand-written view binding). */
class TextEditorBinding(
    val root: ConstraintLayout,
    val etText: AppCompatEditText,
    val groupEt: Group,
    val ibKeyboard: AppCompatImageView,
    val ibText: AppCompatImageView,
    val ibTextAdjust: AppCompatImageView,
    val ibTextColor: AppCompatImageView,
    val ivClose: AppCompatImageView,
    val ivDone: AppCompatImageView,
    val layoutPanel: KPSwitchFSPanelLinearLayout,
    val viewEtBg: View,
    val vpText: ScrollableViewPager
)
