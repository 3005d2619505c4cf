/*
 * Shows the media of one album in a list fragment, taking the AlbumItem from the arguments that
 * newInstance stores under the "album" key. onCreate must run before anything reads albumItem.
 * refreshData picks a loading path from the album type. observeData hands the shared albumChildren
 * LiveData to a TaggedObserver bound to this fragment. stateSaved is raised in onSaveInstanceState
 * and lowered in onResume, so onDestroy clears albumChildren only when the fragment is not being
 * recreated.
 */
package album.ui

import android.os.Bundle
import android.view.View
import androidx.lifecycle.viewModelScope
import app.gallery.dialog.MediaListFragment
import app.gallery.dialog.TaggedObserver
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import app.gallery.viewmodel.favoriteDataCoroutine
import kotlinx.coroutines.launch
import kotlin.properties.Delegates

class AlbumFragment : MediaListFragment<MediaItem>() {
    /**
     * Assigned only in onCreate; any read before that throws IllegalStateException, because
     * Delegates.notNull has no default value.
     */
    private var mAlbumItem: AlbumItem by Delegates.notNull()
    var stateSaved: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            mAlbumItem = getParcelable<AlbumItem>("album")!!
        }
    }

    override fun onDestroy() {
        // Keep the album children unless the state is saved for recreation
        if (!stateSaved) {
            actionViewModel.albumChildren.value = null
        }
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Set after saving so that onDestroy leaves the album children in place while the fragment is
        // being recreated.
        stateSaved = true
    }

    override fun onResume() {
        super.onResume()
        stateSaved = false
    }

    override fun shouldShowNavIcon(): Boolean {
        return albumItem.albumType == 3 || albumItem.albumType == 1
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let { activity ->
            albumItem.getDisplayName(activity)?.let { title ->
                setTitle(title)
            }
        }
    }

    /**
     * Type 4 loads the recycler bin list. Type 3 loads favourites only while the repository
     * reports no media, so a repeat refresh skips that reload. Every other type loads the children
     * of this album.
     */
    override fun refreshData() {
        when (albumItem.albumType) {
            4 -> {
                actionViewModel.getRecyclerBinList(0)
            }
            3 -> {
                with(actionViewModel) {
                    if (!repository.hasMedia()) {
                        viewModelScope.launch {
                            // 0: favourite photos and videos alike
                            favoriteDataCoroutine(0)
                        }
                    }
                }
            }
            else -> {
                actionViewModel.getAlbumChildrenList(albumItem)
            }
        }
    }

    val albumItem: AlbumItem get() = mAlbumItem

    override fun observeData() {
        actionViewModel.albumChildren.observe(viewLifecycleOwner, TaggedObserver(this))
    }

    companion object {
        fun newInstance(
            bundle: Bundle? = null,
            albumItem: AlbumItem?, isSimpleMode: Boolean
        ): AlbumFragment {
            val fragment = AlbumFragment()
            // A bundle passed in by the caller becomes the arguments itself, so the album and
            // simple-mode entries are added to it and replace any values it already has under
            // those keys.
            val args = bundle ?: Bundle()
            fragment.arguments = args
            fragment.arguments?.apply {
                putParcelable("album", albumItem)
                putBoolean("key-is-simple-mode", isSimpleMode)
            }
            return fragment
        }
    }
}
