/*
 * Hosts a GalleryDetailFragment in detail_container and picks one of two start paths. When
 * launched with a data URI and one of three known actions, it asks HomeViewModel for the MediaItem
 * of that URI and adds the fragment once, only after both that item and the album or sorted media
 * list are available, recording the item's index in the list. Otherwise it adds the fragment at
 * once from the "args" bundle and finishes when the shared media list becomes empty. On exit it
 * hands the fragment's current item back to a calling fragment, and it posts EventBus events when
 * it finishes and when it is destroyed. It also stores the private password through PrefsManager
 * and keeps a shared NightModeChecker pointed at this activity.
 */
package com.fenvaro.photos.gallery.common.ui.detail

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import callback.ActivityCallback
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import app.detail.GalleryDetailFragment
import app.display.NightModeChecker
import app.events.ActivityFinishEvent
import events.DetailClosedEvent
import app.events.MemoryUpdatedEvent
import app.fullscreen.FullScreenActivity
import app.display.StatusBarHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.prefs.PrefsManager
import gallery.repository.GalleryLiveDataHolder
import videoeditor.trimmer.videoeffects.glitch.R
import viewmodel.HomeViewModel
import java.lang.ref.WeakReference

class GalleryDetailActivity : FullScreenActivity(), ActivityCallback {

    companion object {
        /**
         * Default for position until the list observer computes an index.
         */
        const val NO_VALUE = 0
    }

    private lateinit var mViewModel: HomeViewModel
    private var albumItem: AlbumItem? = null
    private var dataUri: Uri? = null
    private var volumeSelectEnabled = false
    private var showPrivate = false
    private var detailForPicker = false
    private var interactive = true
    private var ready = true
    private var mediaItem: MediaItem? = null
    private var position: Int = NO_VALUE
    /**
     * Set just before a lookup for a returned result, so resultItemObserver accepts only the next
     * non-null item after onActivityResult.
     */
    private var resultReceived = false

    private var detailFragment: GalleryDetailFragment? = null
    private var fromFragment: String? = null

    /**
     * The observer stays registered on mediaItemByUri, and the flag makes it ignore values from
     * other lookups, such as those triggered by memory updates.
     */
    private val resultItemObserver = Observer<MediaItem?> { item ->
        if (resultReceived && item != null) {
            resultReceived = false
            mediaItem = item
        }
    }

    override fun setPrivatePassword(password: String?) {
        // A null password leaves the stored one unchanged.
        password?.let {
            PrefsManager.getInstance(this).setPrivatePassword(it)
        }
    }

    override fun getPrivatePassword(): String? {
        return PrefsManager.getInstance(this).privatePassword
    }

    override fun finishAfterTransition() {
        val item = detailFragment?.currentItem
        val result = Intent()
        // RESULT_OK with the item only when there is both a current item and a calling fragment;
        // in every other case the result is RESULT_CANCELED with an empty Intent.
        if (null != item && null != fromFragment) {
            result.putExtra("key-result-shared", item)
            fromFragment?.let {
                result.putExtra("args-from-fragment", it)
            }
            setResult(Activity.RESULT_OK, result)
        } else setResult(Activity.RESULT_CANCELED, result)

        // With no calling fragment the activity finishes directly and posts ActivityFinishEvent;
        // otherwise super runs the return transition.
        if (null == fromFragment) {
            finish()
            EventBus.getDefault().post(ActivityFinishEvent(true))
        } else super.finishAfterTransition()
    }

    private fun addDetailFragment(args: Bundle) {
        val fm: FragmentManager = supportFragmentManager
        val ft = fm.beginTransaction()
        detailFragment = GalleryDetailFragment()
        detailFragment!!.arguments = args
        ft.replace(R.id.detail_container, detailFragment!!, null)
        // commit is asynchronous, so the flags set below reach the fragment instance before it
        // runs its lifecycle.
        ft.commit()
        detailFragment?.mMuteEnabled = volumeSelectEnabled
        detailFragment?.mShowPrivate = showPrivate
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded to the fragment; this activity also handles request code 1
        // when it returns RESULT_OK and carries a data URI.
        detailFragment?.onActivityResult(requestCode, resultCode, data)

        if (Activity.RESULT_OK == resultCode && null != data && requestCode == 1) {
            data.data?.let {
                // LiveData ignores a second registration of the same observer with the same owner,
                // so repeated results add no duplicates; the flag is set before the fetch so the
                // result is accepted.
                mViewModel.mediaItemByUri.observe(this, resultItemObserver)
                resultReceived = true
                mViewModel.getMediaItemByUri(it)
            }
        }
    }

    @SuppressLint("BackPress")
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // The return transition runs only for a fragment launch with an empty back stack;
        // otherwise the default handling pops the entry or finishes.
        if (fromFragment != null && supportFragmentManager.backStackEntryCount <= 0) {
            detailFragment?.refreshCurrentFragment()
            finishAfterTransition()
        } else super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery_detail)
        mViewModel = ViewModelProvider(this)[HomeViewModel::class.java]

        // 还原部分状态
        savedInstanceState?.let {
            // Missing keys read as false.
            volumeSelectEnabled = it.getBoolean("key-volume-select")
            showPrivate = it.getBoolean("key-show-private")
        }

        // Short-edges cutout mode lets content extend into the display cutout on API 28 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp: WindowManager.LayoutParams = window.attributes
            lp.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = lp
        }
        // 获取参数
        val intent = intent
        // An empty bundle makes the later getters return their defaults.
        val args = intent.getBundleExtra("args") ?: Bundle()

        savedInstanceState?.let {
            // 部分重现该页面时不需要还原share的转场动画
            args.putBoolean("args-contain-share-animator", false)
        }

        val actionName = args.getString("args-intent-action")
        val uri = intent.data
        if (uri != null && actionName != null
            && (actionName == "cgallery.intent.action.Go2Detail"
                    || actionName == "cgallery.intent.action.Go2DetailNoPri"
                    || actionName == "cgallery.intent.action.SimpleDetail")
        ) {
            dataUri = uri
            // 两个观察者共用的 uri 对应条目
            var uriItem: MediaItem? = null
            // interactive makes sure only one fragment is added. A list that arrives before
            // uriItem is handled when uriItem arrives. position is -1 when the item is not
            // in the list.
            val listObserver = Observer<List<MediaItem>> { items ->
                val item = uriItem
                if (item != null && interactive) {
                    interactive = false
                    mediaItem = item
                    position = items.indexOf(item)
                    addDetailFragment(args)
                }
            }
            // ready keeps only the first non-null lookup; later refetches from onMemoryUpdatedEvent
            // never change uriItem.
            mViewModel.mediaItemByUri.observe(this) { item ->
                if (ready && item != null) {
                    ready = false
                    uriItem = item
                    // Reads the same list that listObserver watches, which covers a list that
                    // loaded before the item arrived.
                    val items = if (albumItem != null) mViewModel.albumChildren.value
                    else mViewModel.sortedMediaList.value
                    items?.let { listObserver.onChanged(it) }
                }
            }
            // These observers get values only once the activity is started, so albumItem is set
            // before either of them runs.
            albumItem = args.getParcelable("args-album-item")
            mViewModel.getMediaItemByUri(uri)
            if (albumItem != null) {
                mViewModel.albumChildren.observe(this, listObserver)
            } else mViewModel.sortedMediaList.observe(this, listObserver)
        } else {
            detailForPicker = args.getBoolean("args-detail-for-picker", false)
            // fromFragment is set only on this path, so a URI launch always finishes directly on
            // exit.
            fromFragment = args.getString("args-from-fragment")

            addDetailFragment(args)
            // An empty media list leaves nothing to show, so the activity closes.
            GalleryLiveDataHolder.mediaItemsLiveData.observe(this) { items ->
                if (items.isEmpty()) finish()
            }
        }
        StatusBarHelper.applyTheme(this, galleryReady || detailForPicker)
        // Registration here is paired with unregister in onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // 页面关闭,通知其他界面
        EventBus.getDefault().unregister(this)
        // fromFragment is null for URI launches, and the event carries it as it is.
        EventBus.getDefault().post(DetailClosedEvent(fromFragment))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdatedEvent(event: MemoryUpdatedEvent) {
        dataUri?.let {
            mViewModel.getMediaItemByUri(it)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        detailFragment?.let {
            // 记录当前的状态
            outState.putBoolean("key-volume-select", it.mMuteEnabled)
            // The visibility of the private container is saved as showPrivate for the next
            // onCreate.
            val private = it.mPrivateContainer
            outState.putBoolean("key-show-private", private.visibility == View.VISIBLE)
        }
    }

    override fun isNightMode(): Boolean {
        // Creates the single shared checker lazily and takes its mode from the stored theme; later
        // calls only point its weak context reference at this activity.
        if (NightModeChecker.instance == null) {
            val checker = NightModeChecker()
            checker.listener = PrefsManager.getInstance(this)
            checker.mode = checker.listener!!.theme
            checker.contextRef = WeakReference(this)
            NightModeChecker.instance = checker
        } else {
            NightModeChecker.instance!!.contextRef = WeakReference(this)
        }
        return NightModeChecker.instance!!.isNightMode
    }

    override fun getAppTheme(): Int {
        return super.getAppTheme()
    }

}
