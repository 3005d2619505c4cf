/*
 * This test writes one string preference through the context's dataStore and reads it back from
 * the first emission of the data flow. It also checks that the application context returns the
 * same store instance. The store's data sits in filesDir under datastore/settings.preferences_pb,
 * the path that the preferences DataStore uses for a store named "settings".
 */
package datastore

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The app's preferences store keeps what the theme sync writes, in one file for the process. */
@RunWith(RobolectricTestRunner::class)
class AppDataStoreTest {

    @Test
    fun storedValueIsReadBackFromTheSettingsFile() {
        val context = RuntimeEnvironment.getApplication()
        val key = stringPreferencesKey("theme_last_modified")
        // runBlocking makes the suspending edit finish before the read, so first() already sees
        // the new value.
        runBlocking {
            context.dataStore.edit { it[key] = "Wed, 16 Dec 2026 06:00:00 GMT" }
            assertEquals("Wed, 16 Dec 2026 06:00:00 GMT", context.dataStore.data.first()[key])
        }
        assertSame(context.dataStore, context.applicationContext.dataStore)
        assertTrue(File(context.filesDir, "datastore/settings.preferences_pb").isFile)
    }
}
