/*
 * Shows a looping preview of either one video file or a list of trimmed draft clips, with play,
 * one-second skip and seek-bar controls and elapsed and total time labels. Arguments from
 * newInstance are read in onCreate, onCreateView looks up the views and wraps them in the binding,
 * and onViewCreated builds the assets, shows the total duration and starts the player's
 * asynchronous creation. Player callbacks and the click and seek-bar handlers all drive the same
 * player and write to the time labels through the shared calendar and date format. When clips are
 * given, the export menu item is shown and the fragment listens to the activity-scoped view model
 * to pause playback.
 */
package app.preview

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.db.UiDispatchRunnable
import app.editor.ui3.EditorViewBindings
import app.editor4.EditorStateViewModel
import app.editor4.EditorViewModelFactory
import app.gallery.dialog.ActivityClickListener
import app.gallery.dialog.DateFormatHelper
import androidx.core.view.MenuItemCompat
import androidx.viewbinding.ViewBindings
import com.fenvaro.videoeditor.vo.DraftItem
import com.fenvaro.videoeditor.widget.ButtonProvider
import com.lansosdk.box.LSOAsset
import com.lansosdk.box.LSOLayer
import com.lansosdk.box.OnAddAssetProgressListener
import com.lansosdk.box.OnLanSongSDKExportCompletedListener
import com.lansosdk.box.OnLanSongSDKExportProgressListener
import com.lansosdk.box.OnLanSongSDKPlayCompletedListener
import com.lansosdk.box.OnLanSongSDKPlayProgressListener
import com.lansosdk.videoeditor.LSOEditPlayer
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import videoeditor.trimmer.videoeffects.glitch.R

class PreviewFragment : Fragment(), View.OnClickListener,
    SeekBar.OnSeekBarChangeListener {
    lateinit var binding: EditorViewBindings
    lateinit var shareViewModel: EditorStateViewModel
    private lateinit var path: String
    /**
     * Whether playback should resume when a seek-bar drag ends; the play button, the skip buttons,
     * completion and onStartTrackingTouch all set it.
     */
    @JvmField
    var wasPlaying = false
    /**
     * Formats a millisecond count as elapsed time: with the zone fixed to GMT+0, 95,000 ms since
     * the epoch prints as 01:35. updateDuration may switch its pattern, and that change applies to
     * every later label update.
     */
    private val lazyDateFormat: SimpleDateFormat by lazy {
        SimpleDateFormat("mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("GMT+0") }
    }
    @JvmField
    val calendar: Calendar = Calendar.getInstance()
    /**
     * Filled from the arguments; when it is empty, the single file at path is previewed instead.
     * Its items are changed in place in onViewCreated.
     */
    private val clipList: MutableList<DraftItem> = mutableListOf()

    // The preview's views in the binding's slots (kind 1).
    private val player get() = binding.pivot as LSOEditPlayer
    private val fastForward get() = binding.scale as AppCompatImageButton
    private val fastRewind get() = binding.extraThree as AppCompatImageButton
    private val playButton get() = binding.alpha as AppCompatImageButton
    private val progressBar get() = binding.rotation as AppCompatSeekBar
    private val toolbar get() = binding.extraFour as Toolbar
    private val currentText get() = binding.extraOne as AppCompatTextView
    private val durationText get() = binding.extraTwo as AppCompatTextView

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // newInstance always puts both keys, with an empty path and an empty list by default.
        arguments?.let {
            path = it.getString(KEY_PATH, "")
            clipList.addAll(it.getParcelableArrayList(KEY_CLIP_LIST) ?: emptyList())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_preview, container, false)
        // id holds the view being looked up, so a missing one can be named in the error
        var id: Int = R.id.edit_player
        // Each lookup runs only after the previous view was found, so the error names the first
        // missing view in this order.
        val player = ViewBindings.findChildViewById(view, id) as LSOEditPlayer?
        if (player != null) {
            id = R.id.guideline
            val guideline = ViewBindings.findChildViewById(view, id) as Guideline?
            if (guideline != null) {
                id = R.id.ib_fast_forward
                val fastForward = ViewBindings.findChildViewById(view, id) as AppCompatImageButton?
                if (fastForward != null) {
                    id = R.id.ib_fast_rewind
                    val fastRewind = ViewBindings.findChildViewById(view, id) as AppCompatImageButton?
                    if (fastRewind != null) {
                        id = R.id.ib_play
                        val play = ViewBindings.findChildViewById(view, id) as AppCompatImageButton?
                        if (play != null) {
                            id = R.id.sb_progress
                            val progressBar = ViewBindings.findChildViewById(view, id) as AppCompatSeekBar?
                            if (progressBar != null) {
                                id = R.id.toolbar
                                val toolbar = ViewBindings.findChildViewById(view, id) as Toolbar?
                                if (toolbar != null) {
                                    id = R.id.tv_current
                                    val currentText = ViewBindings.findChildViewById(view, id) as AppCompatTextView?
                                    if (currentText != null) {
                                        id = R.id.tv_duration
                                        val durationText = ViewBindings.findChildViewById(view, id) as AppCompatTextView?
                                        if (durationText != null) {
                                            id = R.id.view_bottom
                                            val bottomView = ViewBindings.findChildViewById<View>(view, id)
                                            if (bottomView != null) {
                                                // The arguments follow the binding's constructor
                                                // order; the accessors above read the views back by
                                                // slot.
                                                binding = EditorViewBindings(
                                                    view as ConstraintLayout,
                                                    player,
                                                    guideline,
                                                    fastForward,
                                                    fastRewind,
                                                    play,
                                                    progressBar,
                                                    toolbar,
                                                    currentText,
                                                    durationText,
                                                    bottomView
                                                )
                                                return binding.root as View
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
        // Reached only when one of the lookups returned null.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The player is released in onDestroyView, together with the view that holds it.
        player.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // wasPlaying is left unchanged here.
        player.pause()
        playButton.isSelected = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar.let {
            it.inflateMenu(R.menu.menu_video_export)
            // The export item is shown only for a clip list, matching the observers that
            // setupShareViewModel registers only in that case.
            val item = it.menu.findItem(R.id.action_export).apply {
                isVisible = clipList.isNotEmpty()
            }
            val provider = MenuItemCompat.getActionProvider(item) as ButtonProvider
            // The provider setup is posted to the main looper, so it runs after this method
            // returns rather than during view setup.
            Handler(Looper.getMainLooper()).post(UiDispatchRunnable(provider, this))
            it.setNavigationOnClickListener(ActivityClickListener(this))
        }
        // Any failure while opening assets or wiring the player is only printed; the controls then
        // stay without listeners and the share view model is not set up.
        try {
            val assetList = ArrayList<LSOAsset>()

            var duration: Long
            if (!clipList.isEmpty()) {
                duration = 0
                for (item in clipList) {
                    val asset = LSOAsset(item.path)
                    assetList.add(asset)
                    // Long.MIN_VALUE marks a clip that runs to the end of its file, and the item
                    // is updated in place so later code sees the real end. Example: a start of
                    // 2,000,000 µs in a 10,000,000 µs file gives an end of 10,000,000 and adds
                    // 8,000,000 µs.
                    if (item.endPositionUs == Long.MIN_VALUE) {
                        item.endPositionUs = asset.getDurationUs()
                    }
                    duration += (item.endPositionUs - item.startPositionUs)
                }
            } else {
                // Without clips the whole file is played, and its full length is the duration.
                val asset = LSOAsset(path)
                assetList.add(asset)
                duration = asset.getDurationUs()
            }

            updateDuration(duration)
            player.setTouchEnable(false)
            player.setLooping(true)
            // Listeners are attached and playback starts only after the asynchronous creation has
            // finished, so callbacks never arrive before the assets are loaded.
            // Once created, the clips are joined (each cut to its range), the listeners attached and
            // the preview started.
            player.onCreateAsync(assetList, PlayerCallbacks(this, 4))
            player.setOnClickListener(this)
            fastRewind.setOnClickListener(this)
            playButton.setOnClickListener(this)
            fastForward.setOnClickListener(this)
            progressBar.setOnSeekBarChangeListener(this)
            setupShareViewModel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmField
    val playProgressListener = OnLanSongSDKPlayProgressListener { timeUs, _ ->
        calendar.timeInMillis = timeUs / 1000
        DateFormatHelper.setFormattedDate(calendar, getDateFormat(), currentText)
        progressBar.progress =
            ((timeUs.toFloat() / player.getDurationUs() * progressBar.max).toInt())
    }

    @JvmField
    val playCompletedListener = OnLanSongSDKPlayCompletedListener {
        playButton.isSelected = false
        player.pause()
        progressBar.progress = 0
        calendar.timeInMillis = 0L
        DateFormatHelper.setFormattedDate(calendar, getDateFormat(), currentText)
        wasPlaying = false
    }

    // The export's path and progress go to the share screen through the share view model.
    @JvmField
    val exportCompletedListener: OnLanSongSDKExportCompletedListener = PlayerCallbacks(this, 2)

    @JvmField
    val exportProgressListener: OnLanSongSDKExportProgressListener = PlayerCallbacks(this, 3)

    @JvmField
    val addAssetListener = object : OnAddAssetProgressListener {
        // Receives one layer per added asset; layers are matched to clips by index, and a clip
        // without a layer is neither cut nor counted in the new duration.
        override fun onAddAssetCompleted(list: List<LSOLayer>, success: Boolean) {
            // On failure nothing is started and the play button stays unselected.
            if (!success) return
            if (!clipList.isEmpty()) {
                var duration: Long = 0
                var i = 0
                for (item in clipList) {
                    if (i < list.size) {
                        val layer = list[i]
                        layer.setCutDurationUs(
                            item.startPositionUs,
                            item.endPositionUs
                        )
                        duration += (item.endPositionUs - item.startPositionUs)
                    }
                    i++
                }

                // This also resets the current-time label to 00:00 and sets the bar max again.
                updateDuration(duration)
            }

            player.start()
            playButton.isSelected = true
            wasPlaying = true
        }

        // Loading progress is not shown.
        override fun onAddAssetProgress(percent: Int, current: Int, total: Int) {}
    }

    /**
     * The single accessor for the shared format, used by every label update.
     */
    fun getDateFormat(): SimpleDateFormat = lazyDateFormat

    override fun onClick(view: View) {
        when (view.id) {
            // Play toggles between states; the button's isSelected mirrors the playing state, and
            // wasPlaying follows it so a later drag keeps that choice.
            R.id.ib_play -> if (player.isPlaying()) {
                player.pause()
                playButton.isSelected = false
                wasPlaying = false
            } else {
                player.start()
                playButton.isSelected = true
                wasPlaying = true
            }
            R.id.ib_fast_rewind -> {
                // At the start nothing happens; otherwise playback pauses and the position moves
                // back one second. Only the label is clamped at zero: from 400,000 µs the target
                // is -600,000 µs and the label shows 00:00.
                if (progressBar.progress <= 0) return
                if (player.isPlaying()) {
                    player.pause()
                    playButton.isSelected = false
                    wasPlaying = false
                }
                val newTimeUs = player.getCurrentPositionUs() - 1000000L
                player.seekToTimeUs(newTimeUs)
                calendar.timeInMillis = if (newTimeUs / 1000 < 0) 0 else newTimeUs / 1000
                DateFormatHelper.setFormattedDate(
                    calendar,
                    getDateFormat(),
                    currentText
                )
                progressBar.progress =
                    (newTimeUs.toFloat() / player.getDurationUs() * progressBar.max).toInt()
            }
            R.id.ib_fast_forward -> {
                // The forward skip pauses first, then moves one second ahead; a target at or past
                // the end is dropped, so from 119,500,000 µs of 120,000,000 µs the player stays
                // paused where it was.
                if (player.getCurrentPositionUs() >= player.getDurationUs()) return
                if (player.isPlaying()) {
                    player.pause()
                    playButton.isSelected = false
                    wasPlaying = false
                }
                val newTimeUs = player.getCurrentPositionUs() + 1000000L
                if (newTimeUs >= player.getDurationUs()) return
                player.seekToTimeUs(newTimeUs)
                calendar.timeInMillis = newTimeUs / 1000
                DateFormatHelper.setFormattedDate(
                    calendar,
                    getDateFormat(),
                    currentText
                )
                progressBar.progress =
                    (newTimeUs.toFloat() / player.getDurationUs() * progressBar.max).toInt()
            }
        }
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            // Maps the bar position back to time: progress 1,073,741,823 of 2,147,483,647 on a
            // 120,000,000 µs video seeks to about 60,000,000 µs.
            val newTimeUs =
                (player.getDurationUs().toFloat() * progress / seekBar.max).toLong()
            player.seekToTimeUs(newTimeUs)
            calendar.timeInMillis = newTimeUs / 1000
            DateFormatHelper.setFormattedDate(
                calendar,
                getDateFormat(),
                currentText
            )
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        // Remembers the state before the drag, so onStopTrackingTouch resumes only if playback was
        // running.
        wasPlaying = player.isPlaying()
        player.pause()
        playButton.isSelected = false
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        if (wasPlaying) {
            player.start()
            playButton.isSelected = true
        }
    }

    fun updateDuration(duration: Long) {
        // Durations over one hour (3,600,000,000 µs) switch the shared format to hours, so
        // 7,200,000,000 µs prints as 02:00:00, and both labels use that pattern from then on.
        // Microseconds are divided by 1000 to get milliseconds.
        getDateFormat().applyPattern(if (duration > 3600000000L) "HH:mm:ss" else "mm:ss")
        calendar.timeInMillis = duration / 1000
        DateFormatHelper.setFormattedDate(
            calendar,
            getDateFormat(),
            durationText
        )
        calendar.timeInMillis = 0L
        DateFormatHelper.setFormattedDate(
            calendar,
            getDateFormat(),
            currentText
        )
        // The bar uses Int.MAX_VALUE steps, so progress is a fine-grained fraction of the duration
        // rather than a count of seconds.
        progressBar.max = 2147483647
    }

    fun setupShareViewModel() {
        // Scoped to the activity, so the same instance is shared with the activity's other
        // fragments; the observers are tied to the view lifecycle and end with the view.
        shareViewModel = ViewModelProvider(requireActivity(), EditorViewModelFactory())
            .get(EditorStateViewModel::class.java)
        // Only the clip-list preview, which shows the export item, reacts to the share screen.
        if (!clipList.isEmpty()) {
            // A reset pauses playback but leaves wasPlaying as it is, unlike the themeResult
            // handler below.
            shareViewModel.resetValue.observe(viewLifecycleOwner) {
                if (player.isPlaying()) {
                    player.pause()
                    playButton.isSelected = false
                }
            }
            // A confirmed cancel on the share screen stops the export.
            shareViewModel.themeResult.observe(viewLifecycleOwner, PlaybackStateObserver(this, 1))
            // A second observer on the same value also pauses playback and clears wasPlaying.
            shareViewModel.themeResult.observe(viewLifecycleOwner) {
                player.pause()
                playButton.isSelected = false
                wasPlaying = false
            }
        }
    }

    companion object {
        private const val KEY_PATH = "path"
        private const val KEY_CLIP_LIST = "clip_list"
        @JvmField
        val TAG: String? = PreviewFragment::class.java.canonicalName

        /**
         * Both arguments default to empty, which gives single-file mode with an empty path.
         */
        fun newInstance(path: String = "", clipList: ArrayList<DraftItem> = ArrayList()): Fragment =
            PreviewFragment().apply {
                Bundle().run {
                    putString(KEY_PATH, path)
                    putParcelableArrayList(KEY_CLIP_LIST, clipList)
                    arguments = this
                }
            }
    }
}
