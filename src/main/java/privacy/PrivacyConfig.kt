package privacy

import app.util3.StorageHelper

/** When the private album tells the user about its storage. */
object PrivacyConfig {
    /**
     * The private album's hint (its items go with the app when it is uninstalled) holds only
     * under scoped storage, where those items sit in the app's own storage.
     */
    @JvmStatic
    fun isHintEnabled(): Boolean = StorageHelper.isScopedStorage()
}
