/*
 * Hosts a video trim screen: the user picks a start and end point on a range bar, previews the
 * video inside that span and either exports it or adds the span to a clip list. Arguments supply
 * the source path and a function number. The function number chooses the toolbar title, the export
 * button label, whether the clip panel shows and which ViewModel values are observed. The range
 * bar works in microseconds and the progress bar in milliseconds, so every handler converts
 * between the two before seeking the player. A shared flag records whether the last seek landed on
 * the right bound, so the next play starts again from the left bound.
 */
package app.draft

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.MenuItemCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.db.UiDispatchRunnable
import app.dialog.CustomDialogs
import app.dialog.ValueCallback
import app.editor.ui3.CropFragmentBinding
import app.editor4.EditorStateViewModel
import app.editor4.EditorViewModelFactory
import app.gallery.dialog.ActivityClickListener
import app.gallery.dialog.DateFormatHelper
import androidx.viewbinding.ViewBindings
import com.fenvaro.videoeditor.vo.DraftItem
import com.fenvaro.videoeditor.widget.ButtonProvider
import com.fenvaro.videoeditor.widget.view.RangeSeekBar
import com.fenvaro.videoeditor.widget.view.VideoThumbnailView
import com.google.android.gms.ads.AdView
import com.lansosdk.box.LSOAsset
import com.lansosdk.box.LSOLayer
import com.lansosdk.box.OnAddAssetProgressListener
import com.lansosdk.box.OnLanSongSDKExportCompletedListener
import com.lansosdk.box.OnLanSongSDKExportProgressListener
import com.lansosdk.box.OnLanSongSDKPlayCompletedListener
import com.lansosdk.box.OnLanSongSDKPlayProgressListener
import com.lansosdk.videoeditor.LSOEditPlayer
import net.fenvaro.android.xmlparser.ads.AdShownCallback
import compat.ColorUtils
import net.fenvaro.android.xmlparser.ads.AdsHelper
import videoeditor.trimmer.videoeffects.glitch.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class TrimEditorFragment : Fragment(), View.OnClickListener, SeekBar.OnSeekBarChangeListener{
    @JvmField
    var layers: List<LSOLayer> = emptyList()

    /**
     * Each player listener here is an EditorCallbacks bound to this fragment, with its own
     * selector number.
     */
    @JvmField
    val playCompletedListener: OnLanSongSDKPlayCompletedListener = EditorCallbacks(this, 4)

    @JvmField
    val exportProgressListener: OnLanSongSDKExportProgressListener  = EditorCallbacks(this, 6)

    @JvmField
    val exportCompletedListener: OnLanSongSDKExportCompletedListener = EditorCallbacks(this, 5)

    /**
     * Holds the only code here that writes to layers.
     */
    @JvmField
    val assetProgressListener = AssetProgressListener()
    lateinit var binding: CropFragmentBinding
    lateinit var lsoAsset: LSOAsset
    var buttonProvider: ButtonProvider? = null

    @JvmField
    val playProgressListener: OnLanSongSDKPlayProgressListener = EditorCallbacks(this, 3)
    /**
     * Stays empty when no path argument is given.
     */
    var sourcePath: String = ""

    /**
     * Read from the arguments, defaulting to 1. Values 2, 3 and 4 change the labels, and value 2
     * also shows the clip panel.
     */
    @JvmField
    var function = 1
    lateinit var clipAdapter : DraftAdapter
    lateinit var shareViewModel: EditorStateViewModel

    /**
     * Assigned when the banner loads in onViewCreated, and destroyed in onDestroy.
     */
    private var adView: AdView? = null
    // true when the last seek went to the right bound, so playback restarts from the left bound
    @JvmField
    var seekFromRightBound = false



    inner class AssetProgressListener : OnAddAssetProgressListener{
        override fun onAddAssetProgress(i: Int, n: Int, totalSpendMs: Int) {
        }

        /**
         * A failed add leaves the earlier layer list in place.
         */
        override fun onAddAssetCompleted(list: List<LSOLayer>, result: Boolean) {
            if (result){
                layers = list
            }
        }
    }



    companion object {
        val TAG = TrimEditorFragment::class.java.canonicalName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no arguments bundle, both fields keep their defaults.
        arguments?.let {
            // The two-argument getString returns the default both for a missing key and for a
            // stored null, so a missing path becomes "".
            sourcePath = it.getString("data_source_path", "")!!
            function = it.getInt("function",1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val fragmentCropVideo: View = layoutInflater.inflate(R.layout.fragment_video_tools, container, false)
        // id of the first required child view that could not be found
        var missingId = R.id.edit_player
        run {
            val player = ViewBindings.findChildViewById(fragmentCropVideo, R.id.edit_player) as LSOEditPlayer? ?: return@run
            missingId = R.id.iv_play
            val ivPlay = ViewBindings.findChildViewById(fragmentCropVideo, R.id.iv_play) as AppCompatImageView? ?: return@run
            missingId = R.id.layout_ad
            val layoutAd = ViewBindings.findChildViewById(fragmentCropVideo, R.id.layout_ad) as FrameLayout? ?: return@run
            missingId = R.id.layout_clip
            val layoutClip = ViewBindings.findChildViewById(fragmentCropVideo, R.id.layout_clip) as RelativeLayout? ?: return@run
            missingId = R.id.layout_trim
            val layoutTrim = ViewBindings.findChildViewById(fragmentCropVideo, R.id.layout_trim) as ConstraintLayout? ?: return@run
            missingId = R.id.rv_clip
            val rvClip = ViewBindings.findChildViewById(fragmentCropVideo, R.id.rv_clip) as RecyclerView? ?: return@run
            missingId = R.id.sb_progress
            val sbProgress = ViewBindings.findChildViewById(fragmentCropVideo, R.id.sb_progress) as AppCompatSeekBar? ?: return@run
            missingId = R.id.sb_range
            val sbRange = ViewBindings.findChildViewById(fragmentCropVideo, R.id.sb_range) as RangeSeekBar? ?: return@run
            missingId = R.id.toolbar
            val toolbar = ViewBindings.findChildViewById(fragmentCropVideo, R.id.toolbar) as Toolbar? ?: return@run
            missingId = R.id.tv_add
            val tvAdd = ViewBindings.findChildViewById(fragmentCropVideo, R.id.tv_add) as AppCompatTextView? ?: return@run
            missingId = R.id.tv_clip
            val tvClip = ViewBindings.findChildViewById(fragmentCropVideo, R.id.tv_clip) as AppCompatTextView? ?: return@run
            missingId = R.id.tv_duration_end
            val tvDurationEnd = ViewBindings.findChildViewById(fragmentCropVideo, R.id.tv_duration_end) as AppCompatTextView? ?: return@run
            missingId = R.id.tv_duration_remaining
            val tvDurationRemaining = ViewBindings.findChildViewById(fragmentCropVideo, R.id.tv_duration_remaining) as AppCompatTextView? ?: return@run
            missingId = R.id.tv_duration_start
            val tvDurationStart = ViewBindings.findChildViewById(fragmentCropVideo, R.id.tv_duration_start) as AppCompatTextView? ?: return@run
            missingId = R.id.video_thumb_view
            val videoThumbView = ViewBindings.findChildViewById(fragmentCropVideo, R.id.video_thumb_view) as VideoThumbnailView? ?: return@run
            // Reached only when every view was found. Any later access to binding depends on this
            // assignment.
            binding = CropFragmentBinding(
                fragmentCropVideo as ConstraintLayout, player, ivPlay, layoutAd, layoutClip, layoutTrim,
                rvClip, sbProgress, sbRange, toolbar, tvAdd, tvClip,
                tvDurationEnd, tvDurationRemaining, tvDurationStart, videoThumbView
            )
            return binding.root
        }
        // Runs only after an early return@run. It turns the recorded id into its resource name for
        // the message.
        val resourceName = fragmentCropVideo.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroy() {
        super.onDestroy()
        // The ad is destroyed before its container is emptied.
        adView?.let {
            it.destroy()
            binding.layoutAd.removeAllViews()
        }
        // All four listeners are detached before the layers are released and the player is
        // destroyed, so no callback tied to this fragment stays registered during teardown.
        binding.player.setOnLanSongSDKPlayProgressListener(null)
        binding.player.setOnPlayCompletedListener(null)
        binding.player.setOnExportProgressListener(null)
        binding.player.setOnExportCompletedListener(null)
        for (layer in layers) {
            layer.release()
        }
        binding.player.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // The play icon is shown again so the screen matches the paused player.
        binding.player.pause()
        binding.ivPlay.visibility = View.VISIBLE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val adBannerHandler = AdsHelper.getInstance()
        // The ad container is made visible only once the ad reports it was shown.
        adView = adBannerHandler.loadBannerAd(requireContext(), binding.layoutAd,
            ColorUtils.getColor(requireContext(), R.color.colorPrimaryDark), false, object : AdShownCallback {
                override fun onAdShown() {
                    binding.layoutAd.visibility = View.VISIBLE
                }

            })

        // Any exception thrown while setting up the asset or the views ends here and opens the
        // error dialog instead.
        try {
            lsoAsset = LSOAsset(sourcePath)
            binding.player.setTouchEnable(false)
            // The player is sized to the asset's own width and height.
            binding.player.onCreateAsync(
                listOf(lsoAsset),
                lsoAsset.width,
                lsoAsset.height,
                EditorCallbacks(this, 0)
            )
            // Thumbnails cover the whole video, from 0 to durationUs.
            binding.videoThumbView.loadVideo(sourcePath, 0, lsoAsset.durationUs)
            // The progress bar counts milliseconds: the microseconds of a video longer than
            // about 35 minutes would overflow its Int.
            binding.sbProgress.max = (lsoAsset.durationUs / 1000).toInt()
            // The range bar takes microseconds, while sbProgress takes milliseconds.
            binding.sbRange.setMaxProgress(lsoAsset.durationUs)
            // 1,000,000 µs, so the selected span can never be shorter than one second.
            binding.sbRange.setMinRangeProgress(1000_000)
            if (function == 2){
                binding.layoutClip.visibility = View.VISIBLE
                // The clip count starts at 0, because the adapter is empty.
                binding.tvClip.text = String.format(getString(R.string.selected_clips), 0)
            }else{
                binding.layoutClip.visibility = View.GONE
            }
            val sdf = SimpleDateFormat("mm:ss", Locale.US)
            // Using GMT+0 makes a millisecond count format as elapsed time instead of local clock
            // time. For example, 90,500,000 µs becomes 90,500 ms and shows as "01:30".
            sdf.timeZone = TimeZone.getTimeZone("GMT+0")
            val calendar: Calendar = Calendar.getInstance()

            val shortDurationPortionFormat = "mm:ss"
            val longDurationPortionFormat = "HH:mm:ss"
            // The pattern is chosen once, from the full duration. A video longer than
            // 3,600,000,000 µs, which is one hour, uses HH:mm:ss. The range listeners below reuse
            // this same formatter.
            sdf.applyPattern(if (lsoAsset.getDurationUs() > 3600 * 1000 * 1000L) longDurationPortionFormat else shortDurationPortionFormat)
            calendar.setTimeInMillis(lsoAsset.getDurationUs() / 1000)
            // At first the range covers the whole video, so the remaining time and the end label
            // both equal the full duration.
            binding.tvDurationRemaining.text = sdf.format(calendar.getTime())
            calendar.setTimeInMillis(lsoAsset.getDurationUs() / 1000)
            binding.tvDurationEnd.text = sdf.format(calendar.getTime())
            calendar.setTimeInMillis(0)
            binding.tvDurationStart.text = sdf.format(calendar.getTime())

            binding.sbRange.setOnRangeChangedListener(object : RangeSeekBar.OnRangeChangedListener {
                override fun onLeftChanged(fv: RangeSeekBar?, progress: Long) {
                    // Playback is paused before seeking, so the preview holds on the new start
                    // point.
                    if (binding.player.isPlaying) binding.player.pause()
                    binding.ivPlay.visibility = View.GONE
                    binding.player.seekToTimeUs(progress)
                    // The progress bar is moved to the same point in milliseconds. Because this is
                    // a programmatic change, onProgressChanged ignores it.
                    binding.sbProgress.progress = (progress / 1000).toInt()
                    seekFromRightBound = false

                    calendar.setTimeInMillis(progress / 1000)
                    DateFormatHelper.setFormattedDate(calendar, sdf, binding.tvDurationStart)

                    // The remaining time is right minus left. With the right bound at 7,500,000
                    // and the left at 2,000,000, that is 5,500 ms, shown as "00:05".
                    calendar.setTimeInMillis((fv!!.getRightProgress() - progress) / 1000)
                    DateFormatHelper.setFormattedDate(calendar, sdf, binding.tvDurationRemaining)
                }

                override fun onRightChanged(fv: RangeSeekBar?, progress: Long) {
                    if (binding.player.isPlaying) binding.player.pause()
                    binding.ivPlay.visibility = View.GONE
                    binding.sbProgress.progress = (progress / 1000).toInt()
                    binding.player.seekToTimeUs(progress)
                    // Setting this flag means the next play in onClick rewinds to the left bound
                    // before starting.
                    seekFromRightBound = true

                    calendar.setTimeInMillis(progress / 1000)
                    DateFormatHelper.setFormattedDate(calendar, sdf, binding.tvDurationEnd)

                    calendar.setTimeInMillis((progress - fv!!.getLeftProgress()) / 1000)
                    DateFormatHelper.setFormattedDate(calendar, sdf, binding.tvDurationRemaining)
                }

                override fun onStopTrackingTouch(fv: RangeSeekBar?) {
                    // Both range handlers pause the player, so releasing the bar normally brings
                    // the play icon back.
                    if (!binding.player.isPlaying) binding.ivPlay.visibility = View.VISIBLE
                }
            })
            binding.rvClip.setHasFixedSize(true)
            binding.rvClip.layoutManager = LinearLayoutManager( requireContext(), RecyclerView.HORIZONTAL,false)

            clipAdapter =  DraftAdapter(requireContext())
            binding.rvClip.adapter = clipAdapter
            clipAdapter.listener = object  : DraftAdapter.OnItemRemovedListener{
                // After each removal, the count label is refreshed and export is enabled only
                // while at least one clip is selected.
                override fun onItemRemoved(n: Int) {
                    binding.tvClip.text = String.format(getString(R.string.selected_clips), clipAdapter.getSelectedCount())
                    buttonProvider?.setExportEnabled(clipAdapter.getSelectedCount() > 0)
                }

            }

            val toolbar = binding.toolbar
            toolbar.inflateMenu(R.menu.menu_video_export)
            // The export button comes from the action provider of the export menu item.
            buttonProvider = MenuItemCompat.getActionProvider(toolbar.menu.findItem(R.id.action_export)) as ButtonProvider

            // Only function 2 starts with export disabled until a clip is selected.
            if (function == 2)  buttonProvider?.setExportEnabled(clipAdapter.getSelectedCount() > 0)
           // Function 2 gets the preview label, function 3 the compress label, and any other value
           // the export label.
           val resource = when(function){
               2 -> R.string.video_edit_preview
               3 -> R.string.video_editor_home_compress
               else ->  R.string.fenvaro_export
           }
            buttonProvider?.exportButton?.setText(resource)
            buttonProvider?.listener = EditorCallbacks(this, 1)

            // Any unknown function value falls back to the trim title.
            toolbar.title = when (function){
                1 -> getString(R.string.video_editor_main_trim)
                2 -> getString(R.string.video_editor_ultra_cut_title)
                3 -> getString(R.string.video_editor_home_compress)
                4 -> getString(R.string.video_editor_main_reverse)
                else -> getString(R.string.video_editor_main_trim)
            }

            val value3 = ColorUtils.getColor(requireContext(), R.color.textColorPrimary)
            toolbar.setTitleTextColor(value3)
            // The navigation icon is tinted with the same color as the title.
            toolbar.navigationIcon?.setTint(value3)
            toolbar.setNavigationOnClickListener(  ActivityClickListener(this))
            // The play icon, the player view and the add button all go to onClick, which tells
            // them apart by view id.
            binding.ivPlay.setOnClickListener (this)
            binding.player.setOnClickListener(this)
            binding.tvAdd.setOnClickListener(this)
            binding.sbProgress.setOnSeekBarChangeListener(this)
            // This runs last, so the observers are registered only after every view is configured.
            setupViewModel()
        }catch (ex: Exception){
            ex.printStackTrace()
            @Suppress("UNCHECKED_CAST")
            CustomDialogs.createFragment(R.style.Dialog_Editor_VideoError, EditorCallbacks(this, 2) as ValueCallback<Int>)
                .show(requireActivity().supportFragmentManager, "error")
        }
    }


    private fun setupViewModel() {
        // The ViewModel is scoped to the activity, so everything that asks the activity for it
        // gets this same instance.
        shareViewModel = ViewModelProvider(requireActivity(), EditorViewModelFactory())
            .get(EditorStateViewModel::class.java)

        // resetValue is observed only for functions 1 and 3. themeResult is observed in every
        // mode.
        if (function == 1 || function == 3){
            // The observers are tied to the view lifecycle, so they stop when the view is
            // destroyed.
            shareViewModel.resetValue.observe(viewLifecycleOwner, ChangeObserver(this,0))
        }
        shareViewModel.themeResult.observe(viewLifecycleOwner, ChangeObserver(this, 1))
    }

    override fun onClick(v: View) {
        if (v.id == R.id.iv_play || v.id == R.id.edit_player){
            if (binding.player.isPlaying){
                binding.ivPlay.visibility = View.VISIBLE
                binding.player.pause()
            }else{
                binding.ivPlay.visibility = View.GONE
                // After the playhead has been parked on the right bound, playback restarts from
                // the left bound. The flag is then cleared.
                if (seekFromRightBound) {
                    binding.player.seekToTimeUs(binding.sbRange.getLeftProgress())
                    seekFromRightBound = false
                }
                binding.player.start()
            }

        }else if (v.id == R.id.tv_add){
            // The clip stores the source path and the current left and right bounds, in
            // microseconds.
            val item = DraftItem(
                sourcePath, "video/*",
                binding.sbRange.getLeftProgress(), binding.sbRange.getRightProgress()
            )
            val handler = Handler(Looper.getMainLooper())
            val runnable = UiDispatchRunnable(this@TrimEditorFragment, item)
            // Posting to the main looper runs the runnable after the current click has finished
            // being handled.
            handler.post(runnable)
        }
    }

    /** Called when the reverse has written its file: exports it at the original size. */
    fun onReverseCompleted() {
        SeekOrExportTask(this, 1).run()
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Programmatic progress changes, including the clamping done below, arrive with fromUser
        // false and are ignored. This keeps the handler from running again for its own changes.
        if (fromUser){
            binding.ivPlay.visibility = View.GONE
            if (binding.player.isPlaying) binding.player.pause()

            // This clamps the playhead to the selected range. With a range of 2,000,000–7,500,000 µs,
            // dragging to 9,000 ms snaps to 7,500 ms and sets the rewind flag.
            if (progress * 1000L < binding.sbRange.getLeftProgress()){
                seekBar.progress = (binding.sbRange.getLeftProgress() / 1000).toInt()
                binding.player.seekToTimeUs(binding.sbRange.getLeftProgress())
                seekFromRightBound = false
            }else if (progress * 1000L > binding.sbRange.getRightProgress()){
                seekBar.progress = (binding.sbRange.getRightProgress() / 1000).toInt()
                binding.player.seekToTimeUs(binding.sbRange.getRightProgress())
                seekFromRightBound = true
            }else{
                binding.player.seekToTimeUs(progress * 1000L)
                seekFromRightBound = false
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // The play icon is shown after a drag only if the player is paused. It is set only when it
        // is not already visible.
        if (!binding.player.isPlaying) {
            if (binding.ivPlay.visibility != View.VISIBLE) binding.ivPlay.visibility = View.VISIBLE
        }
    }




}
