/*
 * onViewCreated checks PrefsManager for a stored PIN to choose the hint, then attaches a watcher
 * that passes each full-length entry to onPinEntered. onPinEntered checks the entry against the
 * PIN stored at that moment, or runs the two-step setup held in firstEntry, and then empties the
 * field. verified hides the keyboard, schedules the fragment's removal and only then tells
 * pinCallback. The back button either finishes the activity or pops the back stack, depending on
 * pinCallback.
 */
package com.fenvaro.pinview.fragment

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.prefs.PrefsManager
import pin.PinCallback
import videoeditor.trimmer.videoeffects.glitch.R

/**
 * The private album's PIN screen. With a PIN stored it asks for it; without one it asks for a
 * new PIN twice and stores it. Either way the callback hears onPinVerified and the screen goes.
 */
class PinFragment : Fragment() {

    @JvmField
    var pinCallback: PinCallback? = null

    private lateinit var hintView: TextView
    private lateinit var inputLayout: InputLayout

    /** A new PIN's first entry, waiting for the second. */
    private var firstEntry: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_pin, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hintView = view.findViewById<TextView>(R.id.pin_hint)!!
        inputLayout = view.findViewById<InputLayout>(R.id.pin_input)!!
        val back = view.findViewById<View>(R.id.pin_back)!!
        // The button shows unless the argument is explicitly false. With no arguments bundle,
        // `arguments?` gives null, and null != false, so it is visible.
        back.visibility = if (arguments?.getBoolean(KEY_SHOW_BACK, true) != false) View.VISIBLE else View.GONE
        back.setOnClickListener { goBack() }
        val pinStored = PrefsManager.getInstance(requireContext()).privatePassword != null
        hintView.setText(if (pinStored) R.string.pin_hint_enter else R.string.pin_hint_new)
        inputLayout.input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString() ?: return
                // Without this length check, clearing the field inside onPinEntered would fire the
                // watcher again with an empty string.
                if (text.length == InputLayout.PIN_LENGTH) onPinEntered(text)
            }
        })
        inputLayout.input.requestFocus()
    }

    private fun onPinEntered(pin: String) {
        val prefs = PrefsManager.getInstance(requireContext())
        val stored = prefs.privatePassword
        // The cases are checked in order. With "1234" stored, "1234" verifies and "5678" shows the
        // wrong hint. With nothing stored, "1111" is held as firstEntry; a second "1111" stores it
        // and verifies, while "2222" drops firstEntry so setup starts over.
        when {
            stored != null && stored == pin -> verified()
            stored != null -> hintView.setText(R.string.pin_hint_wrong)
            firstEntry == null -> {
                firstEntry = pin
                hintView.setText(R.string.pin_hint_confirm)
            }
            firstEntry == pin -> {
                prefs.setPrivatePassword(pin)
                verified()
            }
            else -> {
                firstEntry = null
                hintView.setText(R.string.pin_hint_mismatch)
            }
        }
        // The field is emptied in every case, even after verified has scheduled the removal.
        inputLayout.input.setText("")
    }

    private fun verified() {
        hideKeyboard()
        // commitAllowingStateLoss lets the removal go through even after the activity's state has
        // been saved.
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        pinCallback?.onPinVerified()
    }

    /** Leaves the PIN screen: closes the activity when the callback asks for it. */
    private fun goBack() {
        hideKeyboard()
        // A null callback counts as false here, so the back stack is popped.
        if (pinCallback?.isFinishOnBack() == true) {
            activity?.finish()
        } else {
            parentFragmentManager.popBackStack()
        }
    }

    fun hideKeyboard() {
        val view = view ?: return
        val manager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    companion object {
        private const val KEY_SHOW_BACK = "key-pin-show-back"

        /** The screen with the caller's arguments; showBack shows its back button. */
        @JvmStatic
        fun newInstance(showBack: Boolean, args: Bundle?): PinFragment {
            // Copying keeps putBoolean from changing the caller's bundle.
            val bundle = if (args != null) Bundle(args) else Bundle()
            bundle.putBoolean(KEY_SHOW_BACK, showBack)
            return PinFragment().apply { arguments = bundle }
        }
    }
}
