/*
 * Shows two horizontal strips, one of time groups and one of location groups, each backed by its
 * own list, adapter and view-model LiveData, with a load started in the view model when the view
 * is created. Tapping a group stores it in the shared view model's timeLocation and swaps in the
 * detail screen. The "more" buttons swap in the full grid screen with a type of 0 for time or 1
 * for location. The fragment listens on EventBus from onViewCreated until onDestroyView and
 * reloads both strips when a MemoryUpdatedEvent arrives.
 */
package app.city

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import compat.ColorUtils
import app.detail.ContextRefs
import app.display.NightModeChecker
import app.events.MemoryUpdatedEvent
import viewmodel.HomeViewModel
import app.gallery.viewmodel.localityDataCoroutine
import app.gallery.viewmodel.timeYearDataCoroutine
import app.listener.ItemClickListener
import util.replaceFragment
import app.prefs.PrefsManager
import app.search.ui.ResultObserver
import app.search.ui.SpacingItemDecoration
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.lang.ref.WeakReference
import videoeditor.trimmer.videoeffects.glitch.R

class TimeLocationFragment : Fragment(), View.OnClickListener {
    /**
     * Both layouts are assigned in onCreateView; reading either before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var timeLayout: RelativeLayout
    lateinit var locationLayout: RelativeLayout

    // Items shown in the horizontal time and location strips.
    val viewModel: HomeViewModel by activityViewModels<HomeViewModel>()
    /**
     * These same list objects are handed to the adapters in onViewCreated, so the click listeners
     * index exactly what the adapters show.
     */
    val timeItems: MutableList<TimeLocationItem> = ArrayList()
    val locationItems: MutableList<TimeLocationItem> = ArrayList()
    var showMoreButton = true // Whether the "more" buttons are shown; kept across state saves.

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            R.layout.fragment_time_location_layout, container, false
        )
        // Root view clicks go to a shared listener instance, separate from the row and "more"
        // listeners set in onViewCreated.
        view.setOnClickListener(CityClickListener.INSTANCE)
        val context = view.context
        // This is the same get-or-create of the shared night-mode checker as in the adapter,
        // except that an existing checker gets its context through ContextRefs.newWeakReference
        // instead of a plain WeakReference.
        val checker = NightModeChecker.instance
        if (checker == null) {
            val nightModeChecker = NightModeChecker()
            val prefsManager = PrefsManager.getInstance(context)
            nightModeChecker.listener = prefsManager
            nightModeChecker.mode = prefsManager.theme
            nightModeChecker.context = WeakReference(context)
            NightModeChecker.instance = nightModeChecker
        } else {
            checker.context = ContextRefs.newWeakReference(checker, context)
        }
        // Both section titles take the same color, dark or light, chosen once when the view is
        // created.
        val isNightMode = NightModeChecker.instance!!.isNightMode
        val title = view.findViewById<AppCompatTextView>(
            R.id.tv_title_time
        )!!
        title.setTextColor(
            ColorUtils.getColor(
                view.context,
                if (isNightMode) R.color.dark_search_text_title else R.color.search_text_title
            )
        )
        val title2 = view.findViewById<AppCompatTextView>(
            R.id.tv_title_location
        )!!
        title2.setTextColor(
            ColorUtils.getColor(
                view.context,
                if (isNightMode) R.color.dark_search_text_title else R.color.search_text_title
            )
        )
        timeLayout = view.findViewById(R.id.tv_title_time_layout)!!
        locationLayout = view.findViewById(R.id.tv_title_location_layout)!!
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This pairs with the register call in onViewCreated; EventBus throws if a subscriber that
        // is already registered registers again, so each new view would fail without this.
        EventBus.getDefault().unregister(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The key must match the one read back in onViewCreated.
        outState.putBoolean("key-time-location-show-more-btn", showMoreButton)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The "more" buttons open the full grouped lists only when they are enabled.
        EventBus.getDefault().register(this)
        // With no saved state the field keeps its current value, which starts as true.
        if (savedInstanceState != null) {
            showMoreButton = savedInstanceState.getBoolean("key-time-location-show-more-btn", true)
        }
        val context = view.context
        val checker = NightModeChecker.instance
        if (checker == null) {
            val nightModeChecker = NightModeChecker()
            val prefsManager = PrefsManager.getInstance(context)
            nightModeChecker.listener = prefsManager
            nightModeChecker.mode = prefsManager.theme
            nightModeChecker.context = WeakReference(context)
            NightModeChecker.instance = nightModeChecker
        } else {
            checker.context = WeakReference(context)
        }
        val isNightMode = NightModeChecker.instance!!.isNightMode
        val timeMore = view.findViewById<AppCompatTextView>(
            R.id.time_more
        )!!
        val locationMore = view.findViewById<AppCompatTextView>(
            R.id.location_more
        )!!
        // Click listeners, colors and the arrow drawable are applied only when the buttons are
        // shown; otherwise GONE removes them from the layout.
        if (this.showMoreButton) {
            timeMore.setOnClickListener(this)
            locationMore.setOnClickListener(this)
            timeMore.setTextColor(
                ColorUtils.getColor(
                    timeMore.context,
                    if (isNightMode) R.color.dark_time_location_more_text else R.color.time_location_more_text
                )
            )
            locationMore.setTextColor(
                ColorUtils.getColor(
                    timeMore.context,
                    if (isNightMode) R.color.dark_time_location_more_text else R.color.time_location_more_text
                )
            )
            val drawable = ColorUtils.Drawables.getDrawable(
                view.context,
                if (isNightMode) R.drawable.search_ic_return_dark else R.drawable.search_ic_return
            )
            if (drawable != null) {
                // setCompoundDrawables draws with the drawable's own bounds, so the arrow would
                // have zero size unless they are set to its minimum size; one drawable instance
                // serves both buttons.
                drawable.setBounds(
                    0,
                    0,
                    drawable.getMinimumWidth(),
                    drawable.getMinimumHeight()
                )
            }
            timeMore.setCompoundDrawables(null, null, drawable, null)
            locationMore.setCompoundDrawables(null, null, drawable, null)
        } else {
            timeMore.setVisibility(View.GONE)
            locationMore.setVisibility(View.GONE)
        }
        val rvTime = view.findViewById<RecyclerView>(R.id.rv_time)!!
        rvTime.setLayoutManager(
            LinearLayoutManager(
                context,
                LinearLayoutManager.HORIZONTAL,
                false
            )
        )
        rvTime.setHasFixedSize(true)
        rvTime.addItemDecoration(
            SpacingItemDecoration()
        )
        val timeItems = timeItems
        val timeItemClickListener: ItemClickListener = object : ItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // The range check guards against NO_POSITION (-1) from a row that is no longer
                // bound, and against a list that has shrunk since the click.
                if ((position >= 0 && position < timeItems.size)) {
                    // The group is published before the detail fragment is created, because that
                    // fragment reads it by observing timeLocation.
                    viewModel.timeLocation.value = timeItems[position]
                    openTimeLocationDetail(this@TimeLocationFragment)
                }
            }
        }
        val timeAdapter =
            TimeLocationAdapter(timeItems, timeItemClickListener)
        rvTime.setAdapter(timeAdapter)
        // The observer is tied to viewLifecycleOwner, so it stops at onDestroyView and a recreated
        // view registers a fresh one; the load then runs in viewModelScope, which outlives this
        // fragment.
        viewModel.timeLocations
            .observe(viewLifecycleOwner, ResultObserver(this, timeAdapter))
        viewModel.viewModelScope
            .launch { viewModel.timeYearDataCoroutine() }
        val rvLocation = view.findViewById<RecyclerView>(
            R.id.rv_location
        )!!
        rvLocation.setLayoutManager(
            LinearLayoutManager(
                context,
                LinearLayoutManager.HORIZONTAL,
                false
            )
        )
        rvLocation.setHasFixedSize(true)
        rvLocation.addItemDecoration(
            SpacingItemDecoration()
        )
        val locationItems = locationItems
        val locationItemClickListener: ItemClickListener =
            object : ItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    if (position >= 0 && position < locationItems.size) {
                        viewModel.timeLocation.value = locationItems[position]
                        openTimeLocationDetail(this@TimeLocationFragment)
                    }
                }
            }
        val locationAdapter =
            TimeLocationAdapter(locationItems, locationItemClickListener)
        rvLocation.setAdapter(locationAdapter)
        // Location groups come from timeLocationsAlt and are loaded by localityDataCoroutine,
        // mirroring the time strip above.
        viewModel.timeLocationsAlt
            .observe(viewLifecycleOwner, CityListObserver(this, locationAdapter))
        viewModel.viewModelScope
            .launch { viewModel.localityDataCoroutine() }
    }

    override fun onClick(v: View?) {
        val id = v?.id
        // Type 0 lists the time groups, type 1 the location groups.
        if (id == R.id.time_more) {
            val activity = this.activity
            if (activity != null && activity is AppCompatActivity) {
                val fragment = TimeLocationMoreFragment()
                // The grid screen receives this fragment's arguments, but its type is set as a
                // field rather than an argument; it keeps the type across recreation through its
                // own saved state.
                fragment.arguments = arguments
                fragment.type = TimeLocationMoreFragment.DEFAULT_TYPE
                // The smart cast to AppCompatActivity allows the replaceFragment extension call; a
                // detached fragment has no activity, so the click then does nothing.
                activity.replaceFragment(
                    fragment,
                    R.id.child_fragment_container,
                    TimeLocationMoreFragment::class.simpleName
                )
            }
        } else if (id == R.id.location_more) {
            val activity = this.activity
            if (activity != null && activity is AppCompatActivity) {
                val fragment = TimeLocationMoreFragment()
                fragment.arguments = arguments
                fragment.type = 1
                activity.replaceFragment(
                    fragment,
                    R.id.child_fragment_container,
                    TimeLocationMoreFragment::class.simpleName
                )
            }
        }
    }

    /**
     * Uses the given fragment's activity and arguments rather than this one's; the listeners above
     * pass this fragment.
     */
    fun openTimeLocationDetail(time_location: TimeLocationFragment) {
        val activity = time_location.activity
        if (activity != null && activity is AppCompatActivity) {
            val fragment = TimeLocationDetailFragment()
            fragment.arguments = time_location.arguments
            activity.replaceFragment(
                fragment,
                R.id.child_fragment_container,
                TimeLocationDetailFragment::class.simpleName
            )
        }
    }

    /**
     * This runs on the main thread and only while the fragment is registered, between
     * onViewCreated and onDestroyView; it starts both strip loads again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdatedEvent(event: MemoryUpdatedEvent) {
        viewModel.viewModelScope
            .launch { viewModel.localityDataCoroutine() }
        viewModel.viewModelScope
            .launch { viewModel.timeYearDataCoroutine() }
    }

    companion object {
        const val DEFAULT_TYPE: Int = 0
    }
}
