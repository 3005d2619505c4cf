/*
 * Shows a bottom-anchored dialog for editing the label of one media item taken from the arguments,
 * and prefills the item's current label. onCreate reads the item. onCreateView inflates the layout
 * and themes the icons, background and text colours from the shared night-mode checker.
 * onViewCreated focuses the field and posts a runnable holding the input method manager. Confirm
 * closes the dialog, launches addLabel on the activity-scoped HomeViewModel and passes the trimmed
 * text to the listener. Cancel only closes the dialog.
 */
package app.detail

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.viewModelScope
import app.db.DispatchRunnable
import app.display.NightModeChecker
import app.gallery.viewmodel.addLabel
import viewmodel.HomeViewModel
import app.prefs.PrefsManager
import com.fenvaro.photos.gallery.data.bean.MediaItem
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch
import videoeditor.trimmer.videoeffects.glitch.R

class AddLabelDialogFragment : DialogFragment(), View.OnClickListener, TextWatcher {

    companion object {
        const val DEFAULT_STATE = 0

    }

    /**
     * Assigned in onCreateView, so onViewCreated, onClick and the text watcher must not run before
     * it.
     */
    lateinit var mInput: AppCompatEditText

    /**
     * Stays null when the arguments carry no item, and confirm then only dismisses.
     */
    private var mediaItem: MediaItem? = null

    /**
     * Resolved from the activity's store and factory, so it is the same HomeViewModel instance the
     * hosting activity sees.
     */
    private val viewModel by createViewModelLazy(HomeViewModel::class, { requireActivity().viewModelStore }, {
        requireActivity().defaultViewModelProviderFactory
    })

    /**
     * A plain field that is not saved in the arguments, so a recreated dialog has no listener
     * until one is set again.
     */
    var listener: LabelConfirmListener? = null

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        arguments?.let {
            mediaItem = it.getParcelable("args-items")
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        viewGroup: ViewGroup?, bundle: Bundle?
    ): View? {

        val content = inflater.inflate(
            R.layout.cgallery_add_label_layout, viewGroup,
            false
        )

        mInput = content.findViewById(R.id.detail_add_label_input)!!
        mInput.addTextChangedListener(this)

        val cancelLabel =
            content.findViewById<AppCompatImageView>(R.id.detail_add_label_cancel)!!
        cancelLabel.setOnClickListener(this)

        val confirmLabel =
            content.findViewById<AppCompatImageView>(R.id.detail_add_label_confirm)!!
        confirmLabel.setOnClickListener(this)

        val context = content.context

        // Creates the shared night mode checker or refreshes its context
        val current = NightModeChecker.instance
        // The first dialog builds the singleton with the preferences as its listener and the
        // stored theme. Later dialogs only swap in their own context, held weakly.
        if (current == null) {
            val checker = NightModeChecker()
            val preferences = PrefsManager.getInstance(context)
            checker.listener = preferences
            checker.mode = preferences.theme
            checker.contextRef = WeakReference(context)
            NightModeChecker.instance = checker
        } else {
            current.contextRef = WeakReference(context)
        }

        // Always non-null here because both branches above leave an instance set.
        val isDark = NightModeChecker.instance!!.isNightMode


        cancelLabel.setImageResource(
            if (isDark) R.mipmap.ic_cancel_dark
            else R.mipmap.ic_cancel
        )

        confirmLabel.setImageResource(
            if (isDark) R.mipmap.ic_finish_dark
            else R.mipmap.gallery_ic_finish
        )

        content.findViewById<View>(R.id.input_layout)!!.setBackgroundResource(
            if (isDark) R.color.dark_input_layout_bg
            else android.R.color.white
        )

        mInput.setBackgroundResource(
            if (isDark) R.drawable.cgallery_bg_add_label_edit_dark
            else R.drawable.cgallery_bg_add_label_edit
        )

        val inputTextColor = ContextCompat.getColor(
            content.context,
            if (isDark) R.color.dark_label_input
            else R.color.label_input
        )

        mInput.setTextColor(inputTextColor)

        return content
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mInput.requestFocus()
        val inputMethodManager: InputMethodManager =
            mInput.context
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // View.post defers the runnable until the view is attached and the current message
        // finishes, after requestFocus above.
        mInput.post(
            DispatchRunnable(
                inputMethodManager,
                this
            )
        )
        val item = mediaItem
        // Only a non-empty existing label is copied in. The selection is placed at its length, so
        // the cursor sits after the text, e.g. "Trip" gives position 4.
        if (null != item && !TextUtils.isEmpty(item.label)) {
            mInput.setText(item.label)
            mInput.setSelection(item.label!!.length)
        }
    }


    interface LabelConfirmListener {
        fun onLabelConfirmed(label: String)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.detail_add_label_cancel -> {
                dismiss()
            }
            R.id.detail_add_label_confirm -> {
                // Dismissal comes before the null check, so confirm always closes the dialog, even
                // without an item.
                dismiss()
                if (null == mediaItem) {
                    return
                }

                if (mInput.text != null) {
                    // Whitespace-only input trims to an empty string, which is still saved and
                    // passed on.
                    val label = mInput.text.toString().trim()
                    // The listener is called right after the launch, without waiting for addLabel
                    // to complete.
                    viewModel.viewModelScope.launch { viewModel.addLabel(mediaItem!!, label) }
                    listener?.onLabelConfirmed(label)
                }
            }
        }
    }

    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {

    }

    override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {

    }

    override fun afterTextChanged(editable: Editable?) {
        val context = context
        if (null == context)
            return

        // Nothing is cut here. The toast repeats on every edit while the length is 100 or more,
        // e.g. on the 100th and 101st characters.
        if (null != editable && editable.length >= 100) {
            Toast.makeText(context, R.string.cgallery_add_label_limit, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)

        // Sets the dialog's own window to a transparent background, full width and bottom gravity,
        // so only the inflated layout is drawn.
        val window = dialog?.window

        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
        window?.attributes?.gravity = Gravity.BOTTOM
    }
}
