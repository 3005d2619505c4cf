/*
 * Runs a search screen with a text field in a bar above a child container. The container first
 * holds a TimeLocationFragment. Once a query is submitted, a SearchResultFragment is stacked on
 * top through the child back stack. Submitting from the keyboard either creates the result
 * fragment or passes the new query to the existing one, and showingResult decides which. Lifecycle
 * callbacks keep that flag in step with the result fragment being resumed and destroyed. The clear
 * button pops the result and empties the field, while the back button empties the field and hands
 * the back press to the activity.
 */
package app.search.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.city.TimeLocationDetailFragment
import app.city.TimeLocationFragment
import app.detail.ContextRefs
import app.display.NightModeChecker
import app.fullscreen.FullScreenActivity
import app.prefs.PrefsManager
import java.lang.ref.WeakReference
import videoeditor.trimmer.videoeffects.glitch.R

class SearchFragment : Fragment(), View.OnClickListener {
    /**
     * Handles only action id 3, the keyboard's search action, and returns true so the keyboard
     * treats it as consumed. Any other action returns false and gets the default handling. An
     * empty field is also consumed but does nothing.
     */
    private val editorActionListener: TextView.OnEditorActionListener = object : TextView.OnEditorActionListener {
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == 3) {
                if (v != null) {
                    val s = v.text
                    if (s.length > 0) {
                        this@SearchFragment.hideKeyboard()
                        // The query is trimmed, so "  rome " is stored and sent as "rome". A field
                        // holding only spaces passes the length check and sends an empty query.
                        val query = v.text.toString().trim()
                        this@SearchFragment.searchText = query
                        // With no result showing, a new result fragment gets this fragment's
                        // arguments and the query. It is added over the time-location list with a
                        // back-stack entry, so back or the clear button can pop it.
                        if (!this@SearchFragment.showingResult) {
                            val bundle = this@SearchFragment.arguments
                            val searchResultFragment = SearchResultFragment()
                            searchResultFragment.arguments = bundle
                            searchResultFragment.setSearchText(query)
                            this@SearchFragment.searchResultFragment = searchResultFragment
                            this@SearchFragment.childFragmentManager.beginTransaction()
                                .add(R.id.search_container, searchResultFragment, SearchResultFragment::class.simpleName)
                                .addToBackStack(null)
                                .commit()
                        } else {
                            // If the flag says a result is showing but the reference has already
                            // been dropped, the query is kept in searchText but is not shown
                            // anywhere.
                            val searchResultFragment2 = this@SearchFragment.searchResultFragment ?: return true
                            searchResultFragment2.setSearchText(query)
                        }
                    }
                }
                return true
            } else {
                return false
            }
        }
    }

    private val fragmentCallbacks: FragmentManager.FragmentLifecycleCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        // showingResult tracks whether a SearchResultFragment is present. It is set here and reset
        // in onFragmentDestroyed, which also drops the stored reference.
        override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
            // These callbacks are registered on both the activity's and the child fragment
            // manager, so a TimeLocationDetailFragment resumed in either one closes the keyboard.
            if (f is TimeLocationDetailFragment) {
                hideKeyboard()
            } else if (f is SearchResultFragment) {
                this@SearchFragment.showingResult = true
            }
        }

        override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
            if (f is SearchResultFragment) {
                this@SearchFragment.showingResult = false
                this@SearchFragment.searchResultFragment = null
            }
        }
    }

    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Visibility 0 (visible) or 8 (gone), so the clear button appears only while the field
            // holds at least one character.
            val i = when (s) {
                null -> {
                    8
                }
                else -> {
                    if (s.length > 0) 0 else 8
                }
            }
            this@SearchFragment.clearButton.setVisibility(i)
        }
        override fun afterTextChanged(s: Editable?) {}
    }

    /**
     * Set in onCreateView. Reading it or searchEdit before then throws, because both are lateinit,
     * and the keyboard helpers and onViewCreated depend on them.
     */
    private lateinit var clearButton: ImageButton

    private lateinit var searchEdit: EditText

    /**
     * The current result child, or null when none is attached. onFragmentDestroyed clears it, and
     * onViewCreated finds it again after a restore.
     */
    private var searchResultFragment: app.search.ui.SearchResultFragment? = null

    private var showingResult = false

    /**
     * The last submitted, trimmed query. Both buttons reset it to empty.
     */
    private var searchText: String = ""

    /**
     * Moves focus to the field first, then asks the input method to show the keyboard for it.
     * Without an activity, focus still moves but no keyboard is requested.
     */
    fun showKeyboard() {
        searchEdit.requestFocus()
        val activity = activity
        if (activity != null) {
            (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(searchEdit, 1)
        }
    }

    /**
     * Hides any keyboard tied to the field's window. Without a context, nothing happens.
     */
    fun hideKeyboard() {
        val context = context
        if (context != null) {
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(searchEdit.getWindowToken(), 0)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The same callbacks object goes to two managers. onDetach removes it from both.
        activity?.supportFragmentManager?.registerFragmentLifecycleCallbacks(this@SearchFragment.fragmentCallbacks, false)
        childFragmentManager.registerFragmentLifecycleCallbacks(this@SearchFragment.fragmentCallbacks, false)
    }

    override fun onDetach() {
        super.onDetach()
        activity?.supportFragmentManager?.unregisterFragmentLifecycleCallbacks(this@SearchFragment.fragmentCallbacks)
        this@SearchFragment.childFragmentManager.unregisterFragmentLifecycleCallbacks(this@SearchFragment.fragmentCallbacks)
    }

    /**
     * Only btn_back and btn_clear_search do anything. Any other view, or a null view, returns with
     * no effect.
     */
    override fun onClick(v: View?) {
        val id = v?.getId()
        if (id == null || id != R.id.btn_back) {
            val clickedId = v?.getId()
            if (clickedId != null && clickedId == R.id.btn_clear_search) {
                // The result fragment is popped only when one is showing, so clearing while the
                // time-location list is visible leaves the list in place.
                if (this@SearchFragment.showingResult) {
                    this@SearchFragment.childFragmentManager.popBackStack()
                }
                this@SearchFragment.searchEdit.getText().clear()
                this@SearchFragment.searchText = ""
                showKeyboard()
                return
            }
            return
        }
        // Back closes the keyboard and resets the field and the stored query before passing the
        // back press to the activity.
        this@SearchFragment.hideKeyboard()
        this@SearchFragment.searchEdit.getText().clear()
        this@SearchFragment.searchEdit.clearFocus()
        this@SearchFragment.searchText = ""
        this@SearchFragment.activity?.onBackPressed()
    }

    /**
     * Only the showing flag is saved. The result fragment itself comes back through the child
     * fragment manager, and onViewCreated picks it up again.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("key-search-show-result", this@SearchFragment.showingResult)
    }

    override fun onPause() {
        super.onPause()
        hideKeyboard()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The time-location list is added only on a fresh start. After recreation the child
        // manager already holds its children, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            val bundle = this@SearchFragment.arguments
            val timeLocationFragment = TimeLocationFragment()
            timeLocationFragment.arguments = bundle
            timeLocationFragment.showMoreButton = false
            this@SearchFragment.childFragmentManager.beginTransaction()
                .add(R.id.search_container, timeLocationFragment, TimeLocationFragment::class.simpleName)
                .addToBackStack(null)
                .commit()
        } else {
            this@SearchFragment.showingResult = savedInstanceState.getBoolean("key-search-show-result", false)
            if (this@SearchFragment.showingResult) {
                // If several result fragments are present, the last one in the list is kept.
                for (fragment in this@SearchFragment.childFragmentManager.fragments) {
                    if (fragment is SearchResultFragment) {
                        this@SearchFragment.searchResultFragment = fragment
                    }
                }
            }
        }
        this@SearchFragment.searchEdit.addTextChangedListener(this@SearchFragment.textWatcher)
        this@SearchFragment.searchEdit.setOnEditorActionListener(this@SearchFragment.editorActionListener)
        this@SearchFragment.searchEdit.setFocusable(true)
        // post defers the keyboard to the view's message queue, so it opens once the field is laid
        // out.
        this@SearchFragment.searchEdit.post { showKeyboard() }
    }

    companion object {
        fun newInstance(bundle: Bundle?): SearchFragment {
            val searchFragment = SearchFragment()
            // Only a non-null bundle becomes the arguments.
            if (bundle != null) {
                searchFragment.arguments = bundle
            }
            return searchFragment
        }
    }

    /**
     * Colours and icons are chosen once here, from the shared NightModeChecker, and are not
     * revisited while this view lives.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_search_layout, container, false)

        root.setOnClickListener(SpeedClickListener.INSTANCE)
        if (this@SearchFragment.activity is FullScreenActivity) {
            val currActivity: FullScreenActivity = this@SearchFragment.activity as FullScreenActivity
            // In full-screen mode the search layout stops fitting system windows, so the system
            // does not pad it for the status bar.
            if (currActivity.fullScreen) {
                root.findViewById<ViewGroup>(R.id.search_layout)!!.setFitsSystemWindows(false)
            }
        }

        this@SearchFragment.searchEdit = root.findViewById(R.id.edt_search)!!

        val context = this@SearchFragment.searchEdit.getContext()
        // Creates the shared NightModeChecker from the saved theme preference when none exists
        // yet. Otherwise it only points the existing checker at this view's context. Either way,
        // instance is non-null for the read below.
        val current = NightModeChecker.instance
        if (current == null) {
            val checker = NightModeChecker()
            val configPreference = PrefsManager.getInstance(context)
            checker.listener = configPreference
            checker.mode = configPreference.theme
            checker.contextRef = WeakReference<Context?>(context)
            NightModeChecker.instance = checker
        } else {
            current.contextRef = ContextRefs.newWeakReference(current, context)
        }
        val isNightMode: Boolean = NightModeChecker.instance!!.isNightMode
        root.setBackgroundResource(if (isNightMode) R.color.dark_fragment_search_bg else R.color.fragment_search_bg)
        root.findViewById<LinearLayout>(R.id.search_bar)!!.setBackgroundResource(if (isNightMode) R.color.dark_toolbar_color else R.color.toolbar_color)
        var drawable: Drawable? = ContextCompat.getDrawable(this@SearchFragment.searchEdit.getContext(), if (isNightMode) R.drawable.ic_photos_search_dark else R.drawable.ic_photos_search)
        // Compound drawables need explicit bounds, so the icon is sized to its minimum width and
        // height. A missing drawable leaves the field with no left icon.
        drawable?.let { drawable?.setBounds(0, 0, it.getMinimumWidth(), it.getMinimumHeight()) }
        this@SearchFragment.searchEdit.setCompoundDrawables(drawable, null, null, null)
        this@SearchFragment.searchEdit.setTextColor(ContextCompat.getColor(root.getContext(), if (isNightMode) R.color.dark_fragment_search_input_text else R.color.fragment_search_input_text))
        this@SearchFragment.searchEdit.setHintTextColor(ContextCompat.getColor(root.getContext(), if (isNightMode) R.color.dark_search_text else R.color.search_text))
        root.findViewById<LinearLayout>(R.id.search_edit_layout)!!.setBackgroundResource(if (isNightMode) R.drawable.cgallery_bg_search_normal_dark else R.drawable.cgallery_bg_search_normal)
        this@SearchFragment.clearButton = root.findViewById(R.id.btn_clear_search)!!
        this@SearchFragment.clearButton.setImageResource(if (isNightMode) R.drawable.search_ic_cancel_dark else R.drawable.search_ic_cancel)
        // Both buttons send their clicks to onClick, which tells them apart by id.
        this@SearchFragment.clearButton.setOnClickListener(this@SearchFragment)
        val backButton = root.findViewById<ImageButton>(R.id.btn_back)!!
        backButton.setOnClickListener(this@SearchFragment)
        backButton.setImageResource(if (isNightMode) R.drawable.common_btn_back_black_dark else R.drawable.common_btn_back_black)
        return root
    }
}
