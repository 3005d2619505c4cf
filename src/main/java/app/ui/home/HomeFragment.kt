/*
 * Hosts a two-page ViewPager2 holding a photos page and an album page, and both pages receive this
 * fragment's arguments. onAttach turns on simple-main mode from the intent action found in the
 * arguments. In that mode the last selected page is read back from preferences, and onPause always
 * saves the current page. While the fragment is started, EventBus events turn the user's swiping
 * on or off. The host activity, if it implements ReadyCallback, is told once the pager is set up.
 */
package app.ui.home

import album.ui.AlbumFragment2
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.events.SelectModeEvent
import app.events.ViewPagerEnabledEvent
import app.gallery2.GalleryPagerAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.photos.PhotosBottomFragment
import app.prefs.PrefsManager
import app.util.scalePagerTouchSlop
import videoeditor.trimmer.videoeffects.glitch.R

class HomeFragment : Fragment() {

    /**
     * Assigned in onViewCreated. The event handlers and getViewPager read it, so they must not run
     * before the view exists.
     */
    private lateinit var viewPager: ViewPager2
    private var isSimpleMain = false
    /**
     * Kept up to date by the page-change callback and written to preferences in onPause. It stays
     * 0 until a page is selected or restored.
     */
    private var currentPage = 0
    private var readyCallback: ReadyCallback? = null

    lateinit var photosFragment: PhotosBottomFragment
    lateinit var albumFragment: AlbumFragment2

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (activity).let {
            if (it is ReadyCallback) readyCallback = it
        }
        arguments?.let { it ->
            if ("cgallery.intent.action.SimpleMain" == it.getString("args-intent-action")) {
                this@HomeFragment.isSimpleMain = true
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_lib_home, container, false)
    }

    override fun onPause() {
        super.onPause()
        context?.let {
            // The page is saved whether or not the fragment is in simple-main mode, but it is read
            // back only in that mode.
            val editor = PrefsManager.getInstance(it.applicationContext).defaultPrefs.edit()
            editor.putInt("key_prefs_simple_current_ui", currentPage)
            editor.apply()
        }
    }

    override fun onStart() {
        super.onStart()
        // Registering in onStart and unregistering in onStop limits event handling to the started
        // state. By then onViewCreated has already assigned viewPager.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The pages are built each time the view is created.
        run {
            // Throws if the inflated layout has no pager view.
            viewPager = view.findViewById(R.id.pager)!!
            scalePagerTouchSlop(viewPager)
            val bundle = arguments
            photosFragment = PhotosBottomFragment().apply {
                bundle?.let { arguments = it }
            }.apply { dragEnabled = false }
            albumFragment = AlbumFragment2().apply {
                arguments = bundle
            }

            val adapter = GalleryPagerAdapter(
                childFragmentManager,
                lifecycle,
                listOf(
                    photosFragment,
                    albumFragment
                )
            )

            with(viewPager) {
                // With two pages, an offscreen limit of 1 keeps the page that is not showing
                // alive.
                this.setOffscreenPageLimit(1)
                this.setAdapter(adapter)
            }

            if (isSimpleMain) {
                currentPage = PrefsManager.getInstance(view.context.applicationContext)
                    .defaultPrefs.getInt("key_prefs_simple_current_ui", 0)
                // Passing false jumps straight to the restored page without a scroll animation.
                viewPager.setCurrentItem(currentPage, false)
            }

            // A fresh callback is registered on the new pager each time the view is created.
            viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    currentPage = position
                }
            })

            // Called last, so a host that calls getViewPager from onReady gets a pager that
            // already has its adapter.
            readyCallback?.onReady()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectModeChangeEvent(event: SelectModeEvent) {
        // Swiping between pages is turned off while selection mode is on.
        viewPager.setUserInputEnabled(!event.inSelectMode)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onViewPagerEnabled(event: ViewPagerEnabledEvent) {
        viewPager.setUserInputEnabled(event.enabled)
    }


    /**
     * Throws if called before onViewCreated has assigned the pager.
     */
    fun getViewPager(): ViewPager2 = viewPager

    /**
     * Picked up in onAttach only when the host activity implements it.
     */
    interface ReadyCallback {
        fun onReady()
    }
}
