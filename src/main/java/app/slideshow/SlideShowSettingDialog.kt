/*
 * Builds and runs a modal dialog for slideshow options: a numeric interval plus five switches for
 * including images, including videos, random order, reverse playback and looping. The constructor
 * inflates the layout, picks day or night colors through the shared night-mode checker, wires
 * itself as the click, text and switch listener, and loads the last saved values from default
 * shared preferences. While the dialog is open, onCheckChanged keeps the switches consistent, and
 * the text watcher keeps the interval within 1 to 100 and controls whether confirm is enabled.
 * Confirming writes the values to preferences and to the SlideShowSetting instance, closes the
 * dialog and then notifies the OnConfirmListener.
 */
package app.slideshow

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.display.NightModeChecker
import app.prefs.PrefsManager
import app.ui.widgets.CenteredDialog
import com.fenvaro.photos.gallery.common.widget.slider.SlideShowSettingView
import java.lang.ref.WeakReference
import videoeditor.trimmer.videoeffects.glitch.R

/**
 * The dialog and every lateinit view are assigned only inside init, and only when the context is
 * non-null; with a null context, calling show2, dismiss or onClick reads an unassigned lateinit
 * property and throws.
 */
class SlideShowSettingDialog(private val mContext: Context?) : View.OnClickListener, TextWatcher,
    SlideShowSettingView.CheckChangeCallback {
    private lateinit var dialog: Dialog
    lateinit var preferences: SharedPreferences
    private lateinit var slideShowSetting: SlideShowSetting
    private var listener: OnConfirmListener? = null

    private lateinit var okText: AppCompatTextView
    private lateinit var timeEditText: AppCompatEditText
    /**
     * Holds the last non-empty interval text seen before an edit; onTextChanged puts it back when
     * a new value exceeds 100.
     */
    private var lastShowText: String? = null
    /**
     * Loaded from "key-interval-time" with a fallback of 3, and overwritten from the text field on
     * confirm.
     */
    private var intervalTime = 3
    lateinit var containImageView: SlideShowSettingView
    lateinit var containVideoView: SlideShowSettingView
    private lateinit var randomOrderView: SlideShowSettingView
    private lateinit var reversePlaybackView: SlideShowSettingView
    private lateinit var loopView : SlideShowSettingView

    /**
     * Set by the viewer from the media it shows. If false, the matching media switch is forced
     * off and cannot be turned on.
     */
    var hasVideos = true
    var hasPhotos = true


    init {
        if (mContext != null) {
            // 加载你的 dialog_layout。
            val dialogLayoutView = LayoutInflater.from(mContext).inflate(R.layout.cgallery_slide_show_setting_layout, null, false)

            // Make sure the shared night-mode checker exists and refers to this context.
            val checker = NightModeChecker.instance
            // If no shared checker exists yet, one is created with the preferences manager as its
            // listener and that manager's theme as its mode, then published so that later callers
            // reuse it.
            if (checker == null) {
                val newChecker = NightModeChecker()
                val prefsManager = PrefsManager.getInstance(mContext)
                newChecker.listener = prefsManager
                newChecker.mode = prefsManager.theme
                newChecker.contextRef = WeakReference(mContext)
                NightModeChecker.instance = newChecker
            } else {
                checker.contextRef = WeakReference(mContext)
            }
            // The night flag chooses between the dark and light dialog styles passed to
            // CenteredDialog.
            val isNightDialog = NightModeChecker.instance!!.isNightMode
            val themeId = if (isNightDialog) R.style.cgallery_MaterialComponents_MaterialAlertDialogDark
            else R.style.cgallery_MaterialComponents_MaterialAlertDialog
            dialog = CenteredDialog(mContext, themeId)
            // A tap outside the dialog does not close it.
            dialog.setCanceledOnTouchOutside(false)
            // Each switch gets its label and reports to onCheckChanged, which tells the switches
            // apart by view id.
            containImageView = dialogLayoutView.findViewById(R.id.cgallery_slide_show_contain_image)!!
            containImageView.setTxtId(R.string.cgallery_slide_show_contain_image)
            containImageView.setCheckChangeCallback(this)

            containVideoView = dialogLayoutView.findViewById(R.id.cgallery_slide_show_contain_video)!!
            containVideoView.setTxtId(R.string.cgallery_slide_show_contain_video)
            containVideoView.setCheckChangeCallback(this)

            randomOrderView = dialogLayoutView.findViewById(R.id.cgallery_slide_show_random_order)!!
            randomOrderView.setTxtId(R.string.cgallery_slide_show_random_order)
            randomOrderView.setCheckChangeCallback(this)

            reversePlaybackView = dialogLayoutView.findViewById(R.id.cgallery_slide_show_reverse_playback)!!
            reversePlaybackView.setTxtId(R.string.cgallery_slide_show_reverse_playback)
            reversePlaybackView.setCheckChangeCallback(this)

            loopView = dialogLayoutView.findViewById(R.id.cgallery_slide_show_loop)!!
            loopView.setTxtId(R.string.cgallery_slide_show_loop)
            loopView.setCheckChangeCallback(this)

            timeEditText = dialogLayoutView.findViewById(R.id.cgallery_slide_show_time_input)!!
            // Focus starts in the interval field, and every edit there runs beforeTextChanged and
            // then onTextChanged.
            timeEditText.requestFocus()
            timeEditText.addTextChangedListener(this)
            okText = dialogLayoutView.findViewById(R.id.cgallery_slide_show_confirm)!!
            okText.setOnClickListener(this)
            dialogLayoutView.findViewById<AppCompatTextView>(R.id.cgallery_slide_show_cancel)!!.setOnClickListener(this)

            // Repeats the checker setup against the inflated view's context. Its night flag then
            // drives the content text color, hint color, title color and layout background.
            val viewContext = dialogLayoutView.context
            val currentChecker = NightModeChecker.instance
            if (currentChecker == null) {
                val newChecker = NightModeChecker()
                val prefsManager = PrefsManager.getInstance(viewContext)
                newChecker.listener = prefsManager
                newChecker.mode = prefsManager.theme
                newChecker.contextRef = WeakReference(viewContext)
                NightModeChecker.instance = newChecker
            } else {
                currentChecker.contextRef = WeakReference(viewContext)
            }
            val isNight = NightModeChecker.instance!!.isNightMode
            val contentColorId = if (isNight) R.color.dark_dialog_slide_setting_content else R.color.dialog_slide_setting_content
            val contentColor = ContextCompat.getColor(dialogLayoutView.context, contentColorId)
            dialogLayoutView.findViewById<AppCompatTextView>(R.id.cgallery_slide_show_time_txt)!!.setTextColor(contentColor)
            timeEditText.setTextColor(contentColor)

            val bgId = if(isNight) R.drawable.dark_dialog_slide_show_setting_bg else R.drawable.dialog_slide_show_setting_bg
            dialogLayoutView.setBackgroundResource(bgId)
            val hintColor = if (isNight) R.color.dark_dialog_slide_show_edit_hint else R.color.dialog_slide_show_edit_hint
            timeEditText.setHintTextColor(ContextCompat.getColor(timeEditText.context, hintColor))
            val titleColorId = if (isNight) R.color.dark_dialog_slide_setting_title else R.color.dialog_slide_setting_title
            dialogLayoutView.findViewById<TextView>(R.id.title)!!.setTextColor(ContextCompat.getColor(dialogLayoutView.context, titleColorId))
            dialog.setContentView(dialogLayoutView)
            // Saved values come from the default shared preferences under the same keys that
            // onClick writes. SlideShowSetting is the object that receives them on confirm.
            preferences = PreferenceManager.getDefaultSharedPreferences(mContext)
            slideShowSetting = SlideShowSetting.getInstance(mContext)
            intervalTime = preferences.getInt("key-interval-time", 3)
            lastShowText = intervalTime.toString()
            // The text watcher is already attached, so this setText runs onTextChanged, which
            // enables confirm for a saved value between 1 and 100. setSelection then places the
            // cursor after the last digit.
            timeEditText.setText(lastShowText)
            timeEditText.setSelection(lastShowText!!.length)
            // When nothing is saved, image and video default to on and the three playback switches
            // default to off.
            if (!hasPhotos) {
                containImageView.setCheck(false)
            } else {
                containImageView.setCheck(preferences.getBoolean("key-contain-image", true))
            }
            if (!hasVideos) {
                containVideoView.setCheck(false)
            } else {
                containVideoView.setCheck(preferences.getBoolean("key-contain-video", true))
            }
            randomOrderView.setCheck(preferences.getBoolean("key-random-order", false))
            reversePlaybackView.setCheck(preferences.getBoolean("key-reverse-playback", false))
            loopView.setCheck(preferences.getBoolean("key_loop",false))
        }
    }

    /**
     * At least one of image and video stays selected while that media type exists: unchecking one
     * media switch while the other is off turns it back on and shows a toast. Checking a media
     * switch whose type is absent unchecks it again with a different toast. Random order excludes
     * reverse playback and looping: turning random on clears both, and turning either of them on
     * clears random.
     */
    override fun onCheckChanged(skbtn: View, isChecked: Boolean) {
        if (skbtn.id == R.id.cgallery_slide_show_contain_image) {
            if (!isChecked) {
                // Example: video is off and hasPhotos is true; the user turns image off, so image
                // is set back on.
                if (!containVideoView.isSwitchChecked && hasPhotos) {
                    containImageView.setCheck(true)
                    Toast.makeText(
                        skbtn.context,
                        R.string.cgallery_slide_show_select_toast,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            if (!hasPhotos && isChecked) {
                containImageView.setCheck(false)
                Toast.makeText(
                    skbtn.context,
                    R.string.cgallery_slide_show_no_photo,
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else if (skbtn.id == R.id.cgallery_slide_show_contain_video) {
            if (!isChecked) {
                if (!containImageView.isSwitchChecked && hasVideos) {
                    containVideoView.setCheck(true)
                    Toast.makeText(
                        skbtn.context,
                        R.string.cgallery_slide_show_select_toast,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            if (!hasVideos && isChecked) {
                containVideoView.setCheck(false)
                Toast.makeText(
                    skbtn.context,
                    R.string.cgallery_slide_show_no_video,
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else if (skbtn.id == R.id.cgallery_slide_show_random_order) {
            if (isChecked) {
                reversePlaybackView.setCheck(false)
                loopView.setCheck(false)
            }
        } else if (skbtn.id == R.id.cgallery_slide_show_reverse_playback) {
            // Reverse playback and loop may both be on together; only random order clears them.
            if (isChecked) {
                randomOrderView.setCheck(false)
            }
        } else if (skbtn.id == R.id.cgallery_slide_show_loop) {
            if (isChecked) {
                randomOrderView.setCheck(false)
            }
        }
    }

    /**
     * Empty text is skipped, so a cleared field never becomes the value restored for an over-limit
     * entry.
     */
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        if (s.isNotEmpty()) {
            lastShowText = s.toString()
        }
    }

    /**
     * cancel runs only while the dialog is showing, so calling this on a closed dialog does
     * nothing.
     */
    fun dismiss() {
        if (dialog.isShowing) {
            dialog.cancel()
        }
    }

    fun setListener(listener: OnConfirmListener?) {
        this.listener = listener
    }

    /**
     * Shows the dialog if it is not already up. In either case the window's decor background is
     * cleared, which leaves the background set on the inflated layout as the one that is visible.
     */
    fun show2() {
        if (!dialog.isShowing) {
            dialog.show()
        }
        dialog.window?.decorView?.setBackgroundResource(0)
    }

    /**
     * Cancel closes the dialog without saving anything.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.cgallery_slide_show_cancel) {
            dismiss()
        } else if (v.id == R.id.cgallery_slide_show_confirm) {
            val editor = preferences.edit()
            // Confirm is disabled whenever the field is empty, and the watcher reverts values
            // above 100 and clears values below 1, so the text parsed here normally lies between 1
            // and 100.
            intervalTime = timeEditText.text.toString().toInt()
            val mContainPhotos = containImageView.isSwitchChecked
            val mContainVideos = containVideoView.isSwitchChecked
            val mRandomOrder = randomOrderView.isSwitchChecked
            val mReversePlayback = reversePlaybackView.isSwitchChecked
            val mLoop = loopView.isSwitchChecked
            // These keys must match the ones read in init, including "key_loop" with its
            // underscore.
            editor.putInt("key-interval-time", intervalTime)
            editor.putBoolean("key-contain-image", mContainPhotos)
            editor.putBoolean("key-contain-video", mContainVideos)
            editor.putBoolean("key-random-order", mRandomOrder)
            editor.putBoolean("key-reverse-playback", mReversePlayback)
            editor.putBoolean("key_loop", mLoop)
            // apply writes asynchronously. The in-memory SlideShowSetting is updated right after,
            // so the listener sees the new values at once.
            editor.apply()
            slideShowSetting.intervalTime = intervalTime
            slideShowSetting.isContainImage = mContainPhotos
            slideShowSetting.isContainVideo = mContainVideos
            slideShowSetting.isRandomOrder = mRandomOrder
            slideShowSetting.isReversePlayback = mReversePlayback
            slideShowSetting.isLoop = mLoop
            // The dialog is closed before the callback, which receives the same SlideShowSetting
            // object held in slideShowSetting.
            dismiss()
            if (listener != null) {
                listener!!.onSlideShowSettingChanged(slideShowSetting)
            }
        }
    }

    /**
     * Example: the field shows "12" and the user types "0", giving "120"; since 120 > 100, the
     * text goes back to "12" and the cursor state is kept. Typing "0" into an empty field gives 0
     * < 1, so the field is cleared; that change re-enters this method with empty text and disables
     * confirm.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (s.isNotEmpty()) {
            val value = s.toString().toInt()
            if (value > 100) {
                timeEditText.setTextKeepState(lastShowText)
            } else if (value < 1) {
                timeEditText.setTextKeepState("")
            } else {
                okText.isEnabled = true
            }
        } else {
            okText.isEnabled = false
        }
    }

    override fun afterTextChanged(s: Editable) {}

    /**
     * Called once per confirm, after the settings are saved and the dialog is closed.
     */
    interface OnConfirmListener {
        fun onSlideShowSettingChanged(slideShowSetting: SlideShowSetting)
    }
}
