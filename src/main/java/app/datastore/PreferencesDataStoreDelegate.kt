package app.datastore

import android.content.Context

import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

import kotlinx.coroutines.CoroutineScope

/**
 * A delegate to be used to implement a property delegate for preferences DataStore.
 *
 */
class PreferencesDataStoreDelegate(
    val name: String,
    private val produceMigrations: (Context) -> List<DataMigration<Preferences>>,
    private val scope: CoroutineScope
) : ReadOnlyProperty<Context, DataStore<Preferences>> {

    private val lock = Any()

    @Volatile
    private var cachedStore: DataStore<Preferences>? = null

    /**
     * Gets the instance of the DataStore.
     *
     * @param thisRef must be an instance of [Context]
     * @param property not used
     */
    override fun getValue(thisRef: Context, property: KProperty<*>): DataStore<Preferences> {
        // Double-checked locking. The volatile read skips the lock once the store exists, and the
        // re-check under the lock means this delegate creates only one DataStore for its file.
        return cachedStore ?: synchronized(lock) {
            if (cachedStore == null) {
                // The application context feeds both migrations and the file provider, so the
                // store does not keep the Context passed in as thisRef.
                val applicationContext = thisRef.applicationContext
                cachedStore = PreferenceDataStoreFactory.create(
                    corruptionHandler = null,
                    migrations = produceMigrations(applicationContext),
                    scope = scope,
                    produceFile = PreferencesFileProvider(applicationContext, this)
                )
            }
            cachedStore!!
        }
    }
}
