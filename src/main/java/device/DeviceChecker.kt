package device

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import android.telephony.TelephonyManager
import android.view.View
import java.util.Locale

/**
 * Answers questions about this device and its locale: the layout direction, whether the privacy
 * consent must be asked and whether the device can show the gift (promotion) entries.
 */
object DeviceChecker {
    /** Countries whose users must give their consent first: the EEA, the UK and Switzerland. */
    private val CONSENT_COUNTRIES = setOf(
        "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
        "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO",
        "GB", "CH"
    )

    /** Regions where Google Play is not served. */
    private val NO_PLAY_COUNTRIES = setOf("CN", "IR", "KP", "SY", "CU")

    @JvmStatic
    fun isRtl(context: Context): Boolean =
        context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

    /** True when the SIM, network or locale country is one where the consent must be asked. */
    @JvmStatic
    fun isPrivacyRequired(context: Context): Boolean {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val country = listOf(tm?.simCountryIso, tm?.networkCountryIso, Locale.getDefault().country)
            .firstOrNull { !TextUtils.isEmpty(it) } ?: return false
        return country.uppercase(Locale.ROOT) in CONSENT_COUNTRIES
    }

    /**
     * The gift entries are Google Play pages of other apps, so they are shown only where the
     * device's locale is not in a region that has no Google Play.
     */
    @JvmStatic
    fun isSupported(): Boolean = Locale.getDefault().country.uppercase(Locale.ROOT) !in NO_PLAY_COUNTRIES

    @JvmStatic
    fun isDeviceSupported(): Boolean = isSupported()

    @JvmStatic
    fun isAllowed(): Boolean = isSupported()

    @JvmStatic
    fun isGiftSupported(): Boolean = isSupported()

    @JvmStatic
    fun isGiftEnabled(): Boolean = isSupported()

    /** True when the Google Play store app is installed. */
    @JvmStatic
    fun checkGooglePlay(context: Context): Boolean = try {
        context.packageManager.getPackageInfo("com.android.vending", 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
