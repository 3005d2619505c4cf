/*
 * Builds a single-choice dialog that edits one of three preferences, chosen by type: theme, screen
 * orientation or timeline grouping. The constructor reads the current values from PrefsManager,
 * inflates one shared three-button layout, styles it for night or day, relabels the buttons and
 * checks the one matching the stored value. onClick maps the checked button back to a value, saves
 * it only when it differs, and reports it through SettingListener. For the theme, onClick also
 * switches AppCompat's default night mode and updates the shared NightModeChecker. Nothing appears
 * until show is called.
 */
package app.settings

import android.content.Context
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView

import app.display.NightModeChecker
import app.prefs.PrefsManager
import androidx.core.content.ContextCompat
import app.ui.widgets.CenteredDialog

import gallery.repository.IntLiveDataHolder

import java.lang.ref.WeakReference

import videoeditor.trimmer.videoeffects.glitch.R

/**
 * Both the constructor and onClick branch on type with no fallback, so a type other than 0, 1 or 2
 * leaves the labels as inflated and gives an OK button that saves nothing.
 */
class SettingDialog(
  val context: Context,
  val type: Int,
  val settings: PrefsManager,
  val listener: SettingListener
) : View.OnClickListener {
  /**
   * Created in init with a dark or light style; show and onClick both check isShowing before
   * acting on it.
   */
  val dialog: CenteredDialog
  /**
   * All three radio buttons are reused for every type, so what each one means depends on type; see
   * the mappings in init and onClick.
   */
  lateinit var mRadioButton1: AppCompatRadioButton

  lateinit var mRadioButton2: AppCompatRadioButton

  lateinit var mRadioButton3: AppCompatRadioButton

  /**
   * These hold the last saved values, and onClick compares against them to decide whether to save.
   * init overwrites themeType and screenFlip from settings; timeLineType's 1 is only the fallback
   * when key-time-line-type is absent.
   */
  var themeType = -1
  var screenFlip = -1
  var timeLineType = 1

  init {
    // The checker is queried before the view exists, so here it points at the constructor's
    // context and is re-pointed at the inflated view's context just below.
    val themeStyle = if (obtainNightModeChecker(context).isNightMode) R.style.cgallery_MaterialComponents_MaterialAlertDialogDark else R.style.cgallery_MaterialComponents_MaterialAlertDialog
    dialog = CenteredDialog(context, themeStyle)
    dialog.setCanceledOnTouchOutside(true)
    themeType = settings.theme
    screenFlip = settings.getScreenFlip()
    timeLineType = settings.defaultPrefs.getInt("key-time-line-type", timeLineType)
    val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_setting_layout, null, false)

    val isNightMode = obtainNightModeChecker(dialogView.context).isNightMode
    dialogView.setBackgroundResource(if (isNightMode) R.color.dark_setting_dialog_bg else R.color.setting_dialog_bg)
    dialogView.setBackgroundResource(if (isNightMode) R.drawable.dark_dialog_setting_bg else R.drawable.dialog_setting_bg)

    val title = dialogView.findViewById<AppCompatTextView>(R.id.dialog_setting_title)!!.apply {
      setTextColor(ContextCompat.getColor(dialogView.context, if (isNightMode) R.color.dark_dialog_setting_title else R.color.dialog_setting_title))
    }
    mRadioButton1 = dialogView.findViewById(R.id.dialog_setting_radio1)!!
    mRadioButton2 = dialogView.findViewById(R.id.dialog_setting_radio2)!!
    mRadioButton3 = dialogView.findViewById(R.id.dialog_setting_radio3)!!

    // One state list serves all three buttons, so their checked and unchecked text colours follow
    // the night-mode choice.
    val textColorStateList = ContextCompat.getColorStateList(dialogView.context, if (isNightMode) R.color.ic_setting_dialog_text_dark else R.color.ic_setting_dialog_text)

    mRadioButton1.setTextColor(textColorStateList)
    mRadioButton2.setTextColor(textColorStateList)
    mRadioButton3.setTextColor(textColorStateList)

    val yes = dialogView.findViewById<View>(R.id.dialog_setting_ok)!!
    yes.setOnClickListener(this)
    val no = dialogView.findViewById<View>(R.id.dialog_setting_cancel)!!
    no.setOnClickListener(this)

    // type 0: theme, 1: screen orientation, 2: time line
    when (type) {
      0 -> {
        // Button 3 is hidden for type 1, so each branch sets its visibility explicitly instead of
        // relying on the inflated state.
        mRadioButton3.visibility = View.VISIBLE
        title.setText(R.string.fenvaro_themes)
        mRadioButton1.setText(R.string.cgallery_setting_follow_system)
        mRadioButton2.setText(R.string.cgallery_white)
        mRadioButton3.setText(R.string.cgallery_black)
        // Theme values -1 (follow system), 0 (white) and 1 (black) map to buttons 1 to 3; any
        // other stored value leaves no button checked.
        when (themeType) {
          -1 -> mRadioButton1.isChecked = true
          0 -> mRadioButton2.isChecked = true
          1 -> mRadioButton3.isChecked = true
        }
      }
      1 -> {
        mRadioButton3.visibility = View.GONE
        title.setText(R.string.cgallery_setting_screen_flip)
        mRadioButton1.setText(R.string.setting_screen_fixed_vertical)
        mRadioButton2.setText(R.string.cgallery_setting_follow_system)
        // Screen flip 0 means fixed vertical and -1 follows the system; any other value leaves
        // nothing checked.
        when (screenFlip) {
          0 -> mRadioButton1.isChecked = true
          -1 -> mRadioButton2.isChecked = true
        }
      }
      2 -> {
        mRadioButton3.visibility = View.VISIBLE
        title.setText(R.string.setting_view)
        mRadioButton1.setText(R.string.setting_view_day)
        mRadioButton2.setText(R.string.setting_view_month)
        mRadioButton3.setText(R.string.setting_view_year)
        // The timeline order runs backwards: 2 (day) is button 1, 1 (month) is button 2 and 0
        // (year) is button 3.
        when (timeLineType) {
          2 -> mRadioButton1.isChecked = true
          1 -> mRadioButton2.isChecked = true
          0 -> mRadioButton3.isChecked = true
        }
      }
    }
    dialog.setContentView(dialogView)
  }

  // Returns the shared checker, creating it on first use and pointing it at the given context
  private fun obtainNightModeChecker(context: Context): NightModeChecker {
    // Every call replaces contextRef with a weak reference to the newest context. The uiMode
    // lookup in onClick reads that context's configuration and falls back to 0 once the context
    // has been collected.
    val current = NightModeChecker.instance
    if (current == null) {
      val checker = NightModeChecker()
      // A new checker starts from the stored theme and uses PrefsManager as its listener; onClick
      // later writes key_theme through that listener.
      val prefs = PrefsManager.getInstance(context)
      checker.listener = prefs
      checker.mode = prefs.theme
      checker.contextRef = WeakReference(context)
      NightModeChecker.instance = checker
    } else {
      current.contextRef = WeakReference(context)
    }
    return NightModeChecker.instance!!
  }

  fun show() {
    if (!dialog.isShowing) dialog.show()

    // Clears the window's decor background after showing, so only the inflated view's own drawable
    // is visible.
    dialog.window?.decorView?.setBackgroundResource(0)
  }

  override fun onClick(v: View?) {
    when (v?.id) {
      R.id.dialog_setting_ok -> {
        // The dialog is cancelled before any value is applied, so the listener callbacks run with
        // it already closed.
        if (dialog.isShowing) dialog.cancel()
        when (type) {
          0 -> {
            // If no button is checked, the previous themeType is kept.
            themeType = when {
              mRadioButton1.isChecked -> -1
              mRadioButton2.isChecked -> 0
              mRadioButton3.isChecked -> 1
              else -> themeType
            }
            val nightModeChecker = obtainNightModeChecker(context)
            val newTheme = themeType
            // Only the night bits of uiMode are kept: UI_MODE_NIGHT_YES, UI_MODE_NIGHT_NO, or 0
            // when the weakly held context is gone.
            val currentUiMode =
              (nightModeChecker.contextRef?.get()?.resources?.configuration?.uiMode?.and(
                Configuration.UI_MODE_NIGHT_MASK
              )
                ?: 0)
            val oldTheme = nightModeChecker.mode
            // needRecreate stays true when the theme is unchanged, and the listener is still
            // called in that case.
            var needRecreate = true
            if (oldTheme != newTheme) {
              // Recreation is skipped only when leaving black while the context reports NIGHT_NO,
              // or when leaving white while it reports NIGHT_YES. Example: old 1, new -1 and
              // uiMode NIGHT_NO give false; old 0, new 1 and uiMode NIGHT_NO give true; a uiMode
              // of 0 always gives true.
              needRecreate = !((oldTheme == 1) &&
                      (currentUiMode == Configuration.UI_MODE_NIGHT_NO)) &&
                      !((oldTheme == 0) &&
                              (currentUiMode == Configuration.UI_MODE_NIGHT_YES))
              when (newTheme) {
                1 -> AppCompatDelegate.setDefaultNightMode(
                  AppCompatDelegate.MODE_NIGHT_YES
                )
                0 -> AppCompatDelegate.setDefaultNightMode(
                  AppCompatDelegate.MODE_NIGHT_NO
                )
                -1 -> AppCompatDelegate.setDefaultNightMode(
                  AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                )
              }
              // Keeps the shared checker in step with the choice, so the next dialog and the next
              // comparison see the new mode.
              nightModeChecker.mode = newTheme
              nightModeChecker.listener?.let {
                // The theme is saved only when the checker has a listener; a checker created by
                // this class uses the PrefsManager instance as that listener.
                it.defaultPrefs.edit().putInt("key_theme", newTheme).apply()
              }
            }

            listener.onThemeChanged(themeType, needRecreate)
          }
          1 -> {
            // Only button 1 yields 0; everything else, including no checked button, becomes -1.
            val newScreenFlip = when {
              mRadioButton1.isChecked -> 0
              mRadioButton2.isChecked -> -1
              else -> -1
            }
            // Saves and notifies only on a real change, so confirming the current choice does
            // nothing.
            if (screenFlip != newScreenFlip) {
              screenFlip = newScreenFlip
              settings.setScreenFlip(screenFlip)
              listener.onScreenFlipChanged(screenFlip)
            }
          }
          2 -> {
            val oldTimeLineType = timeLineType
            // Unlike the theme branch, no checked button falls through to 0.
            timeLineType = when {
              mRadioButton1.isChecked -> 2
              mRadioButton2.isChecked -> 1
              else -> 0
            }
            if (oldTimeLineType != timeLineType) {
              // Written to the same key that init reads, then pushed to the shared LiveData before
              // the listener is called. Setting value directly needs the main thread, which a
              // click handler runs on.
              settings.defaultPrefs.edit().putInt("key-time-line-type", timeLineType).apply()
              (IntLiveDataHolder.countLiveData).value = timeLineType
              listener.onTimeTypeChanged(timeLineType)
            }
          }
        }
      }
      R.id.dialog_setting_cancel -> {
        // Cancel keeps the stored fields unchanged; only OK applies the selection.
        if (dialog.isShowing) dialog.cancel()
      }
    }
  }
}
