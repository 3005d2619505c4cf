/*
 * Supplies the migration list for a preferences DataStore; invoking it with any Context returns an
 * empty list.
 */
package app.datastore

import android.content.Context

import androidx.datastore.core.DataMigration
import androidx.datastore.preferences.core.Preferences

/** No-op preferences migrations. */
object NoMigrations : (Context) -> List<DataMigration<Preferences>> {
    override fun invoke(context: Context): List<DataMigration<Preferences>> = emptyList()
}
