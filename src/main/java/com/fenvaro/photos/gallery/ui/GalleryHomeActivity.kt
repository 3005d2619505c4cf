/*
 * Hosts the gallery home screen: a collapsing app bar with tabs, search and settings buttons, a
 * gift badge and a banner ad above a GalleryHomeFragment, whose ViewPager is bound to the tabs
 * only when onPagerReady is called back. Offset listeners on the app bar record whether it is
 * expanded or collapsed, which decides search-button visibility on the first page, and feed values
 * into the title size, title padding and tab margin. Selection mode is switched by EventBus events
 * that swap the tab strip for a selection header. That header's cancel and select-all actions go
 * to whichever of the photos or album fragment is selecting. Events reach this activity only
 * between onStart and onStop, and the current page survives recreation through the instance-state
 * bundle.
 */
package com.fenvaro.photos.gallery.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import app.fullscreen.FullScreenActivity
import compat.ColorUtils
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.ui.widget.TabItem
import com.google.android.gms.ads.AdView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import device.DeviceChecker
import app.events.ActivityReenterEvent
import app.events.HomeActivityResultEvent
import app.events.HomeAppbarExpandEvent
import app.events.SelectModeEvent
import app.events.SelectSizeChangeEvent
import util.FragmentUtils
import app.display.StatusBarHelper
import gift.GiftCallback
import gift.GiftEntry
import gift.GiftUtils
import app.gallery2.EditorCallback
import app.gallery2.GalleryHomeFragment
import listener.AppBarScrollChangeListener
import listener.AppBarStateChangeListener
import listener.AppBarValueListener
import navigation.NavigationHelper
import navigation.NavigationModeProvider
import net.fenvaro.android.xmlparser.ads.AdsHelper
import net.fenvaro.android.xmlparser.widget.view.GiftBadgeActionView
import app.display.NightModeChecker
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.EventBus
import app.prefs.PrefsManager
import app.search.ui.SearchFragment
import callback.ActivityCallback
import app.settings.SettingsFragment
import task.ExportRunnable
import util.DimenUtils
import videoeditor.trimmer.videoeffects.glitch.R
import viewmodel.HomeViewModel
import java.lang.ref.WeakReference
import java.util.ArrayList

/**
 * Acts as the listener for the home fragment's pager, for view clicks and for gift results, and
 * supplies the navigation mode, night mode and private password through the interfaces it
 * implements.
 */
class GalleryHomeActivity : FullScreenActivity(), GalleryHomeFragment.GalleryListener, View.OnClickListener, GiftCallback, NavigationModeProvider, ActivityCallback {

    companion object {
        /**
         * Serves both as the initial page position and as the fallback when the bundle is read, so
         * an unset position behaves exactly like page 0.
         */
        private const val UNSET_VALUE = 0
    }

    private lateinit var toolbar: Toolbar
    private lateinit var collapsingToolbar: CollapsingToolbarLayout
    private lateinit var appBarLayout: AppBarLayout
    private lateinit var tabLayout: TabLayout
    private lateinit var btnSearch: AppCompatImageView

    private lateinit var btnSetting: AppCompatImageView
    private lateinit var selectLayout: RelativeLayout
    private lateinit var selectAllBtn: AppCompatImageView
    private lateinit var bigSelectTitle: AppCompatTextView
    /**
     * Nullable, and destroyed with a safe call in onDestroy after its container is emptied.
     */
    private var bannerAd: AdView? = null
    /**
     * Set to true when tapping search showed an interstitial instead of opening search; onResume
     * then opens the search page and clears the flag.
     */
    private var adPending = false
    /**
     * Guards the one-time ExportRunnable post, because onPagerReady may be called more than once.
     */
    private var tabsInitialized = false
    private lateinit var bannerAdLayout: FrameLayout
    private lateinit var galleryHomeFragment: GalleryHomeFragment
    private lateinit var giftBadgeView: GiftBadgeActionView

    val viewModel by viewModels<HomeViewModel>()

    val tabTitles = listOf(
        R.string.meme_photo,
        R.string.albums,
        R.string.memory
    )
    val tabItems = ArrayList<TabLayout.Tab>()

    /**
     * Written by onPageChanged and read by the app bar state listener. Until the first page change
     * it stays 0, so the first-page rules for the search button apply.
     */
    private var viewPagerPosition = UNSET_VALUE
    /*App Bar 滑动状态*/
    private var appBarState = AppBarStateChangeListener.State.EXPANDED

    /**
     * Changed only by SelectModeEvent; it switches onClick between the normal buttons and the
     * selection header buttons.
     */
    private var selectMode = false

    /**
     * The entries are added before setupGift runs. An IllegalStateException from setup is printed
     * and swallowed, so the badge still refreshes on supporting devices. The method returns true
     * in every case.
     */
    override fun onFilesAdded(videos: ArrayList<GiftEntry>?): Boolean {
        GiftUtils.addFiles(videos)
        try {
            GiftUtils.setupGift(this)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        if (DeviceChecker.isGiftSupported()) {
            giftBadgeView.refreshBadge()
        }
        return true
    }

    /**
     * The fragment is committed with commit(), which runs asynchronously, so its viewPager cannot
     * be used here; tab binding waits for onPagerReady.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery_home)
        StatusBarHelper.applyTheme(this, galleryReady)
        toolbar = findViewById(R.id.anim_toolbar)!!
        collapsingToolbar = findViewById(R.id.collapsing_toolbar)!!
        tabLayout = findViewById(R.id.tab_layout)!!
        btnSearch = findViewById(R.id.btn_search)!!

        btnSetting = findViewById(R.id.btn_setting)!!

        // A true galleryReady picks the dark drawable or color variant; the same test repeats for
        // every themed resource below.
        if (galleryReady) {
            btnSearch.setImageResource(R.drawable.ic_search2_dark)
            btnSetting.setImageResource(R.mipmap.dark_home_ic_setting)
        } else {
            btnSearch.setImageResource(R.drawable.ic_search2)
            btnSetting.setImageResource(R.mipmap.home_ic_setting)
        }

        btnSetting.setOnClickListener(this)
        appBarLayout = findViewById(R.id.app_bar)!!
        val defaultBg = ColorUtils.getColor(
            this,
            if (galleryReady) R.color.dark_activity_home_toolbar else R.color.activity_home_toolbar
        )
        collapsingToolbar.setContentScrimColor(defaultBg)
        appBarLayout.setBackgroundColor(defaultBg)
        toolbar.title = ""
        setSupportActionBar(toolbar)
        val homeFragment = GalleryHomeFragment().also { homeFragment ->
            supportFragmentManager.beginTransaction().apply {
                replace(R.id.container, homeFragment)
                commit()
            }
        }
        galleryHomeFragment = homeFragment

        // Every tab must carry a TabItem as its custom view, because the cast fails otherwise. A
        // selected tab turns title_blue and an unselected tab goes back to the theme's default tab
        // color.
        val tabSelectedListener = object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.let {
                    val tabItem = it.customView as TabItem
                    tabItem.setTextColor(
                        ColorUtils.getColor(
                            this@GalleryHomeActivity,
                            if (galleryReady) R.color.dark_activity_home_tab_default else R.color.activity_home_tab_default
                        )
                    )
                }

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    val tabItem = it.customView as TabItem
                    tabItem.setTextColor(
                        ColorUtils.getColor(
                            this@GalleryHomeActivity,
                            R.color.title_blue
                        )
                    )
                }
            }
        }
        tabLayout.addOnTabSelectedListener(tabSelectedListener)

        //验证当前滑动状态
        appBarLayout.addOnOffsetChangedListener(AppBarStateListener())
        appBarLayout.addOnOffsetChangedListener(AppBarScrollListener())
        // All offset listeners get each offset change of the same app bar, in the order they were
        // added.
        appBarLayout.addOnOffsetChangedListener(
            TabMarginListener(
                DimenUtils.dp(this, 22),
                DimenUtils.dp(this, 96)
            )
        )

        // These bounds are passed raw rather than through dp, and TitleTextSizeListener hands its
        // value to TextView.textSize, which is read in sp.
        appBarLayout.addOnOffsetChangedListener(
            TitleTextSizeListener(
                26,
                19
            )
        )
        // The padding bounds are converted to pixels first, e.g. 40dp at density 2.0 becomes 80px.
        appBarLayout.addOnOffsetChangedListener(
            TitlePaddingListener(
                DimenUtils.dp(this, 40),
                DimenUtils.dp(this, 56)
            )
        )

        GiftUtils.loadConfig(this, "/PhotoAppList.xml")
        // The activity is passed both as the context and as the GiftCallback, whose onFilesAdded
        // is implemented above.
        GiftUtils.attach(this, this)
        giftBadgeView = findViewById(R.id.ml_menu_gift)!!
        val actionViewColor = ColorUtils.getColor(
            this,
            if (galleryReady) R.color.dark_gift_badge_action_view else R.color.gift_badge_action_view
        )
        giftBadgeView.setGiftColor(actionViewColor)
        // The params object is changed in place without requestLayout; this works because the
        // first layout pass has not happened yet. With gift support, a -4dp right margin pulls the
        // search button toward the badge, and otherwise a 29dp margin moves it in from the end.
        var params = btnSearch.layoutParams as ViewGroup.MarginLayoutParams
        if (DeviceChecker.isGiftSupported()) {
            giftBadgeView.visibility = View.VISIBLE
            params.rightMargin = -DimenUtils.dp(this, 4)
        } else {
            params.rightMargin = DimenUtils.dp(this, 29)
        }
        bannerAdLayout = findViewById(R.id.main_bannerAd)!!
        // The application context is passed for the ad, and the returned view is destroyed in
        // onDestroy.
        bannerAd = AdsHelper.getInstance().createBannerAd(this.applicationContext, bannerAdLayout)
        selectLayout = findViewById(R.id.select_layout)!!

        bigSelectTitle = findViewById(R.id.select_big_title)!!
        bigSelectTitle.setTextColor(
            ColorUtils.getColor(
                this,
                if (galleryReady) R.color.dark_select_title_color else R.color.select_title_color
            )
        )

        selectAllBtn = findViewById(R.id.select_all)!!

        btnSearch.setOnClickListener(this)

        // Search starts hidden and becomes visible only through onPageChanged or the app bar
        // collapsing.
        hideSearchButton()

        val cancelIcon = findViewById<AppCompatImageView>(R.id.select_cancel)!!
        cancelIcon.setImageResource(
            if (galleryReady) R.drawable.common_ic_cancel_dark else R.drawable.common_ic_cancel
        )
        selectAllBtn.setImageResource(
            if (galleryReady) R.drawable.gallery3_select_all_dark else R.drawable.gallery3_select_all
        )

    }

    /**
     * Each tab view gets wrap-content params at start|center_vertical with a 23dp right margin,
     * converted to pixels (23dp at density 3.0 gives 69px). The mediator is attached again on
     * every call, but ExportRunnable is posted only after the first, with a 3000 ms delay.
     */
    override fun onPagerReady() {
        val params = LinearLayout.LayoutParams(
            WRAP_CONTENT,
            WRAP_CONTENT
        )
        params.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        val rightMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            23f,
            resources.displayMetrics
        ).toInt()
        params.rightMargin = rightMargin
        TabLayoutMediator(
            tabLayout, galleryHomeFragment.viewPager, EditorCallback(this, params)
        ).attach()
        if (!tabsInitialized) {
            tabsInitialized = true
            tabLayout.postDelayed(
                ExportRunnable(this),
                3000
            )
        }
    }

    /**
     * Reads the key written by onSaveInstanceState. If the page was never changed, the saved value
     * is UNSET_VALUE, which selects page 0.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        if (savedInstanceState.containsKey("key_viewpager_position")) {
            val position = savedInstanceState.getInt("key_viewpager_position", UNSET_VALUE)
            galleryHomeFragment.viewPager.currentItem = position
        }
    }

    /**
     * The banner is taken out of its container before it is destroyed, and the gift state is
     * released first.
     */
    override fun onDestroy() {
        super.onDestroy()
        GiftUtils.release()
        bannerAdLayout.removeAllViews()
        bannerAd?.destroy()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Pairs with the search click: if an interstitial was shown, the search page opens on the next
     * resume. The flag is then cleared so later resumes do not open it again.
     */
    override fun onResume() {
        super.onResume()

        // 在返回首页的时候，判断是否出现插页广告
        if (adPending) {
            showSearchPage()
            adPending = false
        }
        GiftUtils.tag
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("key_viewpager_position", viewPagerPosition)
    }

    /**
     * On page 0, search shows only while the bar is collapsed; pages 1 and 2 always show it, and
     * any other position leaves it as it was. Example: on page 0 with the bar expanded the button
     * is hidden, and swiping to page 1 makes it visible.
     */
    override fun onPageChanged(position: Int) {
        viewPagerPosition = position
        when (position) {
            0 -> {
                if (appBarState == AppBarStateChangeListener.State.COLLAPSED) {
                    showSearchButton()
                } else {
                    hideSearchButton()
                }
            }
            1 -> showSearchButton()
            2 -> showSearchButton()
        }
    }

    /**
     * Outside select mode only the search and settings ids are handled; in select mode only cancel
     * and select_all are. The photos fragment is checked first, and the album fragment is used
     * only when photos is not selecting.
     */
    override fun onClick(v: View?) {
        if (!selectMode) {
            when (v?.id) {
                R.id.btn_search -> {
                    // A true result means an interstitial was shown, so opening search is put off
                    // until onResume.
                    adPending = AdsHelper.getInstance().showInterstitialAd(this, null)
                    if (!adPending) {
                        showSearchPage()
                    }
                }
                R.id.btn_setting -> FragmentUtils.addFragment(
                    this,
                    SettingsFragment(),
                    R.id.child_fragment_container,
                    SettingsFragment::class.simpleName
                )
            }
        } else {
            when (v?.id) {
                R.id.select_cancel -> {
                    if (galleryHomeFragment.photosFragment.isSelectModeActive()) {
                        galleryHomeFragment.photosFragment.exitSelectMode()
                    } else if (galleryHomeFragment.albumFragment.isSelectionMode()) {
                        galleryHomeFragment.albumFragment.exitSelectionMode()
                    }
                }
                // Selecting all leaves the title count to onSelectSizeChangeEvent. Clearing resets
                // it to 0 at once, and the button state is flipped by hand in both branches.
                R.id.select_all -> {
                    if (!selectAllBtn.isSelected) {
                        if (galleryHomeFragment.photosFragment.isSelectModeActive()) {
                            galleryHomeFragment.photosFragment.selectAll()
                        } else if (galleryHomeFragment.albumFragment.isSelectionMode()) {
                            galleryHomeFragment.albumFragment.selectAll()
                        }
                        selectAllBtn.isSelected = true
                    } else {
                        if (galleryHomeFragment.photosFragment.isSelectModeActive()) {
                            galleryHomeFragment.photosFragment.clearSelection()
                        } else if (galleryHomeFragment.albumFragment.isSelectionMode()) {
                            galleryHomeFragment.albumFragment.deselectAll()
                        }
                        selectAllBtn.isSelected = false
                        updateSelectTitle(0)
                    }
                }
            }
        }
    }

    /**
     * The search fragment goes into the child container, tagged with its class name; the same
     * helper opens settings.
     */
    fun showSearchPage() {
        val fragment =
            SearchFragment.newInstance(null)
        FragmentUtils.addFragment(
            this,
            fragment,
            R.id.child_fragment_container,
            SearchFragment::class.simpleName
        )
    }

    fun hideSearchButton() {
        btnSearch.visibility = View.GONE
    }

    fun showSearchButton() {
        btnSearch.visibility = View.VISIBLE
    }

    /**
     * The count is formatted into the selected-count string, e.g. 5 is passed as the text "5".
     */
    fun updateSelectTitle(count: Int) {
        val title = getString(R.string.other_project_music_eq_selected_s, count.toString() + "")
        bigSelectTitle.text = title
    }

    override fun getPrivatePassword(): String? {
        return PrefsManager.getInstance(this).privatePassword
    }

    /**
     * A null keyword is ignored, so passing null never clears a stored password.
     */
    override fun setPrivatePassword(keyword: String?) {
        keyword?.let { PrefsManager.getInstance(this).setPrivatePassword(keyword) }
    }

    /**
     * Only a RESULT_OK intent carrying a MediaItem is forwarded, together with the source fragment
     * name, which may be null. The class loader is set first so the parcelable extra can be
     * unmarshalled, and super runs in every case.
     */
    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        data?.let {
            if (resultCode == Activity.RESULT_OK) {
                it.setExtrasClassLoader(MediaItem::class.java.classLoader)
                val mediaItem = it.getParcelableExtra<MediaItem>("key-result-shared")
                val from = it.getStringExtra("args-from-fragment")
                mediaItem?.let {
                    EventBus.getDefault().post(ActivityReenterEvent(it, from))
                }
            }
        }
        super.onActivityReenter(resultCode, data)
    }

    /**
     * Every result is posted as-is on the bus, with no filtering by request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        EventBus.getDefault().post(HomeActivityResultEvent(requestCode, resultCode, data))
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAppbarExpand(event: HomeAppbarExpandEvent) {
        // The event says which state is wanted; a bare event asks for expanded.
        appBarLayout.setExpanded(event.expanded)
    }

    /**
     * Fragments on the back stack, such as search or settings, are popped first. Next, back leaves
     * whichever select mode is active. Only when neither applies does GiftUtils.handleBack get the
     * press, and super is not called on that path.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            super.onBackPressed()
        } else {
            val backPressedHandled = when {
                galleryHomeFragment.photosFragment.isSelectModeActive() -> {
                    galleryHomeFragment.photosFragment.exitSelectMode()
                    true
                }

                galleryHomeFragment.albumFragment.isSelectionMode() -> {
                    galleryHomeFragment.albumFragment.exitSelectionMode()
                    true
                }

                else -> false
            }
            if (!backPressedHandled) {
                GiftUtils.handleBack(this)
            }
        }


    }


    /**
     * Entering select mode hides the tabs and shows the header with a count of 0. The toolbar is
     * set to alpha 0, so it stays in the layout but cannot be seen. Leaving restores the tabs and
     * toolbar and also resets the select-all state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectModeChangeEvent(event: SelectModeEvent) {
        selectMode = event.inSelectMode
        if (selectMode) {
            tabLayout.visibility = View.GONE
            selectLayout.visibility = View.VISIBLE
            bigSelectTitle.visibility = View.VISIBLE
            updateSelectTitle(0)
            toolbar.alpha = 0.0f
        } else {
            tabLayout.visibility = View.VISIBLE
            selectLayout.visibility = View.GONE
            bigSelectTitle.visibility = View.GONE
            toolbar.alpha = 1.0f
            updateSelectTitle(0)
            selectAllBtn.isSelected = false
        }
    }

    /**
     * Size events outside select mode are ignored. Select-all is marked exactly when the counts
     * are equal: 12 of 12 marks it, 11 of 12 clears it, and 0 of 0 also marks it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectSizeChangeEvent(event: SelectSizeChangeEvent) {
        if (selectMode) {
            updateSelectTitle(event.size)
            selectAllBtn.isSelected = event.size == event.totalSize
        }
    }

    /**
     * Registration here and unregistration in onStop limit the subscribers to the started period,
     * so events posted while stopped do not reach them.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
        GiftUtils.startSession(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    //Appbar状态
    /*判断性Appbar是滑动到展开或关闭状态*/
    inner class AppBarStateListener : AppBarStateChangeListener() {

        /**
         * Any state other than EXPANDED or COLLAPSED, including null, is stored as IDLE without
         * changing the button. The button is only touched while on page 0, matching onPageChanged.
         */
        override fun onStateChanged(appBarLayout: AppBarLayout?, state: AppBarStateChangeListener.State?) {
            when (state) {
                AppBarStateChangeListener.State.EXPANDED -> {
                    appBarState = AppBarStateChangeListener.State.EXPANDED
                    if (viewPagerPosition == 0) {
                        hideSearchButton()
                    }
                }
                AppBarStateChangeListener.State.COLLAPSED -> {
                    appBarState = AppBarStateChangeListener.State.COLLAPSED
                    if (viewPagerPosition == 0) {
                        showSearchButton()
                    }
                }
                else -> {
                    appBarState = AppBarStateChangeListener.State.IDLE
                }
            }
        }
    }

    inner class AppBarScrollListener : AppBarScrollChangeListener()

    //文字大小的大小
    inner class TitleTextSizeListener(startSize: Int, endSize: Int) : AppBarValueListener(startSize, endSize) {
        /**
         * The value is set in sp on the selection title and applied to every tab in tabItems.
         */
        override fun onValueChanged(value: Float) {
            bigSelectTitle.textSize = value
            tabItems.forEach {
                (it.customView as TabItem).setTextSize(value)
            }
        }
    }

    /*Title 的 padding*/
    inner class TitlePaddingListener(startPadding: Int, endPadding: Int) :
        AppBarValueListener(startPadding, endPadding) {
        /**
         * The value is truncated to whole pixels, and only the left padding is set, so top, right
         * and bottom are forced to 0.
         */
        override fun onValueChanged(value: Float) {
            bigSelectTitle.setPadding(value.toInt(), 0, 0, 0)
        }
    }

    /*tab 的 marginEnd*/
    inner class TabMarginListener(startMargin: Int, endMargin: Int) :
        AppBarValueListener(startMargin, endMargin) {
        override fun onValueChanged(value: Float) {
            // The params are reassigned so the view requests a new layout. Editing the margin
            // alone does not relayout. Values range from dp(22) to dp(96) in pixels. The app bar
            // reports its offset on every layout, so an unchanged margin asks for none.
            val layoutParams = tabLayout.layoutParams as FrameLayout.LayoutParams
            if (layoutParams.marginEnd == value.toInt()) return
            layoutParams.marginEnd = value.toInt()
            tabLayout.layoutParams = layoutParams
        }
    }

    /**
     * Creates the shared NightModeChecker on first use and wires it to the prefs for its listener
     * and theme mode. Later calls only point its context at this activity, and a WeakReference
     * keeps the checker from holding the activity alive. Both branches leave the instance set, so
     * the final non-null assertion holds.
     */
    override fun isNightMode(): Boolean {
        val current = NightModeChecker.instance
        if (current == null) {
            val checker = NightModeChecker()
            val prefs = PrefsManager.getInstance(this)
            checker.listener = prefs
            checker.mode = prefs.theme
            checker.contextRef = WeakReference(this)
            NightModeChecker.instance = checker
        } else {
            current.contextRef = WeakReference(this)
        }
        return NightModeChecker.instance!!.isNightMode
    }

    /**
     * Delegates to NavigationHelper with this activity as the context.
     */
    override fun getNavigationMode(): Int {
        return NavigationHelper.getMode(this)
    }
}
