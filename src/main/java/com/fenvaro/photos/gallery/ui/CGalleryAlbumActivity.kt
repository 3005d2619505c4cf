/*
 * Full-screen album screen that hosts AlbumFragment2 beneath a toolbar, with a banner ad and a
 * gift switch. It swaps the toolbar for a selection bar in response to EventBus SelectModeEvent
 * and SelectSizeChangeEvent. It is registered on the bus only between onStart and onStop. Opening
 * search may show an interstitial first, in which case adding SearchFragment is deferred to
 * onResume. A MediaItem returned from a shared-element transition is re-posted as
 * ActivityReenterEvent.
 */
package com.fenvaro.photos.gallery.ui

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import album.ui.AlbumFragment2
import app.fullscreen.FullScreenActivity
import com.fenvaro.photos.gallery.data.bean.MediaItem
import device.DeviceChecker
import app.events.ActivityReenterEvent
import app.events.SelectModeEvent
import app.events.SelectSizeChangeEvent
import gift.GiftCallback
import gift.GiftEntry
import gift.GiftSwitchHelper
import gift.GiftUtils
import app.gallery.dialog.ActivityClickListener
import net.fenvaro.android.xmlparser.ads.AdsHelper
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.EventBus
import androidx.core.content.ContextCompat
import app.display.setupStatusBar
import util.FragmentUtils
import app.search.ui.SearchFragment
import videoeditor.trimmer.videoeffects.glitch.R

class CGalleryAlbumActivity : FullScreenActivity(), View.OnClickListener, GiftCallback {

    /**
     * GiftCallback hook: passes the entries to GiftUtils.addFiles, then reruns setupGift. An
     * IllegalStateException is only printed, and the method returns true in every case.
     */
    override fun onFilesAdded(denied: ArrayList<GiftEntry>?): Boolean {
        GiftUtils.addFiles(denied)
        try {
            GiftUtils.setupGift(this)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        return true
    }

    private lateinit var mSelectTitle: androidx.appcompat.widget.AppCompatTextView
    private lateinit var mToolbar: Toolbar
    /**
     * Mirrors the last SelectModeEvent; it gates size updates and decides what back does.
     */
    private var selectMode = false
    private lateinit var mSelectLayout: RelativeLayout
    private lateinit var mSelectAllBtn: androidx.appcompat.widget.AppCompatImageView
    /**
     * Nullable holder for the banner created in onCreate, destroyed in onDestroy.
     */
    private var bannerAdView: com.google.android.gms.ads.AdView? = null
    private lateinit var mBannerAdLayout: FrameLayout
    private lateinit var mAlbumFragment: AlbumFragment2

    // Set when an ad was shown on search; the search fragment is then added on resume.
    private var pendingSearchReturn = false

    /**
     * Adds SearchFragment, built from this activity's intent extras, into
     * child_fragment_container. It is reached either straight from the search menu item or from
     * onResume after an interstitial.
     */
    fun addSearchFragment() {
        FragmentUtils.addFragment(
            this,
            SearchFragment.newInstance(intent.extras),
            R.id.child_fragment_container,
            AlbumFragment2::class.simpleName
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectSizeChangeEvent(event: SelectSizeChangeEvent) {
        // Size changes are ignored outside select mode. The select-all button shows selected only
        // when every item is selected: 5 of 5 turns it on, 4 of 5 turns it off.
        if (selectMode) {
            updateSelectTitle(event.size)
            mSelectAllBtn.isSelected = event.size == event.totalSize

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectModeChangeEvent(event: SelectModeEvent) {
        // Both branches reset the title count to 0. Leaving select mode also clears the select-all
        // state, so the next session starts unselected.
        selectMode = event.inSelectMode
        if (selectMode) {
            mToolbar.visibility = View.GONE
            mSelectLayout.visibility = View.VISIBLE
            updateSelectTitle(0)
        } else {
            mToolbar.visibility = View.VISIBLE
            mSelectLayout.visibility = View.GONE
            updateSelectTitle(0)
            mSelectAllBtn.isSelected = false
        }
    }

    /**
     * Puts the count into the selected-items string resource, e.g. size 3 is passed as "3".
     */
    fun updateSelectTitle(size: Int) {
        val title = getString(R.string.other_project_music_eq_selected_s, size.toString())
        mSelectTitle.text = title
    }

    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK && data != null) {
            // The class loader is set so the MediaItem parcelable can be unmarshalled from the
            // extras. An event is posted only when that item is present.
            data.setExtrasClassLoader(MediaItem::class.java.classLoader)
            val item = data.getParcelableExtra<MediaItem>("key-result-shared")
            val fromKey = data.getStringExtra("args-from-fragment")
            if (item != null) {
                EventBus.getDefault().post(ActivityReenterEvent(item, fromKey))
            }
        }
        super.onActivityReenter(resultCode, data)
    }

    override fun onBackPressed() {
        // In select mode, back leaves selection through the fragment instead of finishing the
        // activity; only outside select mode does the default back run.
        if (selectMode) {
            mToolbar.visibility = View.GONE
            mSelectLayout.visibility = View.VISIBLE
            updateSelectTitle(0)
            mAlbumFragment.exitSelectionMode()
        } else {
            super.onBackPressed()
        }
    }

    override fun onClick(v: View?) {
        val id = v?.id
        if (id != null && id == R.id.select_cancel) {
            mAlbumFragment.exitSelectionMode()
        } else if (id != null && id == R.id.select_all) {
            // Select-all toggles on the button's own selected state. Deselecting also resets the
            // title to 0 here rather than waiting for a size event.
            if (!mSelectAllBtn.isSelected) {
                mAlbumFragment.selectAll()
                mSelectAllBtn.isSelected = true
            } else {
                mAlbumFragment.deselectAll()
                mSelectAllBtn.isSelected = false
                updateSelectTitle(0)
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view must be set before any findViewById below, which is why the non-null
        // assertions rely on this layout.
        setContentView(R.layout.activity_album)
        mBannerAdLayout = findViewById(R.id.main_bannerAd)!!
        GiftUtils.attach(this, this)

        val adConfig = AdsHelper.getInstance()
        bannerAdView = adConfig.createBannerAd(applicationContext, mBannerAdLayout)

        // galleryReady chooses the dark variant of the status bar and of each toolbar and
        // selection resource below.
        setupStatusBar(this, galleryReady)

        mToolbar = findViewById(R.id.cagllery_album_toolbar)!!
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, if (galleryReady) R.color.dark_fragment_media_title else R.color.fragment_media_title))
        mToolbar.setNavigationIcon(if (galleryReady) R.drawable.common_btn_back_black_dark else R.drawable.common_btn_back_black)
        mToolbar.menu.findItem(R.id.cgallery_action_search).setIcon(if (galleryReady) R.drawable.ic_search2_dark else R.drawable.ic_search2)
        mToolbar.setNavigationOnClickListener(ActivityClickListener(this))
        mToolbar.setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem?): Boolean {
                val itemId = item?.itemId
                if (itemId == null || itemId != R.id.cgallery_action_search) return false
                // A true result means an interstitial was shown, so the search fragment is
                // deferred until onResume. A false result adds it at once.
                pendingSearchReturn = AdsHelper.getInstance().showInterstitialAd(this@CGalleryAlbumActivity)
                if (!pendingSearchReturn) {
                    addSearchFragment()
                }
                return true
            }
        })
        // The gift menu item's action view must be a GiftSwitchView or this cast throws.
        val giftView = mToolbar.menu.findItem(R.id.cgallery_action_gift_view).actionView as GiftSwitchView
        // On unsupported devices the gift view is hidden instead of bound.
        if (DeviceChecker.isSupported()) {
            GiftUtils.bindGiftView(this, giftView)
            GiftSwitchHelper.setup(giftView)
        } else {
            giftView.visibility = View.GONE
        }


        mSelectLayout = findViewById(R.id.select_layout)!!
        mSelectTitle = findViewById(R.id.select_title)!!
        mSelectAllBtn = findViewById(R.id.select_all)!!
        mSelectAllBtn.setOnClickListener(this)

        val color = if (galleryReady) R.color.dark_activity_album_toolbar else R.color.activity_album_toolbar
        mToolbar.setBackgroundResource(color)
        mSelectLayout.setBackgroundResource(color)
        findViewById<AppCompatImageView>(R.id.select_cancel)!!.setOnClickListener(this)

        // Kept in a field so the cancel, select-all and back handlers can call it. These handlers
        // therefore depend on onCreate having run.
        mAlbumFragment = AlbumFragment2.newInstance(intent.extras)
        FragmentUtils.addFragment(
            this,
            mAlbumFragment,
            R.id.cgallery_album_container,
            AlbumFragment2::class.simpleName, false
        )
        val cancel = findViewById<AppCompatImageView>(R.id.select_cancel)!!
        cancel.setImageResource(if (galleryReady) R.drawable.common_ic_cancel_dark else R.drawable.common_ic_cancel)
        mSelectTitle.setTextColor(ContextCompat.getColor(this, if (galleryReady) R.color.dark_select_title_color else R.color.select_title_color))
        mSelectAllBtn.setImageResource(if (galleryReady) R.drawable.gallery3_select_all_dark else R.drawable.gallery3_select_all)


    }


    public override fun onDestroy() {
        super.onDestroy()
        // The banner container is emptied before the ad view is destroyed.
        mBannerAdLayout.removeAllViews()
        bannerAdView?.destroy()
    }

    public override fun onResume() {
        super.onResume()
        // The flag is reset after adding, so the deferred search is added only once per
        // interstitial.
        if (pendingSearchReturn) {
            addSearchFragment()
            pendingSearchReturn = false
        }
    }

    public override fun onStart() {
        super.onStart()
        // Together with onStop, this limits the @Subscribe handlers above to the period while the
        // activity is started.
        EventBus.getDefault().register(this)
    }

    public override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }
}
