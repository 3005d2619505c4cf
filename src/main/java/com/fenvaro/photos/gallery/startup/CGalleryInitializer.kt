/*
 * Runs once through androidx.startup to prepare gallery storage and data access at app launch. It
 * checks storage permissions first: from API 23 it asks only for READ_EXTERNAL_STORAGE under
 * scoped storage, and for READ plus WRITE otherwise. If every checked permission is already
 * granted, it gets the launcher singleton, initializes directories and creates the repository
 * singleton. Whatever the permission result, the returned value is always the GalleryLauncher
 * instance.
 */
package com.fenvaro.photos.gallery.startup

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import app.gallery.GalleryLauncher
import app.storage.DirectoryProvider
import androidx.core.content.ContextCompat
import androidx.startup.Initializer
import gallery.repository.GalleryRepository
import app.util3.StorageHelper

/**
 * Gallery startup initializer. It sets up the storage directories and the gallery
 * repository, but only when storage permissions are already granted.
 */
class CGalleryInitializer : Initializer<Any> {

    /**
     * An empty list means this initializer depends on no other initializer, so App Startup may run
     * it first.
     */
    override fun dependencies(): MutableList<Class<out Initializer<*>>> =
        mutableListOf()

    override fun create(context: Context): Any {
        // Only initialize gallery if permissions are already granted.
        val permissionsGranted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Under scoped storage, write access is not checked, so one missing permission is the
            // most this branch can find.
            val checkPermission = if (StorageHelper.isScopedStorage()) {
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
            } else {
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            // Gathers each permission that is not granted; an empty list afterwards means all of
            // them are held.
            val request = java.util.ArrayList<String>()
            for (permission in checkPermission) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    request.add(permission)
                }
            }
            request.size == 0
        } else {
            true // Below M, permissions granted at install
        }

        if (permissionsGranted) {
            val applicationContext = context.applicationContext
            GalleryLauncher.getInstance()
            // The `as` cast throws ClassCastException if the application context is not an
            // Application.
            val application = applicationContext as Application
            // An application that implements DirectoryProvider is passed as its own provider;
            // otherwise the provider argument is null.
            if (application is DirectoryProvider) {
                StorageHelper.initDirectories(application, application)
            } else {
                StorageHelper.initDirectories(application, null)
            }
            GalleryRepository.getInstance(application)
        }
        // The launcher is still returned when permissions are missing, so callers get the
        // singleton even though directories and repository were skipped.
        return GalleryLauncher.getInstance()
    }
}
