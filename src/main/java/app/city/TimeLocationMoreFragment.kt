/*
 * Shows every time group or every location group in a grid, chosen by type: 0 for time and 1 for
 * location, as set by the strip screen before opening it. The type is restored from saved state
 * before the load starts, and the same type is reused when a MemoryUpdatedEvent triggers a reload.
 * The grid's adapter shares this fragment's items list, and tapping an entry stores it as the
 * shared timeLocation and swaps in the detail screen. EventBus registration lasts from
 * onViewCreated to onDestroyView.
 */
package app.city

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.detail.ContextRefs
import app.display.NightModeChecker
import app.events.MemoryUpdatedEvent
import app.gallery.dialog.ActivityClickListener
import viewmodel.HomeViewModel
import app.gallery.viewmodel.timeLocationMoreDataCoroutine
import app.listener.ItemClickListener
import util.replaceFragment
import app.prefs.PrefsManager
import app.ui.widgets.GridSpacingDecoration
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.lang.ref.WeakReference
import videoeditor.trimmer.videoeffects.glitch.R

class TimeLocationMoreFragment : Fragment() {

    /**
     * The caller sets this before the fragment is shown, and onSaveInstanceState keeps it across
     * recreation.
     */
    var type = 0

    val viewModel: HomeViewModel by activityViewModels<HomeViewModel>()
    val items: MutableList<TimeLocationItem> = ArrayList()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_time_location_more_layout, container, false)
        // The root view gets its own shared listener instance and, below, a background color
        // picked from the night-mode state.
        view.setOnClickListener(PlaceClickListener.INSTANCE)
        // Set up the night mode checker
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
            checker.context = ContextRefs.newWeakReference(checker, context)
        }
        // Check if night mode is active
        val isNightMode = NightModeChecker.instance!!.isNightMode
        view.setBackgroundResource(
            if (isNightMode) R.color.dark_cgallery_white else R.color.cgallery_white
        )
        return view
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // It is written under the same key that onViewCreated reads, with DEFAULT_TYPE (0) used if
        // the key is missing.
        outState.putInt("key-time-location-type", type)
    }

    // Shows the full grid of time or location groups, selected by type.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Restoring type must come before the load launched at the end, or a recreated fragment
        // that showed locations would load time groups instead.
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("key-time-location-type", DEFAULT_TYPE)
        }
        // Registered here and unregistered in onDestroyView; registering twice without the
        // unregister would make EventBus throw.
        EventBus.getDefault().register(this)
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
        val mToolbar = view.findViewById<Toolbar>(R.id.more_toolbar)!!
        mToolbar.setNavigationOnClickListener(ActivityClickListener(this))
        mToolbar.setBackgroundResource(
            if (isNightMode) R.color.dark_toolbar_color else R.color.toolbar_color
        )
        mToolbar.setNavigationIcon(
            if (isNightMode) R.drawable.common_btn_back_black_dark else R.drawable.common_btn_back_black
        )
        val moreList = view.findViewById<RecyclerView>(R.id.more_list)!!
        // Landscape gives 6 columns and any other orientation gives 3, read once when the view is
        // created.
        val gridLayoutManager: GridLayoutManager?
        if (view.context.resources.configuration.orientation
            == Configuration.ORIENTATION_LANDSCAPE
        ) {
            gridLayoutManager = GridLayoutManager(view.context, 6)
        } else {
            gridLayoutManager = GridLayoutManager(view.context, 3)
        }
        moreList.setLayoutManager(gridLayoutManager)
        val moreItems = items
        val timeItemClickListener: ItemClickListener = object : ItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // This is the same range check as in the strip screen, because adapterPosition can
                // be NO_POSITION (-1) or can outlast a shrunk list.
                if (position >= 0 && position < moreItems.size) {
                    val item = moreItems[position]
                    viewModel.timeLocation.value = item
                    val activity = this@TimeLocationMoreFragment.activity
                    if (activity != null && activity is AppCompatActivity) {
                        val fragment = TimeLocationDetailFragment()
                        // The detail screen gets this fragment's arguments, which it received from
                        // the strip screen.
                        fragment.arguments = arguments
                        activity.replaceFragment(
                            fragment,
                            R.id.child_fragment_container,
                            TimeLocationDetailFragment::class.simpleName
                        )
                    }
                }
            }
        }
        val moreAdapter =
            TimeLocationAdapter(moreItems, timeItemClickListener)
        moreList.setHasFixedSize(true)
        moreList.addItemDecoration(
            GridSpacingDecoration(
                moreList.context,
                R.dimen.cgallery_album_magin_size,
                R.dimen.cgallery_time_margin_top,
                R.dimen.cgallery_album_magin_bottom
            )
        )
        moreList.setAdapter(moreAdapter)
        // PlaceListObserver is tied to the view lifecycle, so it is dropped at onDestroyView.
        viewModel.timeLocationGroups
            .observe(viewLifecycleOwner, PlaceListObserver(this, moreAdapter))
        viewModel.viewModelScope
            .launch { viewModel.timeLocationMoreDataCoroutine(type) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Reloads with the current type, so the grid keeps showing the same kind of group after an
     * update.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdatedEvent(event: MemoryUpdatedEvent) {
        viewModel.viewModelScope
            .launch { viewModel.timeLocationMoreDataCoroutine(type) }
    }

    companion object {
        const val DEFAULT_TYPE: Int = 0
    }
}
