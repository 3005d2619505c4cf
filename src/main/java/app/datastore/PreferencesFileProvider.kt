package app.datastore

import android.content.Context

import java.io.File

/**
 * A files provider for the preferences datastore.
 *
 * Provides the [File] where the DataStore is stored.
 */
class PreferencesFileProvider(
    private val applicationContext: Context,
    private val delegate: PreferencesDataStoreDelegate,
) : () -> File {

    /**
     * Resolves to filesDir/datastore/<name>.preferences_pb. For example, name "settings" gives
     * datastore/settings.preferences_pb.
     */
    override fun invoke(): File = File(
        applicationContext.applicationContext.filesDir,
        "datastore/" + (delegate.name + ".preferences_pb")
    )

}
