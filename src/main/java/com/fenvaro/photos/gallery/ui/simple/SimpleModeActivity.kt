/*
 * Hosts a simplified gallery screen that shows either a photos page or an albums page in one
 * container, using a toolbar and a selection bar themed light or dark. onCreate sets up views, the
 * shared NightModeChecker and the menu, then restores the last page from preferences through
 * switchUi. switchUi swaps the fragment, saves the index and refreshes which toolbar actions are
 * visible. EventBus events from the fragments show or hide the selection bar and update its count,
 * so registration must last from onCreate to onDestroy.
 */
package com.fenvaro.photos.gallery.ui.simple

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import app.detail.MenuItemClickListener
import app.display.NightModeChecker
import app.events.ActivityReenterEvent
import app.events.SelectModeEvent
import app.events.SelectSizeChangeEvent
import app.fullscreen.FullScreenActivity
import app.gallery.dialog.ActivityClickListener
import viewmodel.HomeViewModel
import app.photos.PhotosBottomFragment
import app.prefs.PrefsManager
import app.display.setupStatusBar
import album.ui.AlbumFragment2
import com.fenvaro.photos.gallery.common.widget.SelectedBar
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.google.android.material.appbar.MaterialToolbar
import gallery.simplemode.SimpleModeSelectionListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.lang.ref.WeakReference
import videoeditor.trimmer.videoeffects.glitch.R

class SimpleModeActivity : FullScreenActivity() {
    private val viewModel: HomeViewModel by viewModels()
    lateinit var toolbar: MaterialToolbar
    lateinit var selectBar: SelectedBar
    var photosFragment: PhotosBottomFragment? = null
    var albumsFragment: AlbumFragment2? = null

    /**
     * Holds the visible page; 0 is PHOTOS_PAGE, and switchUi treats any other value as the albums
     * page, while onBackPressed checks albums selection only for exactly 1.
     */
    var currentUi = 0

    companion object {
        const val PHOTOS_PAGE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_mode)
        setupStatusBar(this, galleryReady)
        toolbar = findViewById(R.id.toolbar)!!
        toolbar.setBackgroundResource(if (galleryReady) R.color.dark_cgallery_white else R.color.cgallery_white)
        selectBar = findViewById(R.id.select_bar)!!
        selectBar.setBackgroundResource(if (galleryReady) R.color.dark_cgallery_white else R.color.cgallery_white)
        toolbar.setNavigationOnClickListener(ActivityClickListener(this))
        toolbar.setNavigationIcon(if (galleryReady) R.drawable.common_btn_back_black_dark else R.drawable.common_btn_back_black)
        // Create the shared night-mode checker on first use, otherwise rebind it to this activity
        val nightModeChecker = NightModeChecker.instance
        if (nightModeChecker == null) {
            val checker = NightModeChecker()
            val prefs = PrefsManager.getInstance(this)
            checker.listener = prefs
            checker.mode = prefs.theme
            // A WeakReference lets the process-wide checker point at this activity without keeping
            // it alive after it is destroyed.
            checker.contextRef = WeakReference(this)
            NightModeChecker.instance = checker
        } else {
            nightModeChecker.contextRef = WeakReference(this)
        }
        // Safe to force-unwrap here because both branches above leave NightModeChecker.instance
        // set.
        val isNightMode = NightModeChecker.instance!!.isNightMode
        toolbar.setTitleTextColor(
            ContextCompat.getColor(
                this, if (isNightMode) R.color.dark_search_text_title
                else R.color.search_text_title
            )
        )
        toolbar.setTitleTextAppearance(this, R.style.CGalleryTheme_Toolbar_BigTitleText)
        toolbar.inflateMenu(R.menu.cgallery_menu_main_toolbar_simple)
        toolbar.setOnMenuItemClickListener(MenuItemClickListener(this))
        selectBar.selectCallback = SimpleModeSelectionListener(this)
        // Restores the page saved by switchUi, falling back to the photos page on first launch.
        currentUi = PrefsManager.getInstance(applicationContext).defaultPrefs
            .getInt("key_prefs_simple_current_ui",PHOTOS_PAGE)
        if (savedInstanceState != null) {
            photosFragment = null
            albumsFragment = null
        }
        // Must come after inflateMenu, since updateMenuItems looks up menu items and would fail on
        // a null item if the menu were still empty.
        switchUi(currentUi)
        // Registered only after toolbar and selectBar exist, because the subscriber methods use
        // both.
        EventBus.getDefault().register(this)
    }

    /**
     * Reuses the cached fragment for the page when one exists, replaces the container's content
     * with it, saves the index and updates the menu; for example, index 1 titles the toolbar as
     * albums, hides the album action and shows the timeline action.
     */
    fun switchUi(index: Int) {
        currentUi = index
        if (index == PHOTOS_PAGE) {
            toolbar.title = getString(R.string.meme_photo)
            if (photosFragment == null) {
                val bundle = Bundle()
                bundle.putBoolean("key-is-simple-mode", true)
                photosFragment = PhotosBottomFragment()
                photosFragment!!.arguments = bundle
            }
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, photosFragment!!, null).commit()

        } else {
            if (albumsFragment == null) {
                val bundle = Bundle()
                bundle.putBoolean("key-is-simple-mode", true)
                albumsFragment = AlbumFragment2.newInstance(bundle)
            }
            toolbar.title = getString(R.string.albums)
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, albumsFragment!!, null).commit()
        }
        // apply writes asynchronously, so the saved page is not on disk the moment this returns.
        PrefsManager.getInstance(applicationContext).defaultPrefs.edit()
            .putInt("key_prefs_simple_current_ui", currentUi)
            .apply()
        updateMenuItems()
    }

    /**
     * The toolbar offers only the action that leads to the page not shown.
     */
    private fun updateMenuItems() {
        if (currentUi == PHOTOS_PAGE) {
            toolbar.menu.findItem(R.id.cgallery_action_album).isVisible = true
            toolbar.menu.findItem(R.id.cgallery_action_timeline).isVisible = false
        } else {
            toolbar.menu.findItem(R.id.cgallery_action_album).isVisible = false
            toolbar.menu.findItem(R.id.cgallery_action_timeline).isVisible = true
        }
    }

    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK && data != null) {
            // Sets the class loader so the MediaItem parcelable in the extras can be unmarshalled.
            data.setExtrasClassLoader(MediaItem::class.java.classLoader)
            val shared = data.getParcelableExtra<MediaItem?>("key-result-shared")
            val from = data.getStringExtra("args-from-fragment")
            // Posts only when a shared item came back, passing along which fragment started the
            // transition.
            if (shared != null) {
                EventBus.getDefault().post(ActivityReenterEvent(shared, from))
            }
        }
        super.onActivityReenter(resultCode, data)
    }

    /**
     * Back first leaves selection mode on the visible page; only when neither page is selecting
     * does the activity handle back normally.
     */
    override fun onBackPressed() {
        if (currentUi == PHOTOS_PAGE && photosFragment != null &&
            photosFragment!!.isSelectModeActive()
        ) {
            photosFragment!!.exitSelectMode()
            return
        }
        if (currentUi == 1 && albumsFragment != null &&
            albumsFragment!!.isSelectionMode()
        ) {
            albumsFragment!!.exitSelectionMode()
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate so the bus stops delivering events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectModeChangeEvent(event: SelectModeEvent) {
        // While selecting, both page-switch actions are hidden; on leaving, updateMenuItems
        // restores the one that fits the current page.
        if (event.inSelectMode) {
            selectBar.visibility = View.VISIBLE
            toolbar.menu.findItem(R.id.cgallery_action_album).isVisible = false
            toolbar.menu.findItem(R.id.cgallery_action_timeline).isVisible = false
        } else {
            selectBar.visibility = View.GONE
            updateMenuItems()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectSizeChangeEvent(event: SelectSizeChangeEvent) {
        selectBar.setSelectCount(event.size)
        // The select-all icon is marked only when every item is selected, e.g. 5 of 5 marks it and
        // 4 of 5 clears it.
        selectBar.selectAllIcon.isSelected = event.size == event.totalSize
    }
}
