/*
 * Hosts the library home screen: a HomeFragment whose pager pages are labelled by a TabLayout, a
 * toolbar with search and a gift badge, a banner ad, and a select bar that replaces the toolbar
 * during multi-selection. onCreate styles every view from galleryReady and commits the
 * HomeFragment. onReady later binds tabs to that fragment's pager. While the activity is started,
 * EventBus events switch between toolbar and select bar and update the selected count. Select-bar
 * clicks and back presses are forwarded to whichever of the fragment's photos or album pages is
 * selecting.
 */
package com.fenvaro.photos.gallery.ui.libhome

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.commit
import app.detail.MenuItemClickListener
import app.events.ActivityFinishEvent
import app.events.ActivityReenterEvent
import app.events.SelectModeEvent
import app.events.SelectSizeChangeEvent
import app.fullscreen.FullScreenActivity
import app.gallery.dialog.ActivityClickListener
import app.gallery.dialog.MediaListFragment
import viewmodel.HomeViewModel
import app.ui.home.HomeFragment
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.ui.widget.TabItem
import com.google.android.gms.ads.AdView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import device.DeviceChecker
import gift.GiftUtils
import gift.GiftCallback
import gift.GiftEntry
import net.fenvaro.android.xmlparser.ads.AdsHelper
import net.fenvaro.android.xmlparser.widget.view.GiftBadgeActionView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.display.StatusBarHelper
import videoeditor.trimmer.videoeffects.glitch.R

class LibHomeActivity : FullScreenActivity(), GiftCallback,
    HomeFragment.ReadyCallback, View.OnClickListener {
    /**
     * Indexed by pager position in onReady, so the order must match the page order. A pager with
     * more pages than entries makes tabTitles[position] throw.
     */
    val tabTitles = listOf(
        R.string.meme_photo,
        R.string.albums,
        R.string.memory
    )
    lateinit var toolbar: Toolbar
    val viewModel by viewModels<HomeViewModel>()
    lateinit var tabLayout: TabLayout
    lateinit var homeFragment: HomeFragment
    lateinit var giftBadgeActionView: GiftBadgeActionView
    lateinit var selectLayout: RelativeLayout
    lateinit var selectTitle: AppCompatTextView
    lateinit var selectAllButton: AppCompatImageView
    /**
     * Kept so onDestroy can release the banner; the safe call there tolerates a null result from
     * createBannerAd.
     */
    private var bannerAdView: AdView? = null
    private lateinit var bannerAdLayout: FrameLayout
    /**
     * Mirrors the last SelectModeEvent; onSelectSizeChangeEvent ignores counts while this is
     * false.
     */
    private var selectMode = false
    private val menuItemClickListener = MenuItemClickListener(this)

    /**
     * GiftCallback hook that stores the chosen entries and reruns gift setup. An
     * IllegalStateException from setup is only logged, so the badge still refreshes. The badge
     * refreshes only on supported devices, the same check under which onCreate leaves it visible.
     * Returns true in every case.
     */
    override fun onFilesAdded(selectedMediaList: ArrayList<GiftEntry>?): Boolean {
        GiftUtils.addFiles(selectedMediaList)
        try {
            GiftUtils.setupGift(this)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        if (DeviceChecker.isSupported()) {
            giftBadgeActionView.refreshBadge()
        }
        return true
    }

    override fun onReady() {
        val tabParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
        }
        // TabLayoutMediator needs the pager to have an adapter before attach, which is why this
        // waits for HomeFragment's ready callback instead of running in onCreate. Colours chosen
        // here must match those the tab listener applies on selection changes.
        TabLayoutMediator(tabLayout, homeFragment.getViewPager()) { tab, position ->
            // Each tab shows its title in a TabItem; the first page starts selected.
            tab.customView = TabItem(this).apply {
                layoutParams = tabParams
                setText(tabTitles[position])
                setTextColor(
                    ContextCompat.getColor(
                        this@LibHomeActivity,
                        when {
                            position == 0 -> R.color.title_blue
                            galleryReady -> R.color.dark_activity_home_tab_default
                            else -> R.color.activity_home_tab_default
                        }
                    )
                )
            }
        }.attach()
    }

    /**
     * The count is passed as a string into the format resource, so size 3 fills the placeholder
     * with "3".
     */
    fun updateSelectedTitle(size: Int) {
        selectTitle.text = getString(R.string.other_project_music_eq_selected_s, size.toString())
    }

    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK && null != data) {
            // Without the activity's class loader, unmarshalling the MediaItem parcelable from the
            // returned extras can fail.
            data.setExtrasClassLoader(MediaItem::class.java.classLoader)
            val item: MediaItem? = data.getParcelableExtra("key-result-shared")
            val initAlbumId: String? = data.getStringExtra("args-from-fragment")
            // An event is posted only when a MediaItem came back; initAlbumId may still be null.
            // super runs in every case, including a cancelled result.
            item?.run {
                EventBus.getDefault().post(
                    app.events.ActivityReenterEvent(
                        this,
                        initAlbumId
                    )
                )
            }
        }
        super.onActivityReenter(resultCode, data)
    }

    /**
     * Checks run in priority order and only the first match is exited per press. If both an opened
     * child list and the photos page are selecting, the first press leaves only the child's select
     * mode. Default back handling runs only when nothing was selecting.
     */
    override fun onBackPressed() {
        var callSuper = true
        // An album, the recycle bin or the private album opened over the home is left first.
        val opened = supportFragmentManager.findFragmentById(R.id.child_fragment_container) as? MediaListFragment<*>
        homeFragment.run {
            when {
                opened?.isSelectModeActive() == true -> {
                    opened.exitSelectMode()
                    callSuper = false
                }
                photosFragment.isSelectModeActive() -> {
                    photosFragment.exitSelectMode()
                    callSuper = false
                }
                albumFragment.isSelectionMode() -> {
                    albumFragment.exitSelectionMode()
                    callSuper = false
                }
            }
        }
        if (callSuper) {
            super.onBackPressed()
        }
    }

    /**
     * Mirrors the back handling but only looks at HomeFragment's two pages, not at a list opened
     * in the child container.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.select_cancel -> {
                homeFragment.run {
                    when {
                        photosFragment.isSelectModeActive() -> {
                            photosFragment.exitSelectMode()
                        }
                        albumFragment.isSelectionMode() -> {
                            albumFragment.exitSelectionMode()
                        }
                    }
                }
            }
            R.id.select_all -> {
                // The button's selected state doubles as the toggle. onSelectSizeChangeEvent also
                // sets it when every item has become selected.
                if (!selectAllButton.isSelected) {
                    homeFragment.run {
                        when {
                            photosFragment.isSelectModeActive() -> {
                                photosFragment.selectAll()
                            }
                            albumFragment.isSelectionMode() -> {
                                albumFragment.selectAll()
                            }
                        }
                    }
                    selectAllButton.isSelected = true
                } else {

                    homeFragment.run {
                        when {
                            photosFragment.isSelectModeActive() -> {
                                photosFragment.clearSelection()
                            }
                            albumFragment.isSelectionMode() -> {
                                albumFragment.deselectAll()
                            }
                        }
                    }
                    selectAllButton.isSelected = false
                    // Reset directly instead of waiting for a size event, so the title reads 0
                    // right away.
                    updateSelectedTitle(0)
                }
            }
        }
    }

    /**
     * setContentView must come first because every findViewById below relies on the inflated
     * layout. The !! calls throw if the layout lacks an id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lib_home)
        // galleryReady picks the dark or light variant of each colour and icon below.
        StatusBarHelper.applyTheme(this, galleryReady)
        window.decorView.setBackgroundColor(
            ContextCompat.getColor(
                this,
                if (galleryReady)
                    R.color.cgallery_zoom_statusbar_color
                else
                    R.color.cgallery_white_status
            )
        )
        findViewById<ConstraintLayout>(R.id.activity_lib_home_layout)!!.run {
            setBackgroundResource(
                if (galleryReady) {
                    R.color.dark_activity_lib_home_bg
                } else {
                    R.color.activity_lib_home_bg
                }
            )
            // In full-screen mode the root stops reserving space for system bars, so content can
            // draw beneath them.
            if (fullScreen) {
                fitsSystemWindows = false
            }
        }

        bannerAdLayout = findViewById(R.id.main_bannerAd)!!
        GiftUtils.attach(this, this)
        // The banner is created inside bannerAdLayout; onDestroy empties that layout and destroys
        // the view.
        bannerAdView = AdsHelper.getInstance().createBannerAd(applicationContext, bannerAdLayout)

        toolbar = findViewById(R.id.lib_home_toolbar)!!
        toolbar.menu.findItem(R.id.cgallery_action_search).setIcon(
            if (galleryReady) {
                R.drawable.ic_search2_dark
            } else {
                R.drawable.ic_search2
            }
        )
        toolbar.setNavigationIcon(
            if (galleryReady) {
                R.drawable.common_btn_back_black_dark
            } else {
                R.drawable.common_btn_back_black
            }
        )
        toolbar.setNavigationOnClickListener(ActivityClickListener(this))
        toolbar.setOnMenuItemClickListener(menuItemClickListener)
        // The menu item's action view must be a GiftBadgeActionView, or this cast throws
        // ClassCastException.
        giftBadgeActionView = toolbar.menu
            .findItem(R.id.cgallery_action_gift_view).actionView as GiftBadgeActionView

        // Unsupported devices hide the badge entirely; onFilesAdded skips refreshing it under the
        // same check.
        if (DeviceChecker.isSupported()) {
            giftBadgeActionView.setGiftColor(
                ContextCompat.getColor(
                    this,
                    if (galleryReady) R.color.dark_gift_badge_action_view else R.color.gift_badge_action_view
                )
            )
        } else {
            giftBadgeActionView.visibility = View.GONE
        }

        homeFragment = HomeFragment()

        // An optional "args" bundle from the launching intent is forwarded unchanged; without it
        // the fragment gets no arguments.
        val args = intent.getBundleExtra("args")
        if (args != null) {
            homeFragment.arguments = args
        }
        // replace drops whatever occupies the container, including a fragment restored after
        // recreation, so homeFragment refers to the instance actually committed. The commit is
        // asynchronous and is not executed when onCreate returns.
        supportFragmentManager.commit {
            replace(R.id.container, homeFragment)
        }

        tabLayout = findViewById(R.id.lib_home_table)!!
        // The casts to TabItem assume the custom views set in onReady, so tab selection changes
        // must not fire before the mediator has attached.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.let {
                    (tab.customView as TabItem).setTextColor(
                        ContextCompat.getColor(
                            this@LibHomeActivity,
                            if (galleryReady) {
                                R.color.dark_activity_home_tab_default
                            } else {
                                R.color.activity_home_tab_default
                            }
                        )
                    )
                }
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    (tab.customView as TabItem).setTextColor(
                        ContextCompat.getColor(this@LibHomeActivity, R.color.title_blue)
                    )
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

        })
        // The select-all and cancel buttons both route to this activity's onClick.
        selectLayout = findViewById(R.id.select_layout)!!
        selectTitle = findViewById(R.id.select_title)!!
        selectAllButton = findViewById(R.id.select_all)!!
        selectAllButton.setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.select_cancel)!!.setOnClickListener(this)

        findViewById<AppCompatImageView>(R.id.select_cancel)!!.setImageResource(
            if (galleryReady) {
                R.drawable.common_ic_cancel_dark
            } else {
                R.drawable.common_ic_cancel
            }
        )
        selectTitle.setTextColor(
            ContextCompat.getColor(
                this,
                if (galleryReady) R.color.dark_select_title_color else R.color.select_title_color
            )
        )
        selectAllButton.setImageResource(
            if (galleryReady) {
                R.drawable.gallery3_select_all_dark
            } else {
                R.drawable.gallery3_select_all
            }
        )
    }

    /**
     * The banner is detached from its layout before being destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        bannerAdLayout.removeAllViews()
        bannerAdView?.destroy()
    }

    /**
     * Finishes without an exit animation when another component asks for it through the event bus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFinishActivityEvent(event: ActivityFinishEvent) {
        if (event.finishActivity) {
            overridePendingTransition(0, 0)
            finish()
        }
    }

    /**
     * INITIAL_VALUE is only a fallback, since the key is checked first. The saved page is applied
     * to the committed HomeFragment's pager.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        if (savedInstanceState.containsKey(VIEWPAGER_POSITION_KEY)) {
            val position = savedInstanceState.getInt(VIEWPAGER_POSITION_KEY, INITIAL_VALUE)
            homeFragment.getViewPager().setCurrentItem(position)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the current page so a recreated activity reopens on the same tab.
        val currentPosition = homeFragment.getViewPager().currentItem
        outState.putInt(VIEWPAGER_POSITION_KEY, currentPosition)
    }

    /**
     * The count resets to 0 on both entering and leaving. Leaving also clears the select-all
     * toggle, so the next select mode starts unselected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectModeChangeEvent(event: SelectModeEvent) {
        selectMode = event.inSelectMode
        if (selectMode) {
            toolbar.visibility = View.GONE
            selectLayout.visibility = View.VISIBLE
            updateSelectedTitle(0)
        } else {
            toolbar.visibility = View.VISIBLE
            selectLayout.visibility = View.GONE
            updateSelectedTitle(0)
            selectAllButton.isSelected = false
        }
    }

    /**
     * With size 5 and totalSize 5 the select-all button turns selected; with size 4 it turns
     * unselected. Counts arriving outside select mode are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectSizeChangeEvent(event: SelectSizeChangeEvent) {
        if (selectMode) {
            updateSelectedTitle(event.size)
            selectAllButton.isSelected = event.size == event.totalSize
        }
    }

    /**
     * Subscribers receive events only between onStart and onStop, so non-sticky events posted
     * while the activity is stopped never reach it.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The key stores the pager position across recreation; INITIAL_VALUE is the default first
     * page.
     */
    companion object {
        const val VIEWPAGER_POSITION_KEY = "key_viewpager_position"
        const val INITIAL_VALUE = 0
    }
}
