/*
 * Shows a full-screen list of media groups for one time category and, on a tap, publishes the
 * chosen group to the shared gallery state before adding a detail fragment. The category number
 * comes from the arguments, picks the title and is passed to the adapter together with dataList.
 * Views are found and coloured in onCreateView, then wired up in onViewCreated, which also starts
 * an observer on TimeSelection.timeSelection that only onDestroy removes. A click first runs
 * selectItem, which writes several GalleryState values, and only then adds the detail fragment, so
 * those values are set before it is added.
 */
package app.time

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.detail.ContextRefs
import app.display.NightModeChecker
import app.gallery.dialog.ActivityClickListener
import app.gallery.dialog.TaggedObserver
import app.media.model.TimeItem
import app.prefs.PrefsManager
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.google.android.material.appbar.MaterialToolbar
import compat.ColorUtils
import device.DeviceChecker
import gallery.browse.GalleryState
import gift.GiftUtils
import java.lang.ref.WeakReference
import app.listener.ItemClickListener
import util.addFragment
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView
import videoeditor.trimmer.videoeffects.glitch.R

class TimeExpandFragment : Fragment() {

    /**
     * Stays -1 when the fragment has no arguments; with arguments but no "time_type" key, getInt
     * gives 0. Only 1 and 2 set a title.
     */
    private var timeType = -1
    private lateinit var recyclerView: RecyclerView
    private lateinit var toolbar: MaterialToolbar
    private lateinit var titleView: AppCompatTextView
    private lateinit var giftSwitchView: GiftSwitchView
    lateinit var adapter: ExpandedTimeAdapter

    /**
     * selectItem treats an index into this list as the tapped row position.
     */
    val dataList = mutableListOf<List<MediaItem>>()
    /**
     * Set only when a click actually added the detail fragment; stays -1 until then.
     */
    var selectedPosition = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            timeType = it.getInt("time_type")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_time_expand, container, false)
        val ctx = view.context
        // Create the shared night-mode checker on first use, otherwise refresh its context
        val checker = NightModeChecker.instance
        if (checker == null) {
            val newChecker = NightModeChecker()
            val prefs = PrefsManager.getInstance(ctx)
            newChecker.listener = prefs
            // prefs!! throws if PrefsManager returns null; the stored theme seeds the checker's
            // mode.
            newChecker.mode = prefs!!.theme
            // The checker sits in a static field, and a WeakReference there does not keep this
            // view's context alive.
            newChecker.contextRef = WeakReference(ctx)
            NightModeChecker.instance = newChecker
        } else {
            checker.contextRef = ContextRefs.newWeakReference(checker, ctx)
        }
        // Read once per inflation, so these colours stay fixed until the view is created again.
        val isNightMode = NightModeChecker.instance!!.isNightMode
        recyclerView = view.findViewById(R.id.rv_time_expand)!!
        toolbar = view.findViewById<MaterialToolbar>(R.id.toolbar)!!
        titleView = view.findViewById<AppCompatTextView>(R.id.tv_title)!!
        giftSwitchView = view.findViewById<GiftSwitchView>(R.id.iv_gift_cover)!!
        // Bound to the view lifecycle rather than the fragment's, so the gift view gets the view's
        // lifecycle events and stops with it.
        viewLifecycleOwner.lifecycle.addObserver(giftSwitchView)
        val bg = if (isNightMode) R.color.dark_fragment_time_expand_bg else R.color.fragment_time_expand_bg
        view.setBackgroundResource(bg)
        toolbar.setBackgroundResource(bg)
        titleView.setTextColor(
            ColorUtils.getColor(
                view.context,
                if (isNightMode) R.color.dark_fragment_expand_title else R.color.fragment_expand_title
            )
        )
        return view
    }

    /**
     * Registered with observeForever, so it is tied to no lifecycle and stays active until the
     * removeObserver call in onDestroy.
     */
    private val mediaObserver: Observer<TimeItem> = TaggedObserver(this)

    override fun onDestroy() {
        super.onDestroy()
        TimeSelection.timeSelection.removeObserver(mediaObserver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val ctx = view.context
        // Create the shared night-mode checker on first use, otherwise refresh its context
        val checker = NightModeChecker.instance
        if (checker == null) {
            val newChecker = NightModeChecker()
            val prefs = PrefsManager.getInstance(ctx)
            newChecker.listener = prefs
            newChecker.mode = prefs!!.theme
            newChecker.contextRef = WeakReference(ctx)
            NightModeChecker.instance = newChecker
        } else {
            checker.contextRef = ContextRefs.newWeakReference(checker, ctx)
        }
        // Recomputed here rather than carried over from onCreateView; the back icon follows the
        // same mode as the colours.
        val isNightMode = NightModeChecker.instance!!.isNightMode
        toolbar.setNavigationIcon(
            if (isNightMode) R.drawable.common_btn_back_black_dark
            else R.drawable.common_btn_back_black
        )
        toolbar.setNavigationOnClickListener(ActivityClickListener(this))

        // Shown only on supported devices while the gift is still locked; GONE otherwise removes
        // it from the layout.
        if (DeviceChecker.isSupported() && !GiftUtils.isGiftUnlocked()) {
            giftSwitchView.visibility = View.VISIBLE
            GiftUtils.showGift(activity, giftSwitchView)
        } else {
            giftSwitchView.visibility = View.GONE
        }

        // Any other type, including -1 or 0, keeps the title text from the layout.
        when (timeType) {
            1 -> titleView.text = getString(R.string.cgallery_time_travel)
            2 -> titleView.text = getString(R.string.cgallery_time_featured_of_year)
        }

        // itemClickListener is already set here because property initializers run at construction,
        // before any lifecycle callback.
        adapter = ExpandedTimeAdapter(dataList, timeType, itemClickListener)
        recyclerView.layoutManager = LinearLayoutManager(view.context)
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(TimeExpandSpacingDecoration())
        TimeSelection.timeSelection.observeForever(mediaObserver)
    }

    private val itemClickListener = object : ItemClickListener {
        override fun onItemClick(view: View, position: Int) {
            // The selection is published even with no activity attached, but the detail fragment
            // is added and selectedPosition recorded only for an AppCompatActivity.
            selectItem(position)
            val activity = activity ?: return
            if (activity is AppCompatActivity) {
                activity.addFragment(
                    TimeDetailFragment(),
                    R.id.child_fragment_container,
                    TimeDetailFragment::class.simpleName
                )
                selectedPosition = position
            }
        }
    }

    /**
     * Out-of-range positions do nothing. Works on a new TimeItem built from the current
     * selection's fields, so reassigning its multipleData leaves the observed value's own field
     * unchanged.
     */
    fun selectItem(position: Int) {
        if (position in dataList.indices) {
            GalleryState.mediaItems.value = dataList[position].toMutableList()
            val timeItem = TimeSelection.timeSelection.value
                ?.run { TimeItem(itemType, data, title, multipleData, dateTaken) }
            timeItem?.let {
                // Keeps only the tapped group, sorted: for position 2 with five groups,
                // multipleData becomes a one-element list holding group 2. Relies on multipleData
                // lining up with dataList by index.
                it.multipleData = listOf(it.multipleData[position].sortedWith(MediaItem.COMPARATOR))
            }
            // Null when timeSelection has no value yet.
            GalleryState.sortOrder.value = timeItem
            // Returns null for rows that are not laid out, and then pathChanged and titleChanged
            // keep their previous values.
            val vh = recyclerView.findViewHolderForLayoutPosition(position)
            if (vh is ExpandedTimeAdapter.ExpandedViewHolder) {
                GalleryState.pathChanged.setValue(vh.titleView.text.toString())
                GalleryState.titleChanged.setValue(vh.subTitleView.text.toString())
            }
            // Reset to 0 on every new selection.
            GalleryState.selectedPosition.value = 0
        }
    }
}
