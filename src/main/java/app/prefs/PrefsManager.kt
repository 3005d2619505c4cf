package app.prefs

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.preference.PreferenceManager
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys

/**
 * Holds two SharedPreferences stores: the default preferences for screen flip and theme, and an
 * encrypted store for the private password. The init block builds the encrypted store on API 23
 * and above, and falls back to the default preferences if building it throws; below API 23 both
 * fields point at the default preferences. The password getter and setter use the same SDK check,
 * so reads go to the store that writes used. getInstance keeps one instance, built from the
 * context passed on the first call.
 */
class PrefsManager(context: Context) {
    private val encryptedPrefs: SharedPreferences
    val defaultPrefs: SharedPreferences

    fun getScreenFlip(): Int {
        // Returns -1 when no value has been saved yet.
        return defaultPrefs.getInt("key_screen_flip", -1)
    }

    fun setScreenFlip(screenFlip: Int) {
        val editor = defaultPrefs.edit()
        editor.putInt("key_screen_flip", screenFlip)
        // apply commits to memory at once and writes to disk in the background.
        editor.apply()
    }

    /**
     * Read-only here, and -1 when no value has been saved.
     */
    val theme: Int
        get() = defaultPrefs.getInt("key_theme", -1)

    val privatePassword: String?
        get() {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                encryptedPrefs.getString("key_prefs_private_password", null)
            } else {
                defaultPrefs.getString("key_prefs_private_password", null)
            }
        }

    /**
     * Passing null to putString removes the key, so the getter returns null afterwards.
     */
    fun setPrivatePassword(password: String?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val editor = encryptedPrefs.edit()
            editor.putString("key_prefs_private_password", password)
            editor.apply()
        } else {
            val editor = defaultPrefs.edit()
            editor.putString("key_prefs_private_password", password)
            editor.apply()
        }
    }

    init {
        // Falls back to the default preferences when the encrypted store can't be created
        encryptedPrefs = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // Gets the alias of an AES-256-GCM master key held in the Android Keystore,
                // creating the key if it does not exist.
                val masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
                EncryptedSharedPreferences.create(
                    APP_SHARED_PREFS,
                    masterKeyAlias,
                    context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                )
            } catch (ignore: Exception) {
                PreferenceManager.getDefaultSharedPreferences(context)
            }
        } else {
            PreferenceManager.getDefaultSharedPreferences(context)
        }
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context)
    }

    companion object {
        private const val APP_SHARED_PREFS = "app_shared_prefs"
        private var instance: PrefsManager? = null

        /**
         * Synchronized, so concurrent first calls still create only one instance; later calls
         * ignore their context.
         */
        @Synchronized
        fun getInstance(context: Context): PrefsManager {
            if (instance == null) {
                instance = PrefsManager(context)
            }
            return instance!!
        }
    }
}
