package solnelor

import android.app.Activity
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.editor.ui3.VideoEditorViews
import com.fenvaro.videoeditor.vo.Audio
import com.fenvaro.videoeditor.vo.Draft
import com.lansosdk.box.LSOLayer
import editor2.EditAction
import videoeditor.trimmer.videoeffects.glitch.R

/**
 * The music tool. It opens the music track panel (AudioTrackFragment); the activity's
 * onAudioSelected moves between the track, picker and edit panels and keeps audioLayers, the
 * player's audio layer of each added audio. Leaving the tool places every audio layer at its audio's
 * start (the track panel puts the starts back itself when it is closed).
 */
class MusicAction(activity: Activity, editor: VideoEditorViews) : EditAction(activity, editor) {

    /** Keyed by the audio object itself: its cut, volume and start change while it is edited. */
    val audioLayers = java.util.IdentityHashMap<Audio, LSOLayer>()

    override fun getId(): Int = R.id.tv_music

    override fun confirm(activity: Activity, draft: Draft) {
        super.confirm(activity, draft)
        showAudioTrack(true)
        val fragment = AudioTrackFragment.newInstance(draft, null, editor.editPlayer.currentPositionUs)
        (activity as FragmentActivity).supportFragmentManager.beginTransaction()
            .add(R.id.layout_adjust, fragment, AudioTrackFragment.TAG)
            .addToBackStack(AudioTrackFragment.TAG)
            .commit()
    }

    /**
     * The video's play button and the player's taps are offered only beside the track panel; the
     * picker and the audio editor play the music on their own.
     */
    fun showAudioTrack(show: Boolean) {
        editor.redoButton.visibility = if (show) View.VISIBLE else View.INVISIBLE
        editor.redoButton.isEnabled = show
        editor.editPlayer.isClickable = show
    }

    override fun collapse(draft: Draft) {
        super.collapse(draft)
        placeAudioLayers(draft)
    }

    override fun collapseChecked(draft: Draft) {
        super.collapseChecked(draft)
        placeAudioLayers(draft)
    }

    private fun placeAudioLayers(draft: Draft) {
        for (audio in draft.audios) {
            audioLayers[audio]?.setStartTimeOfComp(audio.startUs)
        }
        showAudioTrack(true)
    }
}
