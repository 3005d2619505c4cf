package editor.theme

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import app.editor.ui3.VideoEditorViews
import com.fenvaro.videoeditor.ui.editor.VideoEditActivity
import com.fenvaro.videoeditor.vo.Draft
import com.fenvaro.videoeditor.vo.Theme
import com.lansosdk.box.LSOLayer
import editor2.EditAction
import videoeditor.trimmer.videoeffects.glitch.R
import java.io.File

/**
 * The theme tool: opens the theme list and applies the chosen theme to the draft. A theme's
 * resources are files under the app's external files folder (downloaded by the theme list). Its
 * colour + mask videos go to the engine as MV layers: the first pair from the start of the video,
 * the loop pair after it (the horizontal variants for a landscape video, where the theme has them),
 * the last pair looping when the theme's video loops; its music plays as an audio layer from the
 * start, looping when the theme's music loops. Closing the list puts back the theme the draft had
 * when it opened.
 */
class ThemeEditorPresenter(activity: Activity, editor: VideoEditorViews) : EditAction(activity, editor) {

    private var themeAtOpen: Theme? = null
    private var musicLayer: LSOLayer? = null
    var mvLayers: List<LSOLayer> = emptyList()
        private set

    override fun getId(): Int = R.id.tv_theme

    override fun confirm(activity: Activity, draft: Draft) {
        super.confirm(activity, draft)
        themeAtOpen = draft.theme
        val fragment = ThemeFragment.newInstance(
            draft.theme,
            editor.editPlayer.currentPositionUs,
            editor.editPlayer.durationUs
        )
        (activity as FragmentActivity).supportFragmentManager.beginTransaction()
            .add(R.id.layout_adjust, fragment, ThemeFragment.TAG)
            .addToBackStack(ThemeFragment.TAG)
            .commit()
    }

    fun applyTheme(theme: Theme) {
        val host = activity as? VideoEditActivity ?: return
        host.draft.theme = theme
        musicLayer?.let { editor.editPlayer.removeAudioLayerAsync(it) }
        musicLayer = null
        mvLayers.forEach { editor.editPlayer.removeLayerAsync(it) }
        val horizontal = editor.editPlayer.viewWidth > editor.editPlayer.viewHeight
        fun file(path: String, horizontalPath: String) =
            File(activity.getExternalFilesDir(null), if (horizontal && horizontalPath.isNotEmpty()) horizontalPath else path).path
        fun mv(color: String, colorHorizontal: String, mask: String, maskHorizontal: String) =
            if (color.isEmpty() || mask.isEmpty()) null
            else editor.editPlayer.addMVLayer(file(color, colorHorizontal), file(mask, maskHorizontal))
        val colorLayer = mv(theme.colorPath, theme.colorHorizontalPath, theme.maskPath, theme.maskHorizontalPath)
        val loopLayer = mv(theme.colorLoopPath, theme.colorLoopHorizontalPath, theme.maskLoopPath, theme.maskLoopHorizontalPath)
        loopLayer?.setStartTimeOfComp(colorLayer?.displayDurationUs ?: 0L)
        (loopLayer ?: colorLayer)?.setLooping(theme.isVideoLoop)
        mvLayers = listOfNotNull(colorLayer, loopLayer)
        if (theme.musicPath.isNotEmpty()) {
            val music = File(activity.getExternalFilesDir(null), theme.musicPath)
            if (music.exists()) {
                musicLayer = editor.editPlayer.addAudioLayer(music.path, 0L)
                musicLayer?.setLooping(theme.isMusicLoop)
            }
        }
        editor.editPlayer.seekToTimeUs(0L)
    }

    override fun collapseChecked(draft: Draft) {
        super.collapseChecked(draft)
        val opened = themeAtOpen
        if (opened != null && opened != draft.theme) {
            applyTheme(opened)
        }
        themeAtOpen = null
    }

    override fun collapse(draft: Draft) {
        super.collapse(draft)
        themeAtOpen = null
    }
}
