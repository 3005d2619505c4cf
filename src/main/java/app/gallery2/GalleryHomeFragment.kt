/*
 * Hosts a three-page swipe pager of photo, album and time pages, and reports page changes to the
 * hosting activity when that activity implements GalleryListener. onCreateView finds the pager,
 * and onViewCreated then builds the pages and adapter, so the lateinit fields can only be used
 * after the view exists. While the fragment is started it listens on the default EventBus. Its two
 * handlers switch swiping off or on, and the later event wins.
 */
package app.gallery2

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.events.SelectModeEvent
import app.events.ViewPagerEnabledEvent
import app.photos.PhotosBottomFragment
import app.time.TimeFragment
import app.util.scalePagerTouchSlop
import album.ui.AlbumFragment2
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import videoeditor.trimmer.videoeffects.glitch.R

class GalleryHomeFragment : Fragment() {

    /**
     * Renames the property's JVM getter so it does not clash with the explicit getViewPager()
     * function, which would otherwise compile to the same JVM signature.
     */
    @get:JvmName("viewPager")
    lateinit var viewPager: ViewPager2
    /**
     * Stays null when the activity does not implement GalleryListener, and every call made through
     * it is then skipped.
     */
    private var listener: GalleryListener? = null

    lateinit var photosFragment: PhotosBottomFragment
    lateinit var albumFragment: AlbumFragment2
    private lateinit var timeFragment: TimeFragment

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity is GalleryListener) {
            listener = activity as GalleryListener
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val contentView: View = inflater.inflate(R.layout.fragment_gallery_home, container, false)
        // The layout must contain R.id.pager, or the non-null assertion throws here.
        viewPager = contentView.findViewById(R.id.pager)!!
        scalePagerTouchSlop(viewPager)
        return contentView
    }


    override fun onStart() {
        super.onStart()
        // Registering in onStart and unregistering in onStop keeps the pair balanced, so the
        // handlers run only while the fragment is started and the pager exists.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Pages, adapter and page callback are built on every view creation, including when saved
        // state is passed in.
        run {
            val args = Bundle()
            args.putBoolean("args-enabled-long-click", true)
            args.putBoolean("args-photos-contain-bottom", false)
            args.putBoolean("args-contain-private", true)
            args.putBoolean("args-slide-setting-show", false) // 滑动设置开关默认关闭
            // After a restore the pager's adapter takes back the pages that childFragmentManager
            // restored (tags f0..f2), so the fields point at those rather than at unshown copies.
            photosFragment = childFragmentManager.findFragmentByTag("f0") as? PhotosBottomFragment
                ?: PhotosBottomFragment().apply {
                arguments = args
            }
            albumFragment = childFragmentManager.findFragmentByTag("f1") as? AlbumFragment2 ?: AlbumFragment2()
            timeFragment = (childFragmentManager.findFragmentByTag("f2") as? TimeFragment ?: TimeFragment()).apply {
                showTopLayout = true
            }
            val fragments = mutableListOf<Fragment>(
                photosFragment,
                albumFragment,
                timeFragment
            )
            val adapter = GalleryPagerAdapter(childFragmentManager, lifecycle, fragments)
            // With three pages, a limit of two keeps every page created whichever one is shown.
            viewPager.offscreenPageLimit = 2
            viewPager.adapter = adapter
            viewPager.registerOnPageChangeCallback(object :
                ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    listener?.onPageChanged(position)
                }
            })
            // This is called only after the adapter is set, so the activity can already switch
            // pages.
            listener?.onPagerReady()
        }
    }

    fun getViewPager(): ViewPager2 {
        return viewPager
    }


    /**
     * MAIN delivery is needed because the handler changes a view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectModeChangeEvent(event: SelectModeEvent) {
        // 切换ViewPager的可翻页状态
        getViewPager().isUserInputEnabled = !event.inSelectMode
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onViewPagerEnabled(event: ViewPagerEnabledEvent) {
        getViewPager().isUserInputEnabled = event.enabled
    }


    interface GalleryListener {
        fun onPagerReady()
        fun onPageChanged(position: Int)
    }
}
