/*
 * Shows a panel where the user picks a clip from a horizontal strip and sets its volume with a
 * seek bar. The items and the starting index arrive as fragment arguments. The seek bar maps
 * progress to a volume, writes it into the selected item and reports it to the host activity.
 * Picking another clip in the adapter sends that clip's timeline offset to the shared editor
 * state. Close, back and done are forwarded to the activity with the tv_volume id.
 */
package app.volume

import java.util.Locale
import java.util.TimeZone

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.editor.ui3.VolumeFragmentBinding
import app.editor4.EditorViewModelFactory
import app.editor4.EditorStateViewModel
import app.gallery.dialog.DateFormatHelper
import app.gallery.dialog.TaggedObserver
import app.media.util.ItemHolder
import app.thumbnail.Thumbnail
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.fenvaro.lib.photos.editor.widget.BorderImageView
import com.fenvaro.videoeditor.ui.editor.volume.VolumeItem
import editor2.BackPressFragment
import editor2.EditorCallbacks
import recycler.decor.EdgeSpacingDecoration
import androidx.viewbinding.ViewBindings
import java.text.SimpleDateFormat
import java.util.Calendar
import videoeditor.trimmer.videoeffects.glitch.R

class VolumeFragment : BackPressFragment(), View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Filled from the arguments in onCreate; entries are changed in place as the seek bar moves.
     */
    var volumeItems: List<VolumeItem> = listOf()
    private lateinit var binding: VolumeFragmentBinding
    /**
     * Index of the clip the seek bar edits; it follows the adapter's selectedIndex through the
     * selection listener.
     */
    var currentIndex: Int = 0
    lateinit var shareViewModel: EditorStateViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = arguments
        if (args != null) {
            currentIndex = args.getInt("current_index", 0)
            val itemList = args.getParcelableArrayList<VolumeItem>("draft_item_list")
            if (itemList != null) volumeItems = itemList
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Requires the arguments to have supplied a list that contains currentIndex; with an empty
        // list this lookup throws.
        val item = volumeItems[currentIndex]
        // Inverse of the mapping in onProgressChanged: volume 0.5 gives progress 30, 1.0 gives 60
        // and 2.0 gives 100.
        val progress = item.volume.run {
            if (item.volume <= 1.0f) this.times(60) else this.times(40) + 20
        }.toInt()
        // The percentage is truncated, so a volume of 0.505 shows as 50%.
        binding.volumeText.text = "${String.format("%d", (item.volume * 100).toInt())}%"
        binding.volumeSeekBar.progress = progress
        // Only items whose mime type starts with video/ can be adjusted; for any other item the
        // bar stays disabled.
        binding.volumeSeekBar.isEnabled = item.mimeType.startsWith("video/")

        binding.recyclerView.setHasFixedSize(true)
        binding.recyclerView.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        val margin = resources.getDimensionPixelOffset(R.dimen.recycler_view_default_spacing)
        binding.recyclerView.addItemDecoration(EdgeSpacingDecoration(margin))
        val adapter = VolumeAdapter(requireContext(), currentIndex)
        binding.recyclerView.adapter = adapter
        adapter.submitList(volumeItems)

        adapter.listener = object : VolumeAdapter.OnItemSelectedListener {
            override fun onItemSelected(position: Int) {
                // Choosing the clip that is already selected changes nothing here.
                if (position == currentIndex) return
                val entity = volumeItems[position]
                val volumeValue =
                    if (entity.volume <= 1.0f) entity.volume.times(60) else entity.volume.times(40) + 20
                binding.volumeSeekBar.isEnabled = entity.mimeType.startsWith("video/")
                binding.volumeSeekBar.progress = volumeValue.toInt()
                binding.volumeText.text = "${String.format("%d", (entity.volume * 100).toInt())}%"
                // Start of the selected clip on the whole timeline
                val offsetUs = volumeItems.withIndex().filter { it.index < position }
                    .sumOf { it.value.endPositionUs - it.value.startPositionUs }
                // For clips of 2 s and 3 s, choosing index 2 gives an offset of 5,000,000 µs; a
                // fixed 50000 is added before it is sent as the shared position.
                shareViewModel.setSize(false, true)
                shareViewModel.setPosition(offsetUs + 50000)
                // This is updated last, so the seek bar's next change writes into the newly chosen
                // item.
                currentIndex = position
            }
        }

        binding.volumeSeekBar.setOnSeekBarChangeListener(this)
        binding.closeButton.setOnClickListener(this)
        binding.doneButton.setOnClickListener(this)

        // The view model is scoped to the activity, so it holds state shared with the rest of the
        // editor. The selection listener reads shareViewModel only on a click, which comes after
        // this assignment.
        shareViewModel =
            ViewModelProvider(requireActivity(), EditorViewModelFactory()).get(EditorStateViewModel::class.java)
        shareViewModel.durationValue.observe(viewLifecycleOwner, TaggedObserver(this))

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Each required child is looked up in turn, and missingId holds the id being checked, so
        // the exception names the first view that was not found.
        val root = inflater.inflate(R.layout.fragment_volume, container, false)
        var missingId = R.id.iv_close
        val closeButton = ViewBindings.findChildViewById(root, R.id.iv_close) as AppCompatImageView?
        if (closeButton != null) {
            missingId = R.id.iv_done
            val doneButton = ViewBindings.findChildViewById(root, R.id.iv_done) as AppCompatImageView?
            if (doneButton != null) {
                missingId = R.id.rv_volume
                val recyclerView = ViewBindings.findChildViewById(root, R.id.rv_volume) as RecyclerView?
                if (recyclerView != null) {
                    missingId = R.id.sb_volume
                    val volumeSeekBar = ViewBindings.findChildViewById(root, R.id.sb_volume) as AppCompatSeekBar?
                    if (volumeSeekBar != null) {
                        missingId = R.id.tv_volume
                        val volumeText = ViewBindings.findChildViewById(root, R.id.tv_volume) as AppCompatTextView?
                        if (volumeText != null) {
                            val layout = root as ConstraintLayout
                            // The binding is kept for onViewCreated and the listeners.
                            binding = VolumeFragmentBinding(
                                layout, closeButton, doneButton, recyclerView, volumeSeekBar, volumeText
                            )
                            return layout
                        }
                    }
                }
            }
        }
        val resourceName = root.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onBackPressed() {
        // Back and close both call onFilterSelected, while done calls onItemRemoved; nothing
        // happens if the host activity does not implement EditorCallbacks.
        if (activity is EditorCallbacks) (activity as EditorCallbacks).onFilterSelected(R.id.tv_volume)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.iv_close) {
            if (activity is EditorCallbacks) (activity as EditorCallbacks).onFilterSelected(R.id.tv_volume)
        } else if (v.id == R.id.iv_done) {
            if (activity is EditorCallbacks) (activity as EditorCallbacks).onItemRemoved(R.id.tv_volume)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Only user drags are handled, so progress set from code in onViewCreated or on selection
        // never writes back a volume.
        if (fromUser) {
            // Progress 0..60 covers volume 0..1, every 40 steps above that add one more
            val volumeValue = if (progress <= 60) progress.div(60f) else (progress - 20).div(40f)
            // Writes the volume into the selected entry of volumeItems, then passes the value and
            // the index to the host through onSpeedChanged.
            volumeItems[currentIndex].volume = volumeValue
            binding.volumeText.text = "${String.format("%d", (volumeValue * 100).toInt())}%"
            if (activity is EditorCallbacks) (activity as EditorCallbacks).onSpeedChanged(
                volumeValue, currentIndex
            )
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }

    /**
     * Lists the clips as thumbnails with durations and draws a border on the item at
     * selectedIndex; a click moves the selection and tells the listener.
     */
    class VolumeAdapter(private val context: Context, var selectedIndex: Int) :
        ListAdapter<VolumeItem, RecyclerView.ViewHolder>(VolumeDiffCallback()) {

        /**
         * Formatting in UTC keeps a duration, held as epoch milliseconds, from being shifted by
         * the device's time zone.
         */
        private val dateFormat: SimpleDateFormat by lazy {
            SimpleDateFormat("mm:ss", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
        }
        private val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        var listener: OnItemSelectedListener? = null

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val vh = holder as VolumeViewHolder
            val item = getItem(position)
            val duration = item.endPositionUs - item.startPositionUs
            // Durations are in microseconds, and hours are shown only above 3,600,000,000 µs.
            // Dividing by 1000 gives milliseconds, so 90,000,000 µs becomes 90,000 ms and shows as
            // 01:30.
            dateFormat.applyPattern(if (duration > 3600000000L) "HH:mm:ss" else "mm:ss")
            calendar.timeInMillis = duration / 1000
            DateFormatHelper.setFormattedDate(calendar, dateFormat, vh.binding.extra as AppCompatTextView)
            val imageView = vh.binding.secondary as BorderImageView
            imageView.setShowBorder(selectedIndex == position)
            // Image items load their file path; any other item loads a Thumbnail frame taken at
            // the clip's start.
            val requestBuilder = Glide.with(context).asBitmap().load(
                if (item.mimeType.startsWith("image/")) item.path else Thumbnail(
                    item.path,
                    item.startPositionUs
                )
            )
            // The signature keys the cache on path and start, so two clips cut from one file get
            // separate thumbnails.
            requestBuilder.signature(ObjectKey(item.path + "_" + item.startPositionUs))
                .placeholder(ColorDrawable(Color.parseColor("#474747")))
                .into(imageView)
        }

        /**
         * A selection payload redraws only the border, without reloading the thumbnail or the
         * duration; an empty payload list falls back to a full bind.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
            val vh = holder as VolumeViewHolder
            if (payloads.isEmpty()) {
                onBindViewHolder(vh, position)
            } else {
                if (payloads[0] is Bundle) {
                    val bundle = payloads[0] as Bundle
                    if (bundle.getBoolean("update_selection", false)) {
                        val imageView = vh.binding.secondary as BorderImageView
                        imageView.setShowBorder(selectedIndex == position)
                    }
                }
            }
        }

        /**
         * Uses the same first-missing-view check as onCreateView, here for the thumbnail and
         * duration views.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VolumeViewHolder {
            val root = LayoutInflater.from(context)
                .inflate(R.layout.layout_item_volume, parent, false)
            var missingId = R.id.iv_thumb
            val thumbView = ViewBindings.findChildViewById(root, R.id.iv_thumb) as BorderImageView?
            if (thumbView != null) {
                missingId = R.id.tv_duration
                val durationView = ViewBindings.findChildViewById(root, R.id.tv_duration) as AppCompatTextView?
                if (durationView != null) {
                    val binding = ItemHolder(root as FrameLayout, thumbView, durationView)
                    return VolumeViewHolder(binding)
                }
            }
            val resourceName = root.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }

        private class VolumeDiffCallback : DiffUtil.ItemCallback<VolumeItem>() {
            override fun areContentsTheSame(oldItem: VolumeItem, newItem: VolumeItem): Boolean {
                // Contents match only when the path and both trim points match; volume is not
                // compared.
                return oldItem.path == newItem.path && oldItem.startPositionUs == newItem.startPositionUs && oldItem.endPositionUs == newItem.endPositionUs
            }

            override fun areItemsTheSame(oldItem: VolumeItem, newItem: VolumeItem): Boolean {
                // Items are matched by path alone, so clips from the same file count as the same
                // item.
                return oldItem.path == newItem.path
            }

        }

        inner class VolumeViewHolder(val binding: ItemHolder) :
            RecyclerView.ViewHolder(binding.primary as View), View.OnClickListener {

            init {
                (binding.primary as View).setOnClickListener(this)
            }

            /**
             * The old and new positions are both notified with the selection payload, so only
             * their borders change; the listener then gets the new index.
             */
            override fun onClick(v: View) {
                val old = selectedIndex
                selectedIndex = bindingAdapterPosition
                val bundle = Bundle()
                bundle.putBoolean("update_selection", true)
                notifyItemChanged(old, bundle)
                notifyItemChanged(bindingAdapterPosition, bundle)
                listener?.onItemSelected(selectedIndex)
            }

        }

        interface OnItemSelectedListener {
            fun onItemSelected(position: Int)
        }
    }

    companion object {
        /**
         * Serves as both the fragment tag and the back-stack name in VolumeEditor.confirm.
         */
        val TAG: String = VolumeFragment::class.java.canonicalName
    }
}
