/*
 * Hosts an audio trim-and-volume editor. onCreate reads an Audio from the arguments, onCreateView
 * binds the layout's views by hand, and onViewCreated fills them, loads the file into a
 * MediaPlayer with prepareAsync and attaches the listeners. A main-thread Handler runs a
 * self-rescheduling loop on message 111 that moves the range view's seek marker and the
 * current-time label during playback, and jumps back to the trim start at the trim end. The seek
 * bar changes player volume live, and the done button writes range and volume back into the Audio
 * before passing it to the host's EditorCallbacks.
 */
package solnelor

import java.util.Locale
import java.util.TimeZone

import java.text.SimpleDateFormat

import android.annotation.SuppressLint
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fenvaro.videoeditor.vo.Audio
import com.fenvaro.videoeditor.widget.view.range.RangeView
import app.editor.ui3.EditorViewBindings
import editor2.BackPressFragment
import editor2.EditorCallbacks
import app.gallery2.EditorCallback
import androidx.viewbinding.ViewBindings
import java.util.Date
import videoeditor.trimmer.videoeffects.glitch.R

class AudioEditFragment : BackPressFragment(), View.OnClickListener,
    SeekBar.OnSeekBarChangeListener {

    companion object {
        val TAG = AudioEditFragment::class.java.canonicalName
    }

    lateinit var mBinding: EditorViewBindings
    var audio: Audio? = null
    /**
     * The progress loop in updatePlaybackProgress runs only while this is true; this class never
     * assigns it itself.
     */
    var isPrepared = false
    /**
     * Formats elapsed time, not clock time: UTC keeps a Date built from a millisecond count from
     * being shifted by the device offset, so Date(90000) prints 01:30. onViewCreated may switch
     * this shared pattern to HH:mm:ss, and that also changes the progress label.
     */
    val dateFormat by lazy {
        SimpleDateFormat("mm:ss", Locale.getDefault())
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
    }
    val mediaPlayer = MediaPlayer()
    /**
     * Bound to the main looper so the loop it drives can update views directly.
     */
    val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Message 111 refreshes the playback position
            if (msg.what == 111) {
                updatePlaybackProgress()
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        arguments?.let {
            audio = it.getParcelable("audio")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        bundle: Bundle?
    ): View? {
        // Each required child is looked up in turn, with its ID stored in i first, so the
        // exception at the end names the first missing view; a layout without tv_duration, for
        // example, fails with that resource name.
        val inflate = inflater.inflate(R.layout.fragment_audio_edit, container, false)
        var i = R.id.iv_close
        val appCompatImageView = ViewBindings.findChildViewById<View>(
            inflate,
            R.id.iv_close
        ) as AppCompatImageView?
        if (appCompatImageView != null) {
            i = R.id.iv_done
            val appCompatImageView2 = ViewBindings.findChildViewById<View>(inflate, R.id.iv_done) as AppCompatImageView?
            if (appCompatImageView2 != null) {
                i = R.id.range_view
                val rangeView = ViewBindings.findChildViewById<View>(inflate, R.id.range_view) as RangeView?
                if (rangeView != null) {
                    i = R.id.sb_volume
                    val appCompatSeekBar = ViewBindings.findChildViewById<View>(inflate, R.id.sb_volume) as AppCompatSeekBar?
                    if (appCompatSeekBar != null) {
                        i = R.id.tv_current
                        val appCompatTextView = ViewBindings.findChildViewById<View>(inflate, R.id.tv_current) as AppCompatTextView?
                        if (appCompatTextView != null) {
                            i = R.id.tv_duration
                            val appCompatTextView2 = ViewBindings.findChildViewById<View>(inflate, R.id.tv_duration) as AppCompatTextView?
                            if (appCompatTextView2 != null) {
                                i = R.id.tv_floating_time
                                val appCompatTextView3 = ViewBindings.findChildViewById<View>(inflate, R.id.tv_floating_time) as AppCompatTextView?
                                if (appCompatTextView3 != null) {
                                    i = R.id.tv_title
                                    val appCompatTextView4 = ViewBindings.findChildViewById<View>(inflate, R.id.tv_title) as AppCompatTextView?
                                    if (appCompatTextView4 != null) {
                                        i = R.id.tv_volume
                                        val appCompatTextView5 = ViewBindings.findChildViewById<View>(inflate, R.id.tv_volume) as AppCompatTextView?
                                        if (appCompatTextView5 != null) {
                                            i = R.id.tv_volume_progress
                                            val appCompatTextView6 = ViewBindings.findChildViewById<View>(inflate, R.id.tv_volume_progress) as AppCompatTextView?
                                            if (appCompatTextView6 != null) {
                                                // onViewCreated, onClick and updatePlaybackProgress
                                                // reach these views through mBinding's fields and
                                                // cast them back to these same types.
                                                this.mBinding =
                                                    EditorViewBindings(
                                                        inflate as ConstraintLayout,
                                                        appCompatImageView,
                                                        appCompatImageView2,
                                                        rangeView,
                                                        appCompatSeekBar,
                                                        appCompatTextView,
                                                        appCompatTextView2,
                                                        appCompatTextView3,
                                                        appCompatTextView4,
                                                        appCompatTextView5,
                                                        appCompatTextView6
                                                    )
                                                return mBinding.root as View
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: ".plus(inflate.resources.getResourceName(i)))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pending ticks are dropped before release so the loop cannot query a released player.
        handler.removeMessages(111)
        mediaPlayer.release()
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, bundle: Bundle?) {
        // With no Audio in the arguments, the views stay unfilled and no player or listeners are
        // set up.
        val audio = audio ?: return
        mBinding.run {
            // Audio times are treated as microseconds: they are divided by 1000 to become a Date's
            // milliseconds, so 90,000,000 shows as 01:30, and 3,600,000,000 (one hour) or more
            // switches to an hour-aware pattern.
            var duration = audio.endTime - audio.startTime
            if (duration >= 3600000000L) {
                dateFormat.applyPattern("HH:mm:ss")
            }
            (extraTwo as AppCompatTextView).text =
                getString(R.string.video_time_total_time) + " " + dateFormat.format(Date(duration / 1000))
            (extraOne as AppCompatTextView).text = dateFormat.format(Date(0L))
            (alpha as AppCompatTextView).text = audio.title
            // A stored volume of 0.75 becomes 75 for both the label and the seek bar; this
            // progress is not set by the user, so onProgressChanged ignores it.
            val volumePercent = (audio.volume * 100).toInt()
            (extraFive as AppCompatTextView).text = volumePercent.toString() + ""
            (rotation as AppCompatSeekBar).progress = volumePercent
            (scale as RangeView).maxValue = audio.duration.toFloat()
            (scale as RangeView).minValue = 1000000f
            (scale as RangeView).leftValue = audio.startTime.toFloat()
            (scale as RangeView).rightValue = audio.endTime.toFloat()
            (scale as RangeView).requestLayout()
            (scale as RangeView).postInvalidateDelayed(200L)
            // The range view has already received the full duration and trim bounds in the Audio's
            // own units. prepareAsync returns at once, and the prepared and completion listeners,
            // which both receive this fragment, react later.
            mediaPlayer.setDataSource(audio.localPath)
            val preparedListener = PlaybackPreparedListener(this@AudioEditFragment)
            mediaPlayer.setOnPreparedListener(preparedListener)
            val completionListener = PlaybackCompletionListener(this@AudioEditFragment)
            mediaPlayer.setOnCompletionListener(completionListener)
            mediaPlayer.prepareAsync()
            (rotation as AppCompatSeekBar).setOnSeekBarChangeListener(this@AudioEditFragment)
            (translation as AppCompatImageView).setOnClickListener(this@AudioEditFragment)
            (pivot as AppCompatImageView).setOnClickListener(this@AudioEditFragment)
            val rangeListener = EditorCallback(mBinding, this@AudioEditFragment)
            (scale as RangeView).setRangeDraggingChangeListener(rangeListener)
        }
    }

    /**
     * Back acts like the close button: it asks the host to show the music panel and leaves the
     * Audio unchanged.
     */
    override fun onBackPressed() {
        if (activity != null && activity is EditorCallbacks) {
            val editorCallback = activity as EditorCallbacks
            editorCallback.onFilterSelected(R.id.tv_music)
        }
    }

    override fun onClick(view: View?) {
        // Clicks do nothing unless the host activity implements EditorCallbacks.
        if (activity != null && activity is EditorCallbacks) {
            val editorCallback = activity as EditorCallbacks
            when (view?.id) {
                R.id.iv_done -> {
                    // The trim bounds come from the range view's current handles, and the volume
                    // comes from the seek bar, so progress 40 is stored as 0.4. This changes the
                    // same Audio instance read from the arguments; if it is null, null is passed
                    // on.
                    audio?.apply {
                        startTime = (mBinding.scale as RangeView).currentLeftValue.toLong()
                        endTime = (mBinding.scale as RangeView).currentRightValue.toLong()
                        volume = (mBinding.rotation as AppCompatSeekBar).progress.toFloat() / 100f
                    }
                    editorCallback.onAudioSelected(audio, 4)
                }
                R.id.iv_close -> {
                    editorCallback.onFilterSelected(R.id.tv_music)
                }
                else -> {
                }
            }
        }
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Only user drags update the label and the player. MediaPlayer.setVolume takes a 0-to-1
        // scale per channel, so progress 50 plays both channels at 0.5.
        if (fromUser) {
            val f = progress / 100.0f
            mBinding.run {
                (extraFive as AppCompatTextView).text = progress.toString() + ""
                mediaPlayer.setVolume(f, f)
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }

    fun updatePlaybackProgress() {
        // If any check fails, the loop ends without rescheduling, so once playback pauses or stops
        // the ticks stop until something calls this again.
        if (isPrepared && mediaPlayer.isPlaying && audio != null) {
            // Clearing queued 111 messages first keeps a direct call and a pending tick from
            // running two loops at once.
            handler.removeMessages(111)
            // MediaPlayer reports milliseconds, so the position is multiplied by 1000 to match the
            // range view and the Audio times.
            val currentPosition = mediaPlayer.currentPosition.toLong()
            (mBinding.scale as RangeView).setSeekValue(currentPosition * 1000L)
            // Reaching the trim end loops playback: an endTime of 8,000,000 is hit at 8000 ms, and
            // a startTime of 5,000,000 seeks back to 5000 ms.
            if (currentPosition * 1000L >= audio!!.endTime) {
                mediaPlayer.seekTo((audio!!.startTime / 1000).toInt())
            }
            (mBinding.extraOne as AppCompatTextView).text =
                dateFormat.format(Date(currentPosition))
            // The next tick is scheduled for the next 100 ms boundary of the position; at 1234 ms
            // the delay is 66 ms.
            handler.sendEmptyMessageDelayed(
                111,
                100L - currentPosition % 100L
            )
        }
    }
}
