/*
 * Shows the results of a text search: a list of matches, a count label, a "more" button and an
 * embedded media grid child. The search text arrives through setSearchText or the saved state.
 * loadSearchResults launches HomeViewModel coroutines, and their output reaches the screen through
 * folderLists, handled by ResultObserver, and folder, handled by a TaggedObserver. Tapping a
 * result, or the more button once selectedItem is set, stores the item in folderAlt and swaps
 * SearchTimeFragment into the activity's child container. While its view exists, the fragment
 * stays registered on EventBus and reloads on each MemoryUpdatedEvent.
 */
package app.search.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.detail.ContextRefs
import app.display.NightModeChecker
import app.events.MemoryUpdatedEvent
import app.gallery.dialog.TaggedObserver
import viewmodel.HomeViewModel
import app.gallery.viewmodel.searchResultAllItemCoroutine
import app.gallery.viewmodel.searchTextCoroutine
import app.media.model.SearchResultItem
import app.prefs.PrefsManager
import kotlinx.coroutines.launch
import app.listener.ItemClickListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import util.FragmentUtils
import java.lang.ref.WeakReference
import videoeditor.trimmer.videoeffects.glitch.R

class SearchResultFragment : Fragment(), View.OnClickListener {

    /**
     * The view model is scoped to the activity, so its LiveData and search state are shared with
     * the activity's other fragments.
     */
    private val viewModel: HomeViewModel by activityViewModels()
    lateinit var hasResultLayout: ViewGroup
    lateinit var noPhotosLayout: RelativeLayout
    lateinit var resultCountView: AppCompatTextView
    /**
     * This is the very list handed to SearchResultAdapter, and ResultObserver refills it in place;
     * assigning a new list here would leave the adapter showing the old one.
     */
    val results = mutableListOf<SearchResultItem>()
    /**
     * While this is empty, loadSearchResults does nothing.
     */
    private var searchText: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_search_result_layout, container, false)
        view.setOnClickListener(ResetClickListener.INSTANCE)
        val context = view.context
        // Create the night mode checker singleton, or refresh the context it holds
        if (NightModeChecker.instance == null) {
            val d = NightModeChecker()
            val pm = PrefsManager.getInstance(context)
            d.listener = pm
            d.mode = pm!!.theme
            d.contextRef = WeakReference(context)
            NightModeChecker.instance = d
        } else {
            val checker = NightModeChecker.instance!!
            checker.contextRef = ContextRefs.newWeakReference(checker, context)
        }
        // Every colour, background and image chosen below depends on this single night-mode read.
        val isNight = NightModeChecker.instance!!.isNightMode
        view.setBackgroundResource(if (isNight) R.color.dark_fragment_search_bg else R.color.fragment_search_bg)
        view.findViewById<View>(R.id.btn_more)!!.setOnClickListener(this)
        noPhotosLayout = view.findViewById(R.id.cgallery_no_photos_layout)!!
        hasResultLayout = view.findViewById(R.id.search_has_result_layout)!!
        val noPhotosImage = view.findViewById<AppCompatImageView>(R.id.cgallery_no_photos_image)!!
        noPhotosImage.setImageResource(if (isNight) R.mipmap.none_image_dark else R.mipmap.none_image)
        resultCountView = view.findViewById(R.id.tv_result_count)!!
        val titleColor = ContextCompat.getColor(view.context, if (isNight) R.color.dark_search_text_title else R.color.search_text_title)
        resultCountView.setTextColor(titleColor)
        val moreButton = view.findViewById<TextView>(R.id.btn_more)!!
        moreButton.setOnClickListener(this)
        val drawable = ContextCompat.getDrawable(
            view.context,
            if (isNight) R.drawable.search_ic_return_dark else R.drawable.search_ic_return
        )
        // Compound drawables are drawn only with explicit bounds, so the arrow is sized to its own
        // minimum width and height.
        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        moreButton.setCompoundDrawables(null, null, drawable, null)
        moreButton.setTextColor(
            ContextCompat.getColor(
                moreButton.context,
                if (isNight) R.color.dark_cgallery_album_adapter_count_color else R.color.cgallery_album_adapter_count_color
            )
        )
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This matches the register call in onViewCreated, so events stop arriving once the view
        // is gone.
        EventBus.getDefault().unregister(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only the search text is saved, and onViewCreated reads it back under the same key.
        outState.putString("key-search-text", searchText)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Restoring the text first lets the loadSearchResults call further down use it;
        // setSearchText itself loads only while the fragment is visible.
        if (savedInstanceState != null) {
            val text = savedInstanceState.getString("key-search-text", "")
            setSearchText(text)
        }
        EventBus.getDefault().register(this)
        val recyclerView = view.findViewById<RecyclerView>(R.id.rv_search_result)!!
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.setHasFixedSize(true)
        val adapter = SearchResultAdapter(results, object : ItemClickListener {
            override fun onItemClick(view: View, i: Int) {
                // The range check ignores positions outside the current list, such as a stale
                // index after the list has shrunk.
                if (i in 0..<results.size) {
                    val item = results[i]
                    viewModel.folderAlt.value = item
                    showChildFragment()
                }
            }
        })
        recyclerView.adapter = adapter
        viewModel.folderLists.observe(viewLifecycleOwner, ResultObserver(this, adapter))
        viewModel.folder.observe(viewLifecycleOwner, TaggedObserver(this))
        loadSearchResults()
        // The grid child is added only on first creation, because after recreation the child
        // fragment manager restores it and adding it again would create a duplicate.
        if (savedInstanceState == null) {
            val fragmentManager = childFragmentManager
            val transaction = fragmentManager.beginTransaction()
            val arguments = this.arguments
            val fragment = SearchMediaGridFragment()
            fragment.arguments = arguments
            transaction.add(R.id.item_search_result_container, fragment, null)
            transaction.commit()
        }
    }

    override fun onClick(view: View?) {
        val id = view?.id

        if (id != null && id == R.id.btn_more) {
            // Nothing happens until selectedItem has been set.
            selectedItem?.let {
                viewModel.folderAlt.value = it
                showChildFragment()
            }
        }
    }

    var selectedItem:SearchResultItem?=null


    /**
     * MAIN thread mode runs the reload on the UI thread, whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdatedEvent(event: MemoryUpdatedEvent) {
        loadSearchResults()
    }

    private fun loadSearchResults() {
        // The text search runs only when the repository reports no media, while the all-items
        // search runs for any non-empty text; both are launched in the view model's scope, so they
        // can outlive this view.
        if (!TextUtils.isEmpty(searchText)) {
            val searchModel = viewModel
            if (!searchModel.repository.hasMedia()) {
                searchModel.viewModelScope.launch { searchModel.searchTextCoroutine(searchText) }
            }
            val allItemsModel = viewModel
            allItemsModel.viewModelScope.launch { allItemsModel.searchResultAllItemCoroutine(searchText) }
        }
    }

    fun setSearchText(value: String) {
        searchText = value
        // When the fragment is not visible, only the text is stored, and a later load picks it up.
        if (isVisible) {
            loadSearchResults()
        }
    }

    private fun showChildFragment() {
        val activity = activity
        if (activity != null) {
            // Navigation happens only inside an AppCompatActivity; the new SearchTimeFragment
            // receives this fragment's arguments and replaces the contents of
            // child_fragment_container.
            if (activity is AppCompatActivity) {
                val appCompatActivity = activity as AppCompatActivity
                val arguments = this.arguments
                val fragment = SearchTimeFragment()
                fragment.arguments = arguments
                FragmentUtils.replace(appCompatActivity, fragment, R.id.child_fragment_container, SearchTimeFragment::class.simpleName, false)
            }
        }
    }

    companion object {
        const val DEFAULT_RESULT_INDEX = 0
    }
}
