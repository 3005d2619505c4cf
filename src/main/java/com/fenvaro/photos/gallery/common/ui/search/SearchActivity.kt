/*
 * Shows a search screen with a banner ad created into its frame layout and a SearchFragment, built
 * from the intent extras, placed in the child container. On destroy the frame is emptied and the
 * ad destroyed, which relies on onCreate having set the lateinit layout.
 */
package com.fenvaro.photos.gallery.common.ui.search

import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.commit
import com.google.android.gms.ads.AdView
import app.fullscreen.FullScreenActivity
import net.fenvaro.android.xmlparser.ads.AdsHelper
import app.search.ui.SearchFragment
import app.display.setupStatusBar
import videoeditor.trimmer.videoeffects.glitch.R

class SearchActivity : FullScreenActivity() {

    private lateinit var bannerAdLayout: FrameLayout
    private var bannerAd: AdView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        setupStatusBar(this, galleryReady)
        // A layout without this id fails here at once with an exception.
        bannerAdLayout = findViewById(R.id.search_bannerAd)!!
        bannerAd = AdsHelper.getInstance().createBannerAd(applicationContext, bannerAdLayout)
        val searchFragment = SearchFragment.newInstance(intent.extras)
        val fragmentManager = supportFragmentManager
        fragmentManager.commit {
            replace(R.id.child_fragment_container, searchFragment, null)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        bannerAdLayout.removeAllViews()
        bannerAd?.destroy()
    }

}
