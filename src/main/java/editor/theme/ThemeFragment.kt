/*
 * Shows a theme picker for the video editor: a horizontal list of theme covers plus a seek bar and
 * time labels for the preview position. `newInstance` packs the starting theme, play time and
 * total duration into arguments, which `onCreate` reads back into fields before `onViewCreated`
 * builds the views. Clicking a theme either starts a resource download or, if already downloaded,
 * selects it and reports it to the host activity through `EditorCallbacks`. Seek bar drags are
 * turned into positions in microseconds and pushed to the activity-scoped `EditorStateViewModel`.
 * The adapter's click listener reads `editorViewModel`, which is assigned later in
 * `onViewCreated`, and this works because clicks only arrive after that method returns.
 */
package editor.theme

import java.util.Locale
import java.util.TimeZone

import app.network.ApiClient
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.editor4.EditorStateViewModel
import app.editor4.EditorViewModelFactory
import app.editor4.ThemeViewModel
import app.editor4.ThemeViewModelFactory
import app.filter.PartialRoundedCorners
import app.gallery.dialog.DateFormatHelper
import app.mediastore.downloadThemeResources
import recycler.decor.SpacingDecoration
import app.search.ui.ResultObserver
import app.util.AndroidUtils
import app.util.NetworkUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.fenvaro.videoeditor.vo.Theme
import editor2.BackPressFragment
import editor2.EditorCallbacks
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import videoeditor.trimmer.videoeffects.glitch.R
import videoeditor.trimmer.videoeffects.glitch.databinding.FragmentThemeBinding
import videoeditor.trimmer.videoeffects.glitch.databinding.LayoutItemThemeBinding
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar

class ThemeFragment : BackPressFragment(), View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * The formatter works in UTC, so a calendar set to N milliseconds since the epoch prints as
     * elapsed time: 0 prints as 00:00, and 90_000 ms prints as 01:30.
     */
    val dateFormat: SimpleDateFormat by lazy { SimpleDateFormat("mm:ss", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") } }
    /**
     * Reused for every label update; its millisecond value is overwritten before each format call.
     */
    val calendar: Calendar = Calendar.getInstance()
    /**
     * Both values come from the fragment arguments and are in microseconds, like the seek bar
     * positions sent to the shared view model.
     */
    var currentPlayTime = 0L
    var totalDuration = 0L

    lateinit var binding: FragmentThemeBinding
    var selectedTheme: Theme = AndroidUtils.createDefaultTheme()
    lateinit var themeAdapter: ThemeAdapter
    /**
     * When true, clicks on already downloaded themes are ignored, but download clicks still go
     * through.
     */
    var isSelectionLocked = false
    lateinit var editorViewModel: ThemeViewModel
    lateinit var shareViewModel: EditorStateViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val state = arguments
        state?.let {
            // If no theme is passed, the default from `createDefaultTheme()` is kept.
            it.getParcelable<Theme>(EXTRA_THEME)?.let { theme -> selectedTheme = theme }
            currentPlayTime = it.getLong(EXTRA_CURRENT_PLAY_TIME, 0L)
            totalDuration = it.getLong(EXTRA_TOTAL_DURATION, 0L)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_theme, container, false)
        binding = FragmentThemeBinding.bind(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Durations are in microseconds; the calendar takes milliseconds
        if (totalDuration > 3_600_000_000L) {
            dateFormat.applyPattern("HH:mm:ss")
        } else {
            dateFormat.applyPattern("mm:ss")
        }
        calendar.timeInMillis = 0L
        DateFormatHelper.setFormattedDate(calendar, dateFormat, binding.tvCurrent)
        calendar.timeInMillis = totalDuration / 1_000
        DateFormatHelper.setFormattedDate(calendar, dateFormat, binding.tvDuration)
        // A max of `Int.MAX_VALUE` gives the finest slider steps; progress is a fraction of it.
        // For example, a play time of 30 s in a 60 s clip gives about 1_073_741_824, roughly half
        // of max.
        binding.sbProgress.max = Int.MAX_VALUE
        binding.sbProgress.progress =
            (currentPlayTime.toFloat() / totalDuration * binding.sbProgress.max).toInt()
        binding.rvTheme.setHasFixedSize(true)
        binding.rvTheme.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        val spacing = requireContext().resources.getDimensionPixelSize(R.dimen.theme_item_spacing)
        binding.rvTheme.addItemDecoration(SpacingDecoration(spacing))
        // The adapter is seeded with the same theme as the fragment, so the initially selected row
        // is highlighted on first bind.
        themeAdapter = ThemeAdapter(requireContext(), selectedTheme)
        binding.rvTheme.adapter = themeAdapter
        themeAdapter.listener = object : ThemeAdapter.OnThemeClickListener {

            override fun onThemeClick(
                holder: ThemeAdapter.ThemeViewHolder,
                theme: Theme,
                position: Int
            ) {
                // An undownloaded theme is only marked as selected in the list; the fragment's
                // `selectedTheme` and the activity are not updated on this path.
                if (!theme.mResourceDownloaded) {
                    if (!NetworkUtils.isNetworkAvailable(requireContext())) {
                        Toast.makeText(requireContext(), R.string.base_network_unavailable, Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        val repository = editorViewModel.repository
                        val result = MutableLiveData<Pair<Theme, Int>>()
                        // The download runs on the IO dispatcher and posts its progress and
                        // outcome to `result`, which is observed on the view lifecycle together
                        // with the clicked holder.
                        GlobalScope.launch(Dispatchers.IO) {
                            repository.downloadThemeResources(theme, result)
                        }
                        result.observe(viewLifecycleOwner, ResultObserver(this@ThemeFragment, holder))
                        themeAdapter.setSelectedTheme(theme)
                    }
                } else {
                    // Repeat clicks on the current theme return early, so the activity is told
                    // only about real changes.
                    if (isSelectionLocked) {
                        return
                    }
                    if (selectedTheme == theme) {
                        return
                    }
                    selectedTheme = theme
                    themeAdapter.setSelectedTheme(theme)

                    val callback = activity
                    if (callback is EditorCallbacks) callback.onThemeSelected(theme)
                }
            }
        }
        binding.sbProgress.setOnSeekBarChangeListener(this)
        binding.ivClose.setOnClickListener(this)
        binding.ivDone.setOnClickListener(this)
        // Both view models are scoped to the activity, so their state is shared with the editor
        // screen hosting this fragment.
        editorViewModel =
            ViewModelProvider(requireActivity(), ThemeViewModelFactory(requireActivity().application))[ThemeViewModel::class.java]
        shareViewModel =
            ViewModelProvider(requireActivity(), EditorViewModelFactory())[EditorStateViewModel::class.java]
        // The second argument tells one `ThemeFragmentObserver` class which LiveData it is
        // handling: 0 for the theme list and 1 for the duration.
        editorViewModel.themes.observe(viewLifecycleOwner, ThemeFragmentObserver(this, 0))
        shareViewModel.durationValue.observe(viewLifecycleOwner, ThemeFragmentObserver(this, 1))
    }

    /**
     * Back press makes the same callback as the close button.
     */
    override fun onBackPressed() {
        val callback = activity
        if (callback != null && callback is EditorCallbacks) {
            callback.onFilterSelected(R.id.tv_theme)
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_close -> {
                val callback = activity
                if (callback != null && callback is EditorCallbacks) {
                    callback.onFilterSelected(R.id.tv_theme)
                }
            }

            R.id.iv_done -> {
                val callback = activity
                if (callback != null && callback is EditorCallbacks) {
                    // Done reports `onItemRemoved` and close reports `onFilterSelected`, both with
                    // the theme tab id.
                    callback.onItemRemoved(R.id.tv_theme)
                }
            }
        }
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Only user drags are handled, so setting progress in code does not send a position back
        // to the view model.
        if (fromUser) {
            // For example, progress at half of max on a 60_000_000 µs clip gives 30_000_000 µs,
            // which becomes 30_000 ms and shows as 00:30.
            val position = totalDuration * (progress / seekBar.max.toFloat())
            shareViewModel.setPosition(position.toLong())
            calendar.timeInMillis = position.toLong() / 1000
            DateFormatHelper.setFormattedDate(calendar, dateFormat, binding.tvCurrent)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        // Touch start and touch end both call `setSize`, differing only in the second flag (false
        // on start, true on stop).
        shareViewModel.setSize(false, false)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        shareViewModel.setSize(false, true)
    }

    /**
     * Binds `Theme` items to cover cards and tracks its own selected theme, so selection changes
     * can be redrawn through payloads without reloading covers.
     */
    class ThemeAdapter(
        private val context: Context,
        private var selectedTheme: Theme
    ) : ListAdapter<Theme, ThemeAdapter.ThemeViewHolder>(
        ThemeDiffCallback(),
    ) {

        private val cornerRadius = context.resources.getDimension(R.dimen.theme_item_round_corner)

        var listener: OnThemeClickListener? = null

        /**
         * Shared by all view holders of this adapter, so the click debounce applies across rows,
         * not per row.
         */
        private var lastClickTime: Long = 0L

        override fun onBindViewHolder(holder: ThemeViewHolder, position: Int) {
            val theme = getItem(position)
            val binding = holder.binding
            // An id of `Long.MIN_VALUE` marks the "none" entry, which uses a built-in drawable and
            // never shows the download badge.
            if (theme.id == Long.MIN_VALUE) {
                binding.themeTitleTextView.text = context.getString(R.string.mv_none)
                binding.downloadImageView.visibility = View.GONE
                Glide.with(context)
                    .load(R.drawable.ic_theme_none)
                    .signature(ObjectKey(theme.cover + "_" + theme.lastModified))
                    .apply(
                        RequestOptions.bitmapTransform(
                            MultiTransformation(
                                CenterCrop(),
                                PartialRoundedCorners(
                                    context,
                                    cornerRadius,
                                    mRoundBottomLeft = false,
                                    mRoundBottomRight = false
                                )
                            )
                        )
                    )
                    .placeholder(R.drawable.theme_placeholder)
                    .error(R.drawable.theme_placeholder)
                    .into(binding.themeCoverImageView)
            } else {
                binding.downloadImageView.visibility =
                    if (theme.mResourceDownloaded) View.GONE else View.VISIBLE
                binding.themeTitleTextView.text = theme.name
                // A cover already saved under the app's external files directory is used first;
                // otherwise it is fetched from the media server's `themes/` path.
                val file = File(context.getExternalFilesDir(null), theme.cover)
                val coverPath = if (file.exists()) {
                    file.path
                } else {
                    ApiClient.mediaBaseUrl + "themes/" + theme.cover
                }
                // The extension decides whether Glide decodes an animated GIF or a plain drawable.
                val isGif = coverPath.endsWith(".gif")
                val coverRequest = Glide.with(context)
                    .let { if (isGif) it.asGif() else it.asDrawable() }
                    .load(coverPath)
                    .signature(ObjectKey(theme.cover + "_" + theme.lastModified))
                    .apply(
                        RequestOptions.bitmapTransform(
                            MultiTransformation(
                                CenterCrop(),
                                PartialRoundedCorners(
                                    context,
                                    cornerRadius,
                                    mRoundBottomLeft = false,
                                    mRoundBottomRight = false
                                )
                            )
                        )
                    )
                    .placeholder(R.drawable.theme_placeholder)
                    .error(R.drawable.theme_placeholder)
                coverRequest.into(binding.themeCoverImageView)
            }
            // Selection is compared by id, so a theme object with a different instance but the
            // same id still shows as selected.
            binding.root.isSelected = selectedTheme.id == theme.id
        }

        override fun onBindViewHolder(
            holder: ThemeViewHolder,
            position: Int,
            payloads: MutableList<Any>
        ) {
            // An empty payload list means a full rebind; otherwise only the selection flag from
            // the first payload bundle is applied.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position)
            } else {
                val bundle = payloads[0] as Bundle
                bundle.keySet().forEach { key ->
                    if (key == PAYLOAD_SELECTION_KEY) {
                        // The stored id is compared with this row's item, so the same bundle
                        // selects one row and deselects the other.
                        val selection = bundle.getLong(key, Long.MIN_VALUE)
                        val item = getItem(position)
                        holder.binding.root.isSelected = (selection == item.id)
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThemeViewHolder {
            val view =
                LayoutInflater.from(context).inflate(R.layout.layout_item_theme, parent, false)
            val binding = LayoutItemThemeBinding.bind(view)
            return ThemeViewHolder(binding)
        }

        /**
         * Selecting the id that is already selected is a no-op. Otherwise both the previous and
         * the new rows are notified with a selection payload, so only their selected state is
         * redrawn.
         */
        fun setSelectedTheme(selectedTheme: Theme) {
            if (selectedTheme.id == this.selectedTheme.id) {
                return
            }
            val lastSelectedTheme = this.selectedTheme
            this.selectedTheme = selectedTheme
            val bundle = Bundle()
            bundle.putLong(PAYLOAD_SELECTION_KEY, this.selectedTheme.id)
            // `indexOf` relies on `Theme` equality to find the rows in the current list.
            val start = getCurrentList().indexOf(lastSelectedTheme)
            val end = getCurrentList().indexOf(this.selectedTheme)
            notifyItemChanged(start, bundle)
            notifyItemChanged(end, bundle)
        }

        class ThemeDiffCallback : DiffUtil.ItemCallback<Theme>() {

            override fun areItemsTheSame(oldItem: Theme, newItem: Theme): Boolean {
                return oldItem.id == newItem.id
            }

            /**
             * Only `lastModified` and the download flag count as content, so a finished download
             * or an updated cover triggers a rebind of that row.
             */
            override fun areContentsTheSame(oldItem: Theme, newItem: Theme): Boolean {
                return oldItem.lastModified == newItem.lastModified
                        && oldItem.mResourceDownloaded == newItem.mResourceDownloaded
            }
        }

        interface OnThemeClickListener {

            fun onThemeClick(holder: ThemeViewHolder, theme: Theme, position: Int)
        }

        inner class ThemeViewHolder(val binding: LayoutItemThemeBinding) :
            RecyclerView.ViewHolder(binding.root), View.OnClickListener {

            init {
                binding.root.setOnClickListener(this)
            }

            override fun onClick(view: View) {
                val currentTime = System.currentTimeMillis()
                // Ignore clicks within 300 ms of the previous one
                if (currentTime - lastClickTime > 300L) {
                    lastClickTime = currentTime
                    if (listener != null) {
                        val position = absoluteAdapterPosition
                        // A holder being removed or not yet laid out has no position, and its
                        // click is dropped.
                        if (position == RecyclerView.NO_POSITION) return
                        val theme = getItem(position)
                        listener?.onThemeClick(this, theme, position)
                    }
                }
            }
        }
    }

    /**
     * The argument keys are shared by `newInstance` and `onCreate`, and the payload key is shared
     * by `setSelectedTheme` and the payload bind.
     */
    companion object {

        val TAG: String = ThemeFragment::class.java.canonicalName
        private const val EXTRA_THEME = "theme"
        private const val EXTRA_CURRENT_PLAY_TIME = "current_play_time"
        private const val EXTRA_TOTAL_DURATION = "total_duration"

        private const val PAYLOAD_SELECTION_KEY = "selection"

        /**
         * Builds the fragment with its arguments; the two times are expected in microseconds,
         * matching the formatting in `onViewCreated`.
         */
        fun newInstance(
            theme: Theme,
            currentPlayTime: Long,
            totalDuration: Long
        ) = ThemeFragment().apply {
            arguments = Bundle().apply {
                putParcelable(EXTRA_THEME, theme)
                putLong(EXTRA_CURRENT_PLAY_TIME, currentPlayTime)
                putLong(EXTRA_TOTAL_DURATION, totalDuration)
            }
        }
    }
}
