/*
 * Routes editor events for VideoEditActivity. One class acts as the player setup hook, the
 * player's progress, completion, duration and export listeners, a button click listener and a
 * dialog value callback, whose meaning depends on kind. onCreate wires the activity's listener
 * fields into the player and starts the preview. onDurationChanged either fills the timeline from
 * the draft or inserts the current cut item into the player, and play progress keeps the seek bar,
 * time text and layer visibility in step. The export button opens a resolution dialog whose choice
 * reaches a kind-7 instance, and that instance checks free space, shows ShareFragment and runs
 * exportLayers off the main thread.
 */
package editor2

import android.os.Environment
import android.os.StatFs
import android.view.View
import android.widget.Toast
import androidx.fragment.app.commit
import app.dialog.CustomDialogFragment
import app.dialog.ExportDialogFactory
import app.dialog.ValueCallback
import app.editor.track.TrackFragment
import app.editor2.updateLayerVisibility
import app.filter.OnceValue
import app.gallery.dialog.DateFormatHelper
import app.preview.ShareFragment
import com.fenvaro.videoeditor.ui.editor.VideoEditActivity
import com.fenvaro.videoeditor.widget.ButtonProvider
import androidx.lifecycle.lifecycleScope
import com.lansosdk.box.LSOAsset
import com.lansosdk.box.LSOExportType
import com.lansosdk.box.OnCreateListener
import com.lansosdk.box.OnLanSongSDKDurationChangedListener
import com.lansosdk.box.OnLanSongSDKExportCompletedListener
import com.lansosdk.box.OnLanSongSDKExportProgressListener
import com.lansosdk.box.OnLanSongSDKPlayCompletedListener
import com.lansosdk.box.OnLanSongSDKPlayProgressListener
import effects.EffectEditFragment
import kotlinx.coroutines.launch
import timeline.ThumbnailSegment
import video.trim.CutAdjustController
import videoeditor.trimmer.videoeffects.glitch.R
import kotlinx.coroutines.Dispatchers
import java.util.concurrent.atomic.AtomicInteger

/**
 * kind selects what accept does with its value: 0 handles a clicked view id, 7 starts an export
 * for a chosen LSOExportType, and any other value closes the activity.
 */
internal class EditorListener(
    private val activity: VideoEditActivity,
    private val kind: Int,
) : ValueCallback<Any>, OnLanSongSDKPlayProgressListener, OnLanSongSDKPlayCompletedListener,
    OnLanSongSDKDurationChangedListener, OnLanSongSDKExportCompletedListener,
    OnLanSongSDKExportProgressListener, ButtonProvider.ProviderClickListener, OnCreateListener {

    override fun onCreate() {
        val binding = activity.binding

        with(binding.editPlayer) {
            // The concat assets are prepared and every listener is registered before startPreview,
            // so callbacks fired once the preview runs already reach the activity's listeners.
            prepareConcatAssets(activity.addAssetListener)
            setOnLanSongSDKPlayProgressListener(activity.playProgressListener)
            setOnPlayCompletedListener(activity.playCompletedListener)
            setOnDurationChangedListener(activity.durationChangedListener)
            setOnExportProgressListener(activity.exportProgressListener)
            setOnExportCompletedListener(activity.exportCompletedListener)
            startPreview(true)
        }
        // Size the layer view to match the player's render area
        binding.layerView.run {
            val lp = layoutParams
            // The player's view size is read after startPreview, and the overlay gets the same
            // pixel size so layer positions line up with the rendered video.
            lp.width = binding.editPlayer.viewWidth
            lp.height = binding.editPlayer.viewHeight
            setLayoutParams(lp)
        }

    }

    override fun accept(value: Any) {
        when (kind) {
            0 -> {
                val id = value as Int
                // Only the discard id acts; any other id passed with kind 0 is ignored.
                if (id == R.id.ll_discard) {
                    activity.onBackPressedDispatcher.onBackPressed()
                }
            }
            7 -> {
                val type = value as LSOExportType
                // 查询磁盘可用
                val dir = Environment.getDataDirectory()
                val stat = StatFs(dir.path)
                // Free bytes are block size times available blocks. For example, 4096-byte blocks
                // with 25,600 free give 104,857,600 bytes, which equals the 100 MiB limit, so the
                // export is refused because the test uses <=.
                val usable = stat.blockSizeLong * stat.availableBlocksLong
                if (usable <= 100 * 1024 * 1024) {
                    Toast.makeText(
                        activity,
                        R.string.photos_cloudstorage_ui_warningdialog_full_storage_title,
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                // ShareFragment is added to the back stack before the export job is launched, so
                // it exists when progress and completion callbacks start arriving.
                activity.supportFragmentManager.commit {
                    add(
                        R.id.layout_video_content,
                        ShareFragment.newInstance(false),
                        ShareFragment.TAG
                    )
                    addToBackStack(ShareFragment.TAG)
                }

                // Layer rendering runs on the IO dispatcher. exportLayers switches back to Main
                // itself before touching the player.
                activity.lifecycleScope.launch(Dispatchers.IO) {
                    exportLayers(activity, type)
                }
            }
            else -> {
                // The cast throws ClassCastException for a non-Int value before finish is reached.
                value as Int
                activity.finish()
            }
        }
    }

    override fun onClick(view: View) {
        // A separate kind-7 instance receives the dialog's choice, so the selected LSOExportType
        // goes through the export branch of accept.
        val exportCallback = EditorListener(activity, 7)

        val exportTypes: MutableMap<String, LSOExportType> = HashMap()
        exportTypes["1080P"] = LSOExportType.TYPE_1080P
        exportTypes["720P"] = LSOExportType.TYPE_720P
        exportTypes["540P"] = LSOExportType.TYPE_540P
        exportTypes["480P"] = LSOExportType.TYPE_480P

        // The selection index starts at 0, the first entry of items.
        val selected = AtomicInteger(0)

        // These labels match the keys of exportTypes, so a chosen label can be looked up as an
        // export type.
        val items: Array<String?> = arrayOf(
            "1080P",
            "720P",
            "540P",
            "480P",
        )

        CustomDialogFragment.Builder(R.style.Dialog_Export).apply {
            cancelable = true
            canceledOnTouchOutside = true
            dialogFactory = ExportDialogFactory(
                R.style.Dialog_Export,
                items,
                selected,
                exportTypes,
                ValueCallback<LSOExportType> { exportCallback.accept(it) }
            )
        }.build().show(activity.supportFragmentManager, "export")
    }

    override fun onDurationChanged(duration: Long) {
        val binding = activity.binding

        val action = activity.actionFactory.getAction(R.id.tv_cut)
        val tca = action as CutAdjustController

        // With no cut item pending, the duration change is treated as the initial load. Otherwise
        // the current cut item is inserted into the player.
        if (tca.currentItem == null) {
            val timelines = ArrayList<ThumbnailSegment>()
            // position is each draft item's index, so segment n refers to draft.items[n].
            var position = 0
            for (item in activity.draft.items) {
                timelines.add(
                    ThumbnailSegment(
                        item.path,
                        item.mimeType,
                        position,
                        item.startPositionUs,
                        item.endPositionUs
                    )
                )
                position++
            }
            binding.timeLineSeekBar.setTimeLines(timelines)
            binding.timeLineSeekBar.setEnableTimeLineSelection(true)
            binding.timeLineSeekBar.postDelayed(
                EditActivityTask(activity, 0),
                150L
            )
            // Durations are in microseconds; show hours only past one hour
            activity.dateFormat.applyPattern(
                if (duration > 3600000000L) "HH:mm:ss" else "mm:ss"
            )
            // The title shows the start time, epoch 0. The hint shows the total, for example
            // 90,000,000 µs becomes 90,000 ms and displays as 01:30 with the mm:ss pattern.
            activity.calendar.setTimeInMillis(0L)
            DateFormatHelper.setFormattedDate(
                activity.calendar,
                activity.dateFormat,
                binding.titleText
            )
            activity.calendar.setTimeInMillis(duration / 1000)
            DateFormatHelper.setFormattedDate(
                activity.calendar,
                activity.dateFormat,
                binding.hintText
            )
            binding.durationText.setEnabled(true)
        } else {
            var start = 0L
            val draft = activity.draft
            val listener = activity.cutAddListener
            // pending stops later duration callbacks, including the one the insertion itself may
            // trigger, from inserting the same item again.
            if (!tca.pending) {
                // Sum the durations of the items up to and including the current one
                val index = tca.currentIndex
                // With a negative index, start stays 0 and the asset is inserted at the beginning.
                // For example, items lasting 2,000,000 and 3,000,000 µs with index 1 give start
                // 5,000,000, the end of the current item.
                if (index >= 0) {
                    var i = 0
                    do {
                        val nextIndex = i + 1
                        val item = draft.items[i]
                        start += item.endPositionUs - item.startPositionUs
                        if (i == index) {
                            break
                        } else {
                            i = nextIndex
                        }
                    } while (true)
                }
                try {
                    val item = tca.currentItem!!
                    val path = item.path
                    val asset = LSOAsset(path)
                    tca.editor.editPlayer.insertConcatAssetWithTime(
                        arrayListOf(asset),
                        start,
                        listener
                    )
                    tca.pending = true
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Clearing currentItem on failure sends the next duration change down the
                    // initial-load branch instead of retrying.
                    tca.currentItem = null
                }
            }
        }
    }

    override fun onLanSongSDKExportCompleted(path: String) {
        val shareViewModel = activity.shareViewModel
        shareViewModel.setTitle(path)
    }


    override fun onLanSongSDKExportProgress(time: Long, progress: Int) {
        val shareViewModel = activity.shareViewModel
        val progressTrigger = shareViewModel.progressTrigger
        // Each progress value is wrapped in a new OnceValue before being posted to
        // progressTrigger.
        progressTrigger.value = OnceValue(progress)
    }


    override fun onLanSongSDKPlayCompleted() {
        if (activity.supportFragmentManager
                .findFragmentByTag(EffectEditFragment.TAG) == null
        ) {
            // The end flag is set only while the effect editor is not shown.
            activity.isProgressAtEnd = true
        }
        if (activity.supportFragmentManager
                .findFragmentByTag(TrackFragment.TAG) != null
        ) {
            // With the track screen open, the share view model is enabled; otherwise the redo
            // button is shown instead.
            activity.shareViewModel.setEnabled(true)
        } else {
            activity.binding.redoButton.setVisibility(View.VISIBLE)
        }
    }

    override fun onLanSongSDKPlayProgress(position: Long, progress: Int) {
        val durationTrigger = activity.shareViewModel.durationTrigger;
        durationTrigger.value = position
        val binding = activity.binding;
        val seekBar = binding.timeLineSeekBar;
        seekBar.scrollToTime(position);
        val calendar = activity.calendar;
        // Positions are in microseconds, so dividing by 1000 gives the milliseconds the calendar
        // expects.
        val millis = position / 1000;
        calendar.setTimeInMillis(millis);
        val timeText = binding.titleText;
        DateFormatHelper.setFormattedDate(calendar, activity.dateFormat, timeText);

        val draft = activity.draft
        // Layers are shown or hidden for each progress tick, so overlays follow the current
        // playback time.
        updateLayerVisibility(activity, draft, position)
    }
}
