/*
 * Hosts a gallery screen under a themed toolbar and keeps a MediaItemDetails header in step with
 * shared GalleryState data. onCreateView builds the view and colours it for night or day mode.
 * onViewCreated sets up navigation and the gift view, creates the header data, registers observers
 * and adds a GalleryFragment child. Four observers use observeForever and are removed in
 * onDestroyView, and onResume republishes the current TimeItem on the EventBus.
 */
package app.time

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import app.events.TimeDetailResumeEvent
import app.gallery.dialog.ActivityClickListener
import gallery.browse.GalleryFragment
import gallery.browse.GalleryState
import app.progress.MediaItemDetails
import app.display.NightModeChecker
import app.prefs.PrefsManager
import app.detail.ContextRefs
import app.media.model.TimeItem
import device.DeviceChecker
import gift.GiftUtils
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.google.android.material.appbar.MaterialToolbar
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView
import videoeditor.trimmer.videoeffects.glitch.R
import java.lang.ref.WeakReference

class TimeDetailFragment : Fragment() {

    lateinit var mToolbar: MaterialToolbar
    lateinit var timeDetailHeaderData: MediaItemDetails
    lateinit var mGiftSwitchView: GiftSwitchView

    /**
     * These observers are fields so the same instances can be removed in onDestroyView; each one
     * writes into timeDetailHeaderData, which must be assigned before they are registered.
     */
    val pathObserver = Observer<String> { timeDetailHeaderData.path = it }
    val subTitleObserver = Observer<String> { timeDetailHeaderData.subtitle = it }

    // Observe item changes
    val itemObserver =
        Observer<List<MediaItem>> { items -> timeDetailHeaderData.setItems(items) }

    // Handle selection change
    val selectionObserver = Observer<TimeItem> { selection ->
        timeDetailHeaderData.timeItem = selection
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_time_detail, container, false)
        val context = root.context
        val checker = NightModeChecker.instance
        // Creates the shared NightModeChecker from the stored theme when none exists yet, and
        // otherwise gives the existing one a fresh context reference, before isNightMode is read.
        if (checker == null) {
            val newChecker = NightModeChecker()
            val prefs = PrefsManager.getInstance(context)
            newChecker.listener = prefs
            newChecker.mode = prefs!!.theme
            newChecker.contextRef = WeakReference(context)
            NightModeChecker.instance = newChecker
        } else {
            checker.contextRef = ContextRefs.newWeakReference(checker, context)
        }
        val backgroundColor = if (NightModeChecker.instance!!.isNightMode) {
            R.color.dark_fragment_time_detail_bg
        } else {
            R.color.fragment_time_detail_bg
        }

        mToolbar = root.findViewById(R.id.toolbar)!!
        mToolbar.setBackgroundResource(backgroundColor)
        root.setBackgroundResource(backgroundColor)
        mGiftSwitchView = root.findViewById(R.id.iv_gift_cover)!!
        // Binding the gift view to the view lifecycle rather than the fragment's means it stops
        // along with the view when the view is destroyed.
        viewLifecycleOwner.lifecycle.addObserver(mGiftSwitchView)
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // observeForever registrations are not tied to any lifecycle, so without these removals
        // they would keep updating the header after the view is gone.
        GalleryState.pathChanged.removeObserver(pathObserver)
        GalleryState.titleChanged.removeObserver(subTitleObserver)
        GalleryState.mediaItems.removeObserver(itemObserver)
        GalleryState.sortOrder.removeObserver(selectionObserver)
    }

    override fun onResume() {
        super.onResume()
        // timeDetailHeaderData is assigned in onViewCreated, which runs before onResume, so this
        // lateinit read is set; nothing is posted while timeItem is null.
        timeDetailHeaderData.timeItem?.let {
            org.greenrobot.eventbus.EventBus.getDefault().post(TimeDetailResumeEvent(currentTime = it))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val context = view.context
        val checker = NightModeChecker.instance
        if (checker == null) {
            val newChecker = NightModeChecker()
            val prefs = PrefsManager.getInstance(context)
            newChecker.listener = prefs
            newChecker.mode = prefs!!.theme
            newChecker.contextRef = WeakReference(context)
            NightModeChecker.instance = newChecker
        } else {
            checker.contextRef = ContextRefs.newWeakReference(checker, context)
        }
        val isNightMode = NightModeChecker.instance!!.isNightMode
        mToolbar.setNavigationIcon(if (isNightMode) R.drawable.common_btn_back_black_dark else R.drawable.common_btn_back_black)
        mToolbar.setNavigationOnClickListener(ActivityClickListener(this))

        if (DeviceChecker.isSupported() && !GiftUtils.isGiftHidden()) {
            mGiftSwitchView.visibility = View.VISIBLE
            GiftUtils.setupGiftView(requireActivity(), mGiftSwitchView)
        } else {
            mGiftSwitchView.visibility = View.GONE
        }

        // This is assigned before the observers below because observeForever can deliver an
        // existing value at once, and the observers write into this object.
        timeDetailHeaderData = MediaItemDetails()
        // This observer follows the view lifecycle, so it needs no manual removal.
        GalleryState.selectedPosition.observe(viewLifecycleOwner, TimeObserver(this, 4))
        GalleryState.pathChanged.observeForever(pathObserver)
        GalleryState.titleChanged.observeForever(subTitleObserver)
        GalleryState.mediaItems.observeForever(itemObserver)
        GalleryState.sortOrder.observeForever(selectionObserver)
        // On a restore, the child fragment manager brings GalleryFragment back by itself, so the
        // fragment is added only on first creation.
        if (savedInstanceState == null) {
            val fragmentManager = childFragmentManager
            val transaction = fragmentManager.beginTransaction()
            val fragment = GalleryFragment()
            transaction.replace(R.id.container, fragment, null)
            transaction.commit()
        }
    }

    companion object {
        const val INITIAL_INDEX = 0
    }
}
