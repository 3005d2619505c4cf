/*
 * Builds the settings screen: it colours every row for night or day mode, shows the current theme,
 * view type, screen flip and slideshow interval, and turns row taps into dialogs, helper calls or
 * other activities. onAttach loads the prefs manager, and onViewCreated then reads saved values
 * from it and binds the lateinit text views. Any callback that writes to those views needs
 * onViewCreated to have run first. The theme, screen flip and view rows open SettingDialog with
 * kind 0, 1 or 2 and this fragment as listener. The dialogs report back through onThemeChanged,
 * onScreenFlipChanged and onTimeTypeChanged, and slideshow dialogs report through
 * onSlideShowSettingChanged.
 */
package app.settings

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.display.NightModeChecker
import app.fullscreen.FullScreenActivity
import app.gallery.dialog.ActivityClickListener
import app.prefs.PrefsManager
import app.slideshow.SlideShowSetting
import app.slideshow.SlideShowSettingDialog
import gift.GiftSwitchHelper
import gift.GiftUtils
import device.DeviceChecker
import promotion.RateHelper
import net.fenvaro.android.xmlparser.PrivacyActivity
import net.fenvaro.android.xmlparser.ads.AdsHelper
import net.fenvaro.android.xmlparser.feedback.FeedbackActivity
import net.fenvaro.android.xmlparser.update.UpdateManager
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView
import java.lang.ref.WeakReference
import videoeditor.trimmer.videoeffects.glitch.R

class SettingsFragment : Fragment(), View.OnClickListener, SettingListener,
    SlideShowSettingDialog.OnConfirmListener {
    /**
     * Assigned in onAttach, so it is ready before onViewCreated reads the screen flip, theme and
     * view type from it.
     */
    lateinit var sharedPref: PrefsManager
    lateinit var viewContent: AppCompatTextView
    lateinit var screenFlipLayout: ConstraintLayout
    lateinit var screenFlipContent: AppCompatTextView
    lateinit var slideShowContent: AppCompatTextView
    /**
     * Stays at -1 until onViewCreated copies the saved theme into it. onThemeChanged compares
     * against it to decide whether to recreate the activity.
     */
    var themeMode = -1
    lateinit var themeContent: AppCompatTextView
    /**
     * Built and given this fragment as listener in onViewCreated. The slideshow row's click builds
     * a separate dialog of its own.
     */
    lateinit var slideShowDialog: SlideShowSettingDialog

    companion object {
        const val DEFAULT_STATE = 0
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        sharedPref = PrefsManager.getInstance(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.fragment_setting_layout, container, false)
    }

    /**
     * Shows the interval with an "s" suffix, so an intervalTime of 5 displays "5s".
     */
    override fun onSlideShowSettingChanged(setting: SlideShowSetting) {
        slideShowContent.text = "${setting.intervalTime}" + "s"
    }

    /**
     * The label changes with any host. The orientation is applied only when the host activity is a
     * FullScreenActivity.
     */
    override fun onScreenFlipChanged(flip: Int) {
        updateScreenFlipText(flip)

        val activity = this.activity
        if (activity is FullScreenActivity) {
            activity.setOrientationMode(flip)
        }
    }

    /**
     * Only -1 and 0 have labels. Any other value leaves the previous text in place.
     */
    fun updateScreenFlipText(flip: Int) {
        when (flip) {
            -1 -> {
                screenFlipContent.setText(R.string.cgallery_setting_follow_system)
            }
            0 -> {
                screenFlipContent.setText(R.string.setting_screen_fixed_vertical)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val context = view.context
        // Reuse the shared night-mode checker, or create it, bound to this context
        val currentChecker = NightModeChecker.instance
        if (currentChecker == null) {
            val prefs = PrefsManager.getInstance(context)
            val newChecker = NightModeChecker()
            newChecker.listener = prefs
            newChecker.mode = prefs.theme
            newChecker.contextRef = WeakReference(context)
            NightModeChecker.instance = newChecker
        } else {
            currentChecker.contextRef = WeakReference(context)
        }
        // Both branches above leave instance set, so it is non-null here.
        val checker = NightModeChecker.instance!!
        val isNightMode = checker.isNightMode
        view.setBackgroundResource(
            if (isNightMode)
                R.color.dark_setting_bg
            else
                R.color.setting_bg
        )
        // Clicks from views whose id matches no branch in onClick fall through the when and do
        // nothing.
        view.setOnClickListener(this)
        // The gift switch stays hidden unless the device check passes and the gift has not been
        // removed.
        if (
            DeviceChecker.isSupported()
            && !GiftUtils.isGiftRemoved()
        ) {
            val viewGift = view.findViewById<GiftSwitchView>(R.id.ic_gift_cover)!!
            viewGift.visibility = View.VISIBLE
            GiftUtils.bindGiftView(activity, viewGift)
            GiftSwitchHelper.setup(viewGift)
        }
        val toolbar = view.findViewById<Toolbar>(R.id.setting_toolbar)!!
        toolbar.setNavigationOnClickListener(ActivityClickListener(this))
        toolbar.setNavigationIcon(
            if (isNightMode)
                R.drawable.common_btn_back_black_dark
            else
                R.drawable.common_btn_back_black
        )
        toolbar.setBackgroundResource(
            if (isNightMode)
                R.color.dark_toolbar_color
            else
                R.color.toolbar_color
        )
        // These two views must be bound before updateScreenFlipText, which writes into
        // screenFlipContent.
        screenFlipLayout = view.findViewById(R.id.setting_screen_flip_layout)!!
        screenFlipContent = view.findViewById(R.id.setting_screen_flip_content)!!
        updateScreenFlipText(sharedPref.getScreenFlip())
        view.findViewById<ConstraintLayout>(R.id.setting_theme_layout)!!.setOnClickListener(this)
        view.findViewById<ConstraintLayout>(R.id.setting_view_layout)!!.setOnClickListener(
            this
        )
        view.findViewById<ConstraintLayout>(R.id.setting_remove_ads_layout)!!.setOnClickListener(
            this
        )
        view.findViewById<ConstraintLayout>(R.id.setting_rate_layout)!!.setOnClickListener(
            this
        )
        view.findViewById<ConstraintLayout>(R.id.setting_privacy_layout)!!.setOnClickListener(
            this
        )
        view.findViewById<ConstraintLayout>(R.id.setting_update_layout)!!.setOnClickListener(
            this
        )
        view.findViewById<ConstraintLayout>(R.id.setting_slide_show_layout)!!.setOnClickListener(
            this
        )
        view.findViewById<ConstraintLayout>(R.id.setting_feadback_layout)!!.setOnClickListener(
            this
        )
        // The flip row routes through onClick like the other rows, which opens SettingDialog with
        // kind 1.
        screenFlipLayout.setOnClickListener(this)
        themeContent = view.findViewById(R.id.setting_theme_content)!!
        slideShowContent = view.findViewById(R.id.setting_slide_show_content)!!
        // Seeding from the saved theme lets onThemeChanged tell a real change from a repeat of the
        // current value.
        themeMode = sharedPref.theme
        updateThemeText(themeMode)
        viewContent = view.findViewById(R.id.setting_view_content)!!
        // Falls back to 1 when the key is absent, which updateViewText shows as the month label.
        val viewType: Int =
            sharedPref.defaultPrefs.getInt("key-time-line-type", 1)
        updateViewText(viewType)
        view.findViewById<AppCompatTextView>(R.id.tv_title)!!.setTextColor(
            ContextCompat.getColor(
                view.context,
                if (isNightMode)
                    R.color.dark_fragment_media_title
                else
                    R.color.fragment_media_title
            )
        )
        // A single resolved colour is shared by every row label below.
        val remoteSettingTextColor = ContextCompat.getColor(
            view.context,
            if (isNightMode)
                R.color.dark_setting_remove_ads_text
            else
                R.color.setting_remove_ads_text
        )
        view.findViewById<AppCompatTextView>(R.id.setting_theme_text)!!
            .setTextColor(remoteSettingTextColor)
        view.findViewById<AppCompatTextView>(R.id.setting_remove_ads_text)!!
            .setTextColor(remoteSettingTextColor)
        view.findViewById<AppCompatTextView>(R.id.setting_rate_text)!!
            .setTextColor(remoteSettingTextColor)
        view.findViewById<AppCompatTextView>(R.id.setting_privacy_text)!!
            .setTextColor(remoteSettingTextColor)
        view.findViewById<AppCompatTextView>(R.id.setting_update_text)!!
            .setTextColor(remoteSettingTextColor)
        view.findViewById<AppCompatTextView>(R.id.setting_slide_show_text)!!
            .setTextColor(remoteSettingTextColor)
        view.findViewById<AppCompatTextView>(R.id.setting_feadback_text)!!
            .setTextColor(remoteSettingTextColor)
        view.findViewById<AppCompatTextView>(R.id.setting_screen_flip_text)!!
            .setTextColor(remoteSettingTextColor)
        view.findViewById<AppCompatTextView>(R.id.setting_view_text)!!
            .setTextColor(remoteSettingTextColor)
        // getDrawable can return null, so the bounds are set only when it does not.
        // setCompoundDrawablesRelative uses the drawable's existing bounds rather than its
        // intrinsic size, so without this step the arrow would not show.
        val icRight: Drawable? = ContextCompat.getDrawable(
            view.context,
            if (isNightMode)
                R.drawable.ic_setting_next_dark
            else
                R.drawable.ic_setting_next
        )
        if (icRight != null) {
            icRight.setBounds(0, 0, icRight.intrinsicWidth, icRight.intrinsicHeight)
        }
        // The same drawable instance is placed as the end drawable of all four value views.
        themeContent.setCompoundDrawablesRelative(null, null, icRight, null)
        slideShowContent.setCompoundDrawablesRelative(null, null, icRight, null)
        screenFlipContent.setCompoundDrawablesRelative(null, null, icRight, null)
        viewContent.setCompoundDrawablesRelative(null, null, icRight, null)
        slideShowDialog = SlideShowSettingDialog(view.context)
        slideShowDialog.setListener(this)
        // The first value shown comes from the shared SlideShowSetting. Later changes arrive
        // through onSlideShowSettingChanged.
        slideShowContent.text = "${SlideShowSetting.getInstance(view.context).intervalTime}" + "s"
        val settingContentTextColor = ContextCompat.getColor(
            view.context,
            if (isNightMode)
                R.color.dark_setting_theme_content
            else
                R.color.setting_theme_content
        )
        screenFlipContent.setTextColor(settingContentTextColor)
        themeContent.setTextColor(settingContentTextColor)
        slideShowContent.setTextColor(settingContentTextColor)
        viewContent.setTextColor(settingContentTextColor)
    }

    override fun onTimeTypeChanged(timeType: Int) {
        updateViewText(timeType)
    }

    /**
     * A null view gives a null id, which matches no branch.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.setting_remove_ads_layout -> {
                // activity?.let skips the action when the fragment is not attached to an activity.
                // The context?.let branches below do the same for a missing context.
                activity?.let {
                    AdsHelper.getInstance().removeAds(it)
                }
            }
            R.id.setting_rate_layout -> {
                activity?.let { RateHelper.showRate(it) }
            }
            R.id.setting_privacy_layout -> {
                context?.let {
                    PrivacyActivity.start(
                        it,
                        null,
                        true
                    )
                }
            }
            R.id.setting_update_layout -> {
                activity?.let { UpdateManager().checkInAppUpdate(it) }
            }
            R.id.setting_theme_layout -> {
                context?.let {
                    SettingDialog(
                        it,
                        0,
                        sharedPref,
                        this
                    ).show()
                }
            }
            R.id.setting_slide_show_layout -> {
                // Each tap builds a new dialog wired to this fragment and shows it with show2. The
                // dialog kept in slideShowDialog is not used here.
                val dialog = SlideShowSettingDialog(context).apply {
                    setListener(this@SettingsFragment)
                }
                dialog.show2()
            }
            R.id.setting_view_layout -> {
                context?.let {
                    SettingDialog(
                        it,
                        2,
                        sharedPref,
                        this
                    ).show()
                }
            }
            // Night mode is resolved the same way onViewCreated does it, then passed to
            // FeedbackActivity as the "ui_mode" extra: 2 for night, 1 for day.
            R.id.setting_feadback_layout -> {
                context?.let { context ->
                    val currentChecker = NightModeChecker.instance
                    if (currentChecker == null) {
                        val prefs = PrefsManager.getInstance(context)
                        val newChecker = NightModeChecker()
                        newChecker.listener = prefs
                        newChecker.mode = prefs.theme
                        newChecker.contextRef = WeakReference(context)
                        NightModeChecker.instance = newChecker
                    } else {
                        currentChecker.contextRef = WeakReference(context)
                    }
                    val checker = NightModeChecker.instance!!
                    val isNightMode = checker.isNightMode
                    val uiMode = if (isNightMode) {
                        2
                    } else {
                        1
                    }
                    val intent = Intent(context, FeedbackActivity::class.java)
                    intent.putExtra("ui_mode", uiMode)
                    context.startActivity(intent)
                }
            }
            R.id.setting_screen_flip_layout -> {
                context?.let {
                    SettingDialog(
                        it,
                        1,
                        sharedPref,
                        this
                    ).show()
                }
            }
        }
    }

    /**
     * The activity is recreated only when changed is false and the theme differs from the last one
     * stored. For example, with themeMode 0, a call of (1, false) recreates the activity and (1,
     * true) only updates the label. themeMode is updated afterwards in every case.
     */
    override fun onThemeChanged(theme: Int, changed: Boolean) {
        updateThemeText(theme)
        if (!changed && themeMode != theme) {
            activity?.recreate()
        }
        themeMode = theme
    }

    /**
     * Maps -1, 0 and 1 to their labels. Other values leave the label unchanged.
     */
    fun updateThemeText(theme: Int) {
        when (theme) {
            -1 -> themeContent.setText(R.string.cgallery_setting_follow_system)
            0 -> themeContent.setText(R.string.cgallery_white)
            1 -> themeContent.setText(R.string.cgallery_black)
        }
    }

    /**
     * Maps 0, 1 and 2 to the year, month and day labels. Any other value leaves the previous text
     * in place.
     */
    fun updateViewText(timeType: Int) {
        when (timeType) {
            0 -> viewContent.setText(R.string.setting_view_year)
            1 -> viewContent.setText(R.string.setting_view_month)
            2 -> viewContent.setText(R.string.setting_view_day)
        }
    }
}
