package datastore

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences

import app.datastore.NoMigrations
import app.datastore.PreferencesDataStoreDelegate

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** The app's preferences store (file "settings"), one instance for the process. */
val Context.dataStore: DataStore<Preferences> by PreferencesDataStoreDelegate(
    "settings", NoMigrations, CoroutineScope(Dispatchers.IO + SupervisorJob())
)
