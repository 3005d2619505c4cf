/*
 * Shows the time items from the activity-scoped HomeViewModel in a two-column grid, together with
 * four buttons that open a media picker for different editors and a child location fragment.
 * Tapping an item writes shared selection state (TimeSelection or GalleryState) and then replaces
 * the activity's child container with an expand or a detail fragment. isDetailOpen is set when
 * that screen opens and cleared by a fragment lifecycle callback when the matching fragment
 * detaches. The back callback reads it to decide between popping the back stack and handing back
 * to the activity. EventBus events reload the data or toggle the empty layout, and a picker launch
 * that waits behind an interstitial ad is finished in the next onResume.
 */
package app.time

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.city.TimeLocationFragment
import app.display.NightModeChecker
import app.events.FlagEvent
import app.events.MemoryUpdatedEvent
import app.events.TimeDetailResumeEvent
import app.gallery.dialog.TaggedObserver
import app.gallery.viewmodel.generateFeaturedOfYear
import viewmodel.HomeViewModel
import app.media.model.TimeItem
import app.prefs.PrefsManager
import app.ui.widgets.GridSpacingDecoration
import com.fenvaro.photos.gallery.common.ui.picker.CGallerySelectActivity
import com.fenvaro.photos.gallery.data.bean.MediaItem
import gallery.browse.GalleryState
import kotlinx.coroutines.launch
import net.fenvaro.android.xmlparser.ads.AdsHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import util.FragmentUtils
import videoeditor.trimmer.videoeffects.glitch.R
import java.util.Calendar

class TimeFragment : Fragment(), View.OnClickListener {

    companion object {
        /**
         * Bundle key for showTopLayout; onCreateView reads it back with a default of false if the
         * key is absent.
         */
        private const val KEY_TIME_SHOW_TOP_LAYOUT = "key-time-show-top-layout"

        const val DEFAULT_INDEX = 0
    }

    private val viewModel: HomeViewModel by activityViewModels()

    // RecyclerView and adapter
    lateinit var timeRecyclerView: RecyclerView
    /**
     * Only onTimeLocationUpdate changes its visibility.
     */
    lateinit var emptyLayout: LinearLayout

    val timeItems = mutableListOf<TimeItem>()
    lateinit var adapter: TimeAdapter
    /**
     * Stays -1 until the first tap; the back handler uses it to find the view holder whose
     * playback it restarts.
     */
    var selectedPosition: Int = -1
    var selectedTimeItem: TimeItem? = null

    /**
     * Set true by a tap or a TimeDetailResumeEvent and cleared by fragmentCallback. It decides
     * whether back pops the child screen or leaves this screen.
     */
    var isDetailOpen = false
    private var isTimeSelected = false
    /**
     * Comes from the last tap and tells fragmentCallback which fragment class marks the open
     * screen as closed.
     */
    var isTimeType = false
    /**
     * True while an interstitial ad shown by showAdThenStartSelectActivity is pending; onResume
     * then launches the picker.
     */
    private var pendingSelectActivity = false
    /**
     * Picker extras from the last button tap, held until startSelectActivity uses them and resets
     * this to null.
     */
    private var editorType: Bundle? = null

    // FragmentLifecycleCallbacks to listen for fragment detached events
    private val fragmentCallback = object : FragmentManager.FragmentLifecycleCallbacks() {
        // Only a detach of the fragment kind that matches the last tap clears the flag. For
        // example, with isTimeType true, a TimeDetailFragment detaching leaves isDetailOpen set.
        override fun onFragmentDetached(fm: FragmentManager, f: Fragment) {
            if (isTimeType && f is TimeExpandFragment) {
                isDetailOpen = false
            } else if (!isTimeType && f is TimeDetailFragment) {
                isDetailOpen = false
            }
        }
    }

    /**
     * Starts true; when state is restored it takes the saved value, which defaults to false if
     * missing.
     */
    var showTopLayout = true

    /**
     * Added with observeForever in onViewCreated and removed in onDestroy, because observeForever
     * is not tied to a lifecycle.
     */
    private val timeItemsObserver = TaggedObserver<List<TimeItem>>(this)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_time, container, false)

        val context: Context = view.context

        // Night mode is read once here, so colors and images follow it only when the view is
        // created again.
        val isNightMode = NightModeChecker.getInstance(context).isNightMode

        view.setBackgroundResource(
            if (isNightMode) R.color.dark_fragment_time_bg else R.color.fragment_time_bg
        )

        timeRecyclerView = view.findViewById(R.id.rv_time_list)!!
        emptyLayout = view.findViewById(R.id.empty_layout)!!

        view.findViewById<LinearLayout>(R.id.btn_collage)!!.setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.btn_free_collage)!!.setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.btn_poster)!!.setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.btn_filmstrip)!!.setOnClickListener(this)

        val color = ContextCompat.getColor(
            view.context,
            if (isNightMode) R.color.dark_fragment_time_tab_txt else R.color.fragment_time_tab_txt
        )

        view.findViewById<AppCompatTextView>(R.id.time_collage_txt)!!.setTextColor(color)
        view.findViewById<AppCompatTextView>(R.id.time_free_collage_txt)!!.setTextColor(color)
        view.findViewById<AppCompatTextView>(R.id.time_poster_txt)!!.setTextColor(color)
        view.findViewById<AppCompatTextView>(R.id.time_splice_txt)!!.setTextColor(color)

        view.findViewById<AppCompatTextView>(R.id.time_tips)!!.setTextColor(
            ContextCompat.getColor(
                view.context,
                if (isNightMode) R.color.dark_fragment_time_tips else R.color.fragment_time_tips
            )
        )
        view.findViewById<AppCompatImageView>(R.id.time_image)!!.setImageResource(
            if (isNightMode) R.drawable.time_image_dark else R.drawable.time_image
        )

        // Without saved state the field keeps its current value, which starts as true.
        if (savedInstanceState != null) {
            showTopLayout = savedInstanceState.getBoolean(KEY_TIME_SHOW_TOP_LAYOUT, false)
        }

        // Only hides the bar; nothing in this class makes it visible again.
        if (!showTopLayout) {
            view.findViewById<LinearLayout>(R.id.top_button_layout)!!.visibility = View.GONE
        }

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Needed because the observer was added with observeForever. The second call removes the
        // callback registered in onResume.
        viewModel.timeData.removeObserver(timeItemsObserver)
        activity?.supportFragmentManager?.unregisterFragmentLifecycleCallbacks(fragmentCallback)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Pairs with the register call in onViewCreated, so events that touch emptyLayout are not
        // handled after the view is gone.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()

        // Passing this fragment as lifecycle owner keeps the callback active only while the
        // fragment is started.
        activity?.onBackPressedDispatcher?.addCallback(this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // While a child screen is open, back pops it; if the tapped item was selected,
                    // playback restarts on its holder.
                    if (isDetailOpen) {
                        // Close the detail fragment
                        activity?.supportFragmentManager?.popBackStack()
                        if (isTimeSelected) {
                            (timeRecyclerView.findViewHolderForAdapterPosition(selectedPosition) as? TimeAdapter.TimeItemViewHolder)?.startPlayback()
                        }
                    } else {
                        // Disabling first makes the activity's back handling skip this callback,
                        // so the press is not caught here again.
                        isEnabled = false
                        activity?.onBackPressed()
                    }
                }
            })

        // Unregistering before registering keeps one registration across repeated resumes; true
        // also reports fragments nested inside other fragments.
        activity?.supportFragmentManager?.unregisterFragmentLifecycleCallbacks(fragmentCallback)
        activity?.supportFragmentManager?.registerFragmentLifecycleCallbacks(
            fragmentCallback, true
        )


        // The flag is cleared before the launch so a later resume cannot start the picker a second
        // time.
        if (pendingSelectActivity) {
            pendingSelectActivity = false
            startSelectActivity()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only showTopLayout is written into the saved state.
        outState.putBoolean(KEY_TIME_SHOW_TOP_LAYOUT, showTopLayout)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Set up the adapter
        adapter = TimeAdapter(timeItems, object : TimeAdapter.OnTimeClickListener {

            override fun onTimeClick(
                timeItem: TimeItem,
                position: Int,
                mediaList: List<MediaItem>,
                title: String,
                s: String?,
                timeSelected: Boolean,
                timeType: Boolean,
                index: Int
            ) {
                // Stored before the replace so fragmentCallback compares the detached fragment
                // against this tap's type.
                isTimeType = timeType

                val activity = activity

                if (activity is AppCompatActivity) {
                    if(isTimeType){
                        // The shared selection is written before the replace call creates the
                        // expand fragment.
                        TimeSelection.timeSelection.value = timeItem
                        FragmentUtils.replace(
                            activity,
                            TimeExpandFragment().apply {
                                // Passes the item's itemType under "time_type".
                                arguments = Bundle()
                                    .apply { putInt("time_type", timeItem.itemType) }
                            },
                            containerViewId = R.id.child_fragment_container,
                            tag = TimeExpandFragment::class.qualifiedName,
                            addToBackStack = true
                        )
                    } else {
                        // All GalleryState values are written before the detail fragment is added.
                        // The title is only changed when s is non-null, otherwise the previous
                        // title stays.
                        GalleryState.selectedPosition.value = index
                        GalleryState.mediaItems.value = (mediaList.toMutableList())
                        GalleryState.pathChanged.value = title
                        GalleryState.sortOrder.value = timeItem

                        s?.let {GalleryState.titleChanged.value = s}

                        FragmentUtils.replace(
                            activity,
                            TimeDetailFragment(),
                            R.id.child_fragment_container,
                            TimeDetailFragment::class.qualifiedName, true
                        )
                    }
                    // These are set only when the host is an AppCompatActivity; otherwise the tap
                    // changes nothing.
                    isTimeSelected = timeSelected
                    isDetailOpen = true
                    selectedPosition = position
                    selectedTimeItem = timeItem
                }
            }

            override fun onItemPlay(position: Int) {
                // Playing one item stops playback in every other attached holder.
                clearOtherSelections(position)
            }
        })

        val mLayoutManager = GridLayoutManager(requireContext(), 2)
        // Two columns; the adapter's lookup decides how many of the two spans each position uses.
        mLayoutManager.spanSizeLookup = adapter.SpanSizeLookup()
        timeRecyclerView.setHasFixedSize(true)
        timeRecyclerView.layoutManager = mLayoutManager
        timeRecyclerView.adapter = adapter

        timeRecyclerView.addItemDecoration(
            GridSpacingDecoration(
                requireContext(),
                R.dimen.cgallery_time_margin_size,
                R.dimen.cgallery_time_margin_top,
                R.dimen.cgallery_time_margin_bottom
            )
        )

        // Observes without lifecycle bounds until onDestroy removes it.
        viewModel.timeData.observeForever(timeItemsObserver)

        EventBus.getDefault().register(this)

        // Requests a load; results reach the fragment through timeItemsObserver.
        viewModel.getTimeData()

        val prefsManager = PrefsManager.getInstance(viewModel.getApplication())
        val calendar: Calendar = Calendar.getInstance()

        calendar.timeInMillis = System.currentTimeMillis()
        val year = calendar[Calendar.YEAR]


        // The key ends with the current calendar year, so the flag reads false again once the year
        // changes, and generation runs at most once per year.
        val generateFeaturedOfYear: Boolean =
            prefsManager.defaultPrefs
                .getBoolean("key_prefs_generate_featured_of_year$year", false)

        if (!generateFeaturedOfYear) {
            val prefsManager = PrefsManager.getInstance(viewModel.getApplication())

            val calendar: Calendar = Calendar.getInstance()

            calendar.timeInMillis = System.currentTimeMillis()
            val year = calendar[Calendar.YEAR]

            // The flag is stored before generation starts, so if generation fails it is not tried
            // again that year.
            val editor: SharedPreferences.Editor = prefsManager.defaultPrefs.edit()
            editor.putBoolean("key_prefs_generate_featured_of_year$year", true)
            editor.apply()

            // Runs in the view model's scope, so it does not depend on this fragment's view.
            viewModel.viewModelScope.launch {
                viewModel.generateFeaturedOfYear()
            }
        }

        // Location
        val fragment = TimeLocationFragment()
        // The location fragment gets this fragment's own arguments.
        fragment.arguments = arguments
        fragment.showMoreButton = true
        val locationFragment = fragment

        val fragmentManager = childFragmentManager
        // After a recreation the child manager already holds the restored fragment, and this check
        // stops a second one from being added.
        if (fragmentManager.findFragmentById(R.id.time_location_fragment_container) == null) {
            val fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.add(
                R.id.time_location_fragment_container,
                locationFragment,
                null
            )
            fragmentTransaction.commit()
        }
    }

    /**
     * Handles the MemoryUpdatedEvent by reloading time data.
     *
     * This method is triggered when a memory update event is received. It reloads
     * the time data from the view model.
     *
     * @param memoryUpdatedEvent The event indicating that memory data has been updated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdatedEvent(memoryUpdatedEvent: MemoryUpdatedEvent) {
        // Reloads data; the refreshed list arrives through timeItemsObserver.
        viewModel.getTimeData()
    }

    /**
     * Handles the TimeDetailResumeEvent.
     *
     * If the detail view was not already marked as open, this marks it as open,
     * remembers the event's time item and reloads the time data.
     *
     * @param timeDetailResumeEvent The event containing the time item that was resumed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTimeDetailResume(timeDetailResumeEvent: TimeDetailResumeEvent) {
        if (!isDetailOpen) {
            isDetailOpen = true
            selectedTimeItem = timeDetailResumeEvent.currentTime
            viewModel.getTimeData()
        }
    }

    /**
     * Shows the empty layout when the event's flag is set and hides it otherwise.
     *
     * @param flagEvent The event carrying the flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTimeLocationUpdate(flagEvent: FlagEvent) {
        if (flagEvent.flag) {
            emptyLayout.visibility = View.VISIBLE
        } else {
            emptyLayout.visibility = View.GONE
        }
    }

    override fun onClick(v: View?) {
        // Each button puts the same keys with media type 1 and a maximum of 9. Only the editor
        // name and the minimum differ: Poster needs 1 pick and the others need 2.
        val pickerExtras = Bundle()

        when (v?.id) {
            R.id.btn_collage -> {
                pickerExtras.putInt("key-media-type", 1)
                pickerExtras.putString("key-editor-type", "Collage")
                pickerExtras.putInt("key-min-picked", 2)
                pickerExtras.putInt("key-max-picked", 9)
                editorType = pickerExtras
                showAdThenStartSelectActivity()
            }

            R.id.btn_free_collage -> {
                pickerExtras.putInt("key-media-type", 1)
                pickerExtras.putString("key-editor-type", "Free")
                pickerExtras.putInt("key-min-picked", 2)
                pickerExtras.putInt("key-max-picked", 9)
                editorType = pickerExtras
                showAdThenStartSelectActivity()
            }

            R.id.btn_poster -> {
                pickerExtras.putInt("key-media-type", 1)
                pickerExtras.putString("key-editor-type", "Poster")
                pickerExtras.putInt("key-min-picked", 1)
                pickerExtras.putInt("key-max-picked", 9)
                editorType = pickerExtras
                showAdThenStartSelectActivity()
            }

            R.id.btn_filmstrip -> {
                pickerExtras.putInt("key-media-type", 1)
                pickerExtras.putString("key-editor-type", "Splicing")
                pickerExtras.putInt("key-min-picked", 2)
                pickerExtras.putInt("key-max-picked", 9)
                editorType = pickerExtras
                showAdThenStartSelectActivity()
            }
        }
    }

    private fun startSelectActivity() {
        // Nothing is launched when no extras are stored, for example when an earlier launch
        // already used them.
        editorType?.let { extras ->
            val intent = Intent(activity, CGallerySelectActivity::class.java).apply {
                action = "cgallery.intent.action.SELECT"
                putExtras(extras)
            }
            startActivity(intent, null)
        }

        // Cleared in every case so a later resume cannot relaunch with stale extras.
        editorType = null
    }

    private fun clearOtherSelections(index: Int) {
        // Only attached holders are returned; positions that are off screen give null and are
        // skipped.
        for (i in 0 until timeItems.size) {
            val holder = timeRecyclerView.findViewHolderForAdapterPosition(i)
            if (holder is TimeAdapter.TimeItemViewHolder && i != index) {
                holder.stopPlayback()
            }
        }
    }

    /**
     * Attempt to show an interstitial ad. If one was shown, SelectActivity is started on the next resume;
     * if no ad was shown (show() returns false), fire SelectActivity immediately.
     */
    private fun showAdThenStartSelectActivity() {
        // Without an activity it returns early, leaving editorType set and pendingSelectActivity
        // unchanged.
        val act = activity ?: return
        // The return value is stored directly: true defers the launch to the next onResume, false
        // launches it now.
        pendingSelectActivity = AdsHelper.getInstance().showInterstitialAd(act, null)
        if (!pendingSelectActivity) {
            // No ad was shown, start immediately
            startSelectActivity()
        }
    }
}
