/*
 * Shows a filter picker for one draft clip at a time: a list of filter previews, a strip of the
 * draft's clips, and a seek bar that scrubs within the selected clip. Arguments from newInstance
 * set the clip list, the selected index and the offset from sumDurationUpTo, and onCreate reads
 * them back. Scrubbing or picking a clip adds that offset to a time inside the clip and sends the
 * result to the shared EditorStateViewModel. Filter taps and the close and done buttons go to the
 * hosting activity through EditorCallbacks. All times are in microseconds, and they are divided by
 * 1000 to get milliseconds for the on-screen labels.
 */
package editor.filter

import java.util.Locale
import java.util.TimeZone

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.editor.ui3.FragmentFilterBinding
import app.editor4.EditorViewModelFactory
import app.editor4.EditorStateViewModel
import app.filter.DraftItemAdapter
import app.filter.PartialRoundedCorners
import app.gallery.dialog.DateFormatHelper
import app.gallery.dialog.TaggedObserver
import app.editor2.sumDurationUpTo
import app.media.util.ItemHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import app.thumbnail.ThumbnailInfo
import effects.LSOProcessorUtil
import com.fenvaro.videoeditor.vo.DraftItem
import editor2.BackPressFragment
import editor2.EditorCallbacks
import net.fenvaro.android.xmlparser.widget.view.MarqueeTextView
import recycler.decor.HorizontalSpacingDecoration
import videoeditor.trimmer.videoeffects.glitch.R
import java.text.SimpleDateFormat
import java.util.Calendar

class FilterFragment : BackPressFragment(), View.OnClickListener,
    SeekBar.OnSeekBarChangeListener {
    lateinit var binding: FragmentFilterBinding

    val calendar: Calendar = Calendar.getInstance()

    /**
     * Formatted in UTC, so a Calendar set to N milliseconds shows a plain elapsed time; 0 shows
     * 00:00 rather than a local-zone offset.
     */
    val dateFormat: SimpleDateFormat by lazy { SimpleDateFormat("mm:ss", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") } }

    var draftItems: List<DraftItem> = ArrayList()

    var currentIndex: Int = 0

    /**
     * Length of the selected clip in microseconds, taken as end minus start.
     */
    var currentDuration: Long = 0L

    /**
     * Offset added to times inside the clip before they go to the view model.
     */
    var prevTotalDuration: Long = 0L

    lateinit var shareViewModel: EditorStateViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            draftItems = it.getParcelableArrayList("draft_item_list") ?: ArrayList()
            prevTotalDuration = it.getLong(KEY_PREV_TOTAL_DURATION,0L)
            currentIndex = it.getInt("current_index",0)
            // An out-of-range or empty selection leaves currentDuration at 0.
            if (draftItems.isNotEmpty() && currentIndex in 0 until draftItems.size) {
                val item = draftItems[currentIndex]
                currentDuration = item.endPositionUs - item.startPositionUs
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_filter, container, false)
        // id always holds the last view looked up, so if one is missing the exception names that
        // view. If tv_current is absent, the message names R.id.tv_current.
        var id = R.id.iv_close
        val iv_cancel = v.findViewById<AppCompatImageView>(R.id.iv_close)
        if (iv_cancel != null) {
            id = R.id.iv_done
            val iv_confirm = v.findViewById<AppCompatImageView>(R.id.iv_done)
            if (iv_confirm != null) {
                id = R.id.rv_filter
                val rv_filter = v.findViewById<RecyclerView>(R.id.rv_filter)
                if (rv_filter != null) {
                    id = R.id.rv_sources
                    val rv_source_list = v.findViewById<RecyclerView>(R.id.rv_sources)
                    if (rv_source_list != null) {
                        id = R.id.sb_progress
                        val sb_progress = v.findViewById<AppCompatSeekBar>(R.id.sb_progress)
                        if (sb_progress != null) {
                            id = R.id.tv_current
                            val tv_current_time = v.findViewById<AppCompatTextView>(R.id.tv_current)
                            if (tv_current_time != null) {
                                id = R.id.tv_duration
                                val tv_total_time = v.findViewById<AppCompatTextView>(R.id.tv_duration)
                                if (tv_total_time != null) {
                                    return v.also {
                                        // The root is cast to ConstraintLayout, so the layout's
                                        // root must be that type.
                                        binding = FragmentFilterBinding(
                                            v as ConstraintLayout,
                                            iv_cancel,
                                            iv_confirm,
                                            rv_filter,
                                            rv_source_list,
                                            sb_progress,
                                            tv_current_time,
                                            tv_total_time
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        val missingId = v.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: ".plus(missingId))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.apply {
            // 3,600,000,000 µs is one hour, so hours are shown only for longer clips. For example,
            // 90,000,000 µs becomes 90,000 ms, which shows as 01:30.
            dateFormat.applyPattern(if (currentDuration > 3600000000L) "HH:mm:ss" else "mm:ss")
            calendar.setTimeInMillis(0L)
            DateFormatHelper.setFormattedDate(calendar, dateFormat, tvCurrent)
            calendar.setTimeInMillis(currentDuration / 1000)
            DateFormatHelper.setFormattedDate(calendar, dateFormat, tvDuration)
            // Max is Int.MAX_VALUE so that progress divided by max gives a fine-grained fraction
            // of the clip.
            sbProgress.setMax(Int.MAX_VALUE)
            // 配置滤镜列表
            val item = draftItems[currentIndex]
            rvFilter.setHasFixedSize(true)
            rvFilter.layoutManager = LinearLayoutManager(requireContext(),0,false)
            rvFilter.addItemDecoration(ItemSpacingDecoration())
            val adapter = FilterAdapter(
                requireContext(),
                item.path,
                item.mimeType,
                item.filterType
            )
            rvFilter.adapter = adapter
            adapter.setOnFilterSelectedListener(object : FilterAdapter.OnFilterSelectedListener {
                override fun onFilterSelected(filter: ThumbnailInfo, position: Int) {
                    // The filter's sortIndex serves both to create the processor and as the type
                    // reported to the activity, with the clip index.
                    if (this@FilterFragment.activity is EditorCallbacks) {
                        (this@FilterFragment.activity as EditorCallbacks).onOverlayChanged(
                            LSOProcessorUtil.create(requireContext(), filter.sortIndex),
                            filter.sortIndex,
                            currentIndex
                        )
                    }
                }
            })
            rvSources.setHasFixedSize(true)
            rvSources.addItemDecoration(HorizontalSpacingDecoration(requireContext()))
            val draftItemAdapter = DraftItemAdapter(requireContext(), draftItems, currentIndex)
            rvSources.adapter = draftItemAdapter
            draftItemAdapter.setOnItemClickListener(object : DraftItemAdapter.OnItemClickListener {
                override fun onItemClick(draftItem: DraftItem, position: Int) {
                    // This also changes which clip later filter taps and seek bar moves apply to.
                    currentIndex = position
                    currentDuration = draftItem.endPositionUs - draftItem.startPositionUs
                    // The offset becomes the value of sumDurationUpTo for the tapped position,
                    // matching what newInstance stores for the first selection.
                    prevTotalDuration = draftItems.sumDurationUpTo(position)
                    dateFormat.applyPattern(if (currentDuration > 3600000000L) "HH:mm:ss" else "mm:ss")
                    calendar.setTimeInMillis(0L)
                    DateFormatHelper.setFormattedDate(calendar, dateFormat, tvCurrent)
                    calendar.setTimeInMillis(currentDuration / 1000)
                    DateFormatHelper.setFormattedDate(calendar, dateFormat, tvDuration)
                    binding.sbProgress.setProgress(0)
                    // Seeks the shared player 50,000 µs past the clip's offset, matching the reset
                    // seek bar and 00:00 label. This listener fires only after onViewCreated has
                    // set shareViewModel.
                    shareViewModel.setPosition(prevTotalDuration + 50000)
                    // The preview list reloads only if the path or filter type differs from what
                    // it shows.
                    adapter.updateSource(draftItem.path, draftItem.mimeType, draftItem.filterType)
                }
            })

            sbProgress.setOnSeekBarChangeListener(this@FilterFragment)
            ivClose.setOnClickListener(this@FilterFragment)
            ivDone.setOnClickListener(this@FilterFragment)
        }
        // Scoped to the activity, so this fragment shares one instance with other screens of the
        // same activity.
        shareViewModel =
            ViewModelProvider(requireActivity(), EditorViewModelFactory()).get(EditorStateViewModel::class.java)
        // Tied to the view lifecycle, so observation stops when the fragment's view is destroyed.
        shareViewModel.durationValue.observe(viewLifecycleOwner, TaggedObserver(this))
    }

    /**
     * Back press uses the same callback as the close button.
     */
    override fun onBackPressed() {
        if (activity is EditorCallbacks) {
            (activity as EditorCallbacks).onFilterSelected(R.id.tv_filter)
        }
    }

    override fun onClick(v: View) {
        val id = v.getId()
        if (id == R.id.iv_close) {
            if (activity is EditorCallbacks) {
                (activity as EditorCallbacks).onFilterSelected(R.id.tv_filter)
            }
        } else if (id == R.id.iv_done) {
            // Done uses a different callback from close and back, still passing R.id.tv_filter.
            if (activity is EditorCallbacks) {
                (activity as EditorCallbacks).onItemRemoved(R.id.tv_filter)
            }
        }
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            // For example, with progress at half of max and a 10,000,000 µs clip, step is
            // 5,000,000. The view model gets offset plus 5,000,000, and the label shows 00:05.
            var step = (currentDuration * (progress.toFloat() / seekBar.getMax())).toLong()
            shareViewModel.setPosition(prevTotalDuration + step)
            calendar.setTimeInMillis(step / 1000)
            DateFormatHelper.setFormattedDate(calendar, dateFormat, binding.tvCurrent)
        }
    }

    /**
     * The drag start and drag end calls differ only in the second flag.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar) {
        shareViewModel.setSize(false, false)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        shareViewModel.setSize(false, true)
    }

    /**
     * Keeps selectedId as the chosen filter type and selectedPosition as the row last bound with
     * that type. A click repaints both the old and the new row.
     */
    class FilterAdapter : RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {
        private val context: Context
        private var filters: List<ThumbnailInfo>
        private var selectedId = 0
        private var listener: OnFilterSelectedListener? = null
        var currentPath = ""
        private var selectedPosition = 0
        private val cornerRadius: Float

        constructor(
            context: Context,
            mCurrentPath: String,
            mCurrentMimeType: String,
            filterType: Int
        ) : super() {
            this.context = context
            this.currentPath = mCurrentPath
            this.selectedId = filterType
            this.filters =
                LSOProcessorUtil.loadThumbnails(this.context, mCurrentPath, mCurrentMimeType)
            cornerRadius = context.getResources()
                .getDimension(R.dimen.filter_item_round_corner)
        }

        fun setOnFilterSelectedListener(listener: OnFilterSelectedListener) {
            this.listener = listener
        }

        // Reloads the filter previews when the source clip or its filter changed
        fun updateSource(path: String, mimeType: String, filterType: Int) {
            // A change of mimeType alone, with the same path and type, does not reload the
            // thumbnails.
            if (!TextUtils.equals(path, currentPath) || filterType != selectedId) {
                currentPath = path
                filters = LSOProcessorUtil.loadThumbnails(context, path, mimeType)
                selectedId = filterType
                // itemCount is read after the swap, so the range matches the new list's size.
                notifyItemRangeChanged(0, itemCount)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
            val itemView: View =
                LayoutInflater.from(context)
                    .inflate(R.layout.layout_item_filter, parent, false)
            // id moves to tv_filter once the image is found, so the exception names whichever view
            // is missing. The root must be a LinearLayout or the cast throws.
            var id = R.id.iv_filter
            val ivFilter = itemView.findViewById<AppCompatImageView>(R.id.iv_filter)
            if (ivFilter != null) {
                val layout = itemView as LinearLayout
                val tvFilter = itemView.findViewById<MarqueeTextView>(R.id.tv_filter)
                if (tvFilter != null) {
                    return FilterViewHolder(ItemHolder(layout, ivFilter, tvFilter))
                }
                id = R.id.tv_filter
            }
            val missingId = itemView.resources.getResourceName(id)
            throw NullPointerException("Missing required view with ID: ".plus(missingId))
        }

        override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
            val filter = filters[position]
            (holder.binding.extra as MarqueeTextView).text = filter.url
            Glide.with(context).asBitmap().load(filter)
                .dontAnimate()
                .apply(
                    RequestOptions.bitmapTransform(
                        MultiTransformation(
                            CenterCrop(),
                            PartialRoundedCorners(context, cornerRadius, false, false, false, false)
                        )
                    )
                )
                .into(holder.binding.secondary as AppCompatImageView)
            // Binding records where the selected type sits, so the next click knows which old row
            // to refresh.
            if (filter.sortIndex == selectedId) {
                selectedPosition = position
                (holder.binding.primary as View).isSelected = true
            } else {
                (holder.binding.primary as View).isSelected = false
            }
        }

        override fun getItemCount(): Int {
            return filters.size
        }

        interface OnFilterSelectedListener {
            fun onFilterSelected(filter: ThumbnailInfo, position: Int)
        }

        inner class FilterViewHolder(val binding: ItemHolder) :
            RecyclerView.ViewHolder(binding.primary as View),
            View.OnClickListener {
            init {
                (binding.primary as View).setOnClickListener(this)
            }

            /**
             * NO_POSITION occurs while the row is being removed or re-laid out; such clicks are
             * ignored.
             */
            override fun onClick(v: View?) {
                val position = bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION) return
                val filter = filters[position]
                // The listener gets the filter before selectedId changes.
                if (listener != null) {
                    listener!!.onFilterSelected(filter, position)
                }
                selectedId = filter.sortIndex
                // Rebinding the old and new rows re-runs the sortIndex check, clearing one
                // highlight and setting the other.
                notifyItemChanged(selectedPosition)
                notifyItemChanged(position)
            }
        }
    }

    class ItemSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
        ) {
            // Reset first because decorated views are recycled and would keep old offsets.
            outRect.set(0, 0, 0, 0)
            val position = parent.getChildAdapterPosition(view)
            val adapter = parent.getAdapter()
            val itemPadding =
                parent.getResources().getDimensionPixelOffset(R.dimen.filter_item_padding)
            if (adapter != null) {
                // Padding goes left of the first item and right of the last. A one-item list gets
                // only the left padding, since the checks are exclusive.
                if (position == 0) {
                    outRect.left = itemPadding
                } else if (position == adapter.getItemCount() - 1) {
                    outRect.right = itemPadding
                }
            }
        }
    }

    companion object {
        private const val KEY_PREV_TOTAL_DURATION = "prev_total_duration"
        /**
         * Used both as the transaction tag and the back stack name by FilterEditPanel.
         */
        val FRAGMENT_TAG: String? = FilterFragment::class.java.canonicalName

        fun newInstance(
            draftItemList: List<DraftItem>,
            currentIndex: Int
        ): FilterFragment {
            val args = Bundle()
            // Copied into an ArrayList because the Bundle call needs that type. These keys must
            // match the ones onCreate reads.
            args.putParcelableArrayList(
                "draft_item_list",
                ArrayList(draftItemList)
            )
            args.putInt("current_index", currentIndex)
            args.putLong(KEY_PREV_TOTAL_DURATION, draftItemList.sumDurationUpTo(currentIndex))
            val fragment = FilterFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
