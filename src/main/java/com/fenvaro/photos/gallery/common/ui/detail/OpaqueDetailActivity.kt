/*
 * Shows a GalleryDetailFragment in activity_opaque_detail and follows the same two start paths as
 * GalleryDetailActivity: a lookup by URI that waits for both the item and its list, or an
 * immediate fragment built from the "args" bundle. It differs in several ways. Dragging is turned
 * off in the fragment arguments. No private-mode state, item index or returned result is handled
 * here. Back always runs the return transition when a calling fragment is set, and an empty media
 * list does not close it.
 */
package com.fenvaro.photos.gallery.common.ui.detail

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import app.detail.GalleryDetailFragment
import app.events.ActivityFinishEvent
import events.DetailClosedEvent
import app.events.MemoryUpdatedEvent
import app.fullscreen.FullScreenActivity
import app.display.StatusBarHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import videoeditor.trimmer.videoeffects.glitch.R
import viewmodel.HomeViewModel

class OpaqueDetailActivity : FullScreenActivity() {

    companion object {
        const val NO_VALUE = 0
    }

    private lateinit var mViewModel: HomeViewModel
    private var dataUri: Uri? = null
    private var volumeSelectEnabled = false

    private var interactive = true
    private var ready = true
    private var albumItem: AlbumItem? = null

    private var detailFragment: GalleryDetailFragment? = null
    private var fromFragment: String? = null

    override fun finishAfterTransition() {
        val item = detailFragment?.currentItem
        val result = Intent()
        if (null != item && null != fromFragment) {
            // The result is RESULT_OK only when both the current item and fromFragment are
            // present; otherwise it is RESULT_CANCELED.
            result.putExtra("key-result-shared", item)
            fromFragment?.let {
                result.putExtra("args-from-fragment", it)
            }
            setResult(Activity.RESULT_OK, result)
        } else setResult(Activity.RESULT_CANCELED, result)

        // With no calling fragment the activity finishes directly and posts ActivityFinishEvent;
        // otherwise super plays the shared return transition.
        if (null == fromFragment) {
            finish()
            EventBus.getDefault().post(ActivityFinishEvent(true))
        } else super.finishAfterTransition()
    }

    private fun addDetailFragment(args: Bundle) {
        val fm: FragmentManager = supportFragmentManager
        val ft = fm.beginTransaction()
        detailFragment = GalleryDetailFragment()
        // The flag is written into the launch bundle, so it holds for every fragment built from
        // it.
        args.putBoolean("args-enabled-drag", false)
        detailFragment!!.arguments = args
        ft.replace(R.id.detail_container, detailFragment!!, null)
        ft.commit()
        detailFragment?.mMuteEnabled = volumeSelectEnabled
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are only forwarded; none are handled here.
        detailFragment?.onActivityResult(requestCode, resultCode, data)
    }


    @SuppressLint("BackPress")
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Unlike GalleryDetailActivity, the back stack count is not checked.
        if (fromFragment != null) {
            detailFragment?.refreshCurrentFragment()
            finishAfterTransition()
        } else super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_opaque_detail)
        mViewModel = ViewModelProvider(this)[HomeViewModel::class.java]

        // 还原部分状态
        savedInstanceState?.let {
            volumeSelectEnabled = it.getBoolean("key-volume-select")
        }

        // 获取参数
        val intent = intent
        val args = intent.getBundleExtra("args") ?: Bundle()

        savedInstanceState?.let {
            // 部分重现该页面时不需要还原share的转场动画
            args.putBoolean("args-contain-share-animator", false)
        }

        // Stays false on the URI path and is read only for the status bar theme.
        var detailForPicker = false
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
            // ready keeps only the first non-null lookup; later refetches from onMemoryUpdatedEvent
            // never change uriItem. A list that arrived before uriItem is handled when it arrives.
            mViewModel.mediaItemByUri.observe(this) { item ->
                if (ready && item != null) {
                    ready = false
                    uriItem = item
                    // Reads the list the list observer watches, so a list that loaded first still
                    // lets the fragment be added.
                    val items = if (albumItem != null) mViewModel.albumChildren.value
                    else mViewModel.sortedMediaList.value
                    // Only the presence of the list matters, and no index is computed.
                    if (items != null && interactive) {
                        interactive = false
                        addDetailFragment(args)
                    }
                }
            }
            // Observers get values only once the activity is started, so albumItem is set before
            // either observer reads it.
            albumItem = args.getParcelable("args-album-item")
            mViewModel.getMediaItemByUri(uri)
            // Its contents are ignored; each list change only checks that the URI item has
            // arrived.
            val listObserver = Observer<List<MediaItem>> {
                if (uriItem != null && interactive) {
                    interactive = false
                    addDetailFragment(args)
                }
            }
            if (albumItem != null) {
                mViewModel.albumChildren.observe(this, listObserver)
            } else mViewModel.sortedMediaList.observe(this, listObserver)
        } else {
            detailForPicker = args.getBoolean("args-detail-for-picker", false)
            // fromFragment is set only on this path, so a URI launch always finishes directly on
            // exit.
            fromFragment = args.getString("args-from-fragment")
            addDetailFragment(args)
        }
        StatusBarHelper.applyTheme(this, galleryReady || detailForPicker)
        // Paired with unregister in onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // 页面关闭,通知其他界面
        EventBus.getDefault().unregister(this)
        // Other screens receive fromFragment, which is null for URI launches.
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
        }
    }
}
