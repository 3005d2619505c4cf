/*
 * Base activity that adjusts orientation handling on API 26, checks storage permissions before
 * setting up directories and the gallery repository, and reads a full-screen flag from the
 * launching intent. onCreate prepares shared state: it registers this activity in the process-wide
 * NightModeChecker singleton and copies its night-mode result into galleryReady. onStart then uses
 * the fullScreen value set in onCreate to choose the window's FLAG_FULLSCREEN state and the decor
 * view's top padding. Subclasses can call setOrientationMode to switch the requested orientation
 * at any time.
 */
package app.fullscreen

import android.app.Activity
import android.app.Application
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.TypedArray
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import java.lang.ref.WeakReference
import java.lang.reflect.Field
import androidx.appcompat.app.AppCompatActivity
import com.fenvaro.photos.gallery.common.ui.detail.GalleryDetailActivity
import androidx.core.content.ContextCompat
import app.display.NightModeChecker
import app.display.StatusBarHelper
import app.prefs.PrefsManager
import app.storage.DirectoryProvider
import app.util3.StorageHelper
import gallery.repository.GalleryRepository

open class FullScreenActivity : AppCompatActivity() {
    @JvmField
    var fullScreen: Boolean = false
    @JvmField
    var galleryReady: Boolean = false

    /**
     * Maps the caller's mode onto ActivityInfo orientation constants: 0 becomes 1 (portrait), 1
     * becomes 0 (landscape), and any other value becomes 2 (user).
     */
    fun setOrientationMode(orientationMode: Int) {
        requestedOrientation = when(orientationMode) {
            0 -> 1
            1 -> 0
            else -> 2
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // On API 26, translucent or floating activities get their requested orientation reset
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            var isTranslucentOrFloating = false

            // Reads the internal Window styleable array and calls the hidden
            // ActivityInfo.isTranslucentOrFloating through reflection. Any failure is printed, and
            // the flag stays false, so the orientation is left unchanged.
            try {
                val styleableRes = Class.forName("com.android.internal.R\$styleable")
                    .getField("Window").get(null) as IntArray
                val array = obtainStyledAttributes(styleableRes)
                val isTranslucentOrFloatingMethod =
                    ActivityInfo::class.java
                        .getMethod("isTranslucentOrFloating", TypedArray::class.java)
                isTranslucentOrFloatingMethod.isAccessible = true
                isTranslucentOrFloating =
                    isTranslucentOrFloatingMethod.invoke(null, *arrayOf<Any?>(array)) as Boolean
                isTranslucentOrFloatingMethod.isAccessible = false
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Only a translucent or floating activity has its mActivityInfo.screenOrientation set
            // to -1 (unspecified). This runs ahead of super.onCreate.
            if (isTranslucentOrFloating) {
                try {
                    val activityInfoField: Field = Activity::class.java.getDeclaredField("mActivityInfo")
                    activityInfoField.isAccessible = true
                    val activityInfo = activityInfoField.get(this) as ActivityInfo
                    activityInfo.screenOrientation = -1
                    activityInfoField.isAccessible = false
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        super.onCreate(savedInstanceState)

        // Starts as true, so below API 23 the setup further down always runs without any runtime
        // check.
        var permissionsGranted = true
        var context: Application = application
        var permissions = arrayOf<String>()
        if (Build.VERSION.SDK_INT >= 23) {
            // Under scoped storage only read access is checked. Otherwise both read and write must
            // be granted.
            permissions = if (StorageHelper.isScopedStorage()) {
                arrayOf("android.permission.READ_EXTERNAL_STORAGE")
            } else {
                arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
            }

            val deniedPermissions = ArrayList<String>()
            val permissionArray = permissions
            val permissionCount = permissions.size

            for(index in 0 until permissionCount) {
                val permission = permissionArray[index]
                // Any result other than PERMISSION_GRANTED counts as denied.
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission)
                }
            }

            // One denied permission is enough to skip directory setup and repository creation.
            // Nothing is requested from the user here.
            permissionsGranted = deniedPermissions.size == 0
        }

        if (permissionsGranted) {
            // The application is passed as the DirectoryProvider only when it implements that
            // interface; otherwise null is passed.
            if (context is DirectoryProvider) {
                StorageHelper.initDirectories(context, context as DirectoryProvider)
            } else {
                StorageHelper.initDirectories(context, null as DirectoryProvider?)
            }

            // The return value is discarded, so this call matters only for what getInstance does
            // with the application context.
            GalleryRepository.getInstance(context)
        }

        // The checker is shared across activities. The first one creates it, with PrefsManager as
        // listener and the saved theme as mode. Every later activity only points contextRef at
        // itself, and the WeakReference does not keep the activity alive.
        val checker = NightModeChecker.instance
        if (checker == null) {
            val newChecker = NightModeChecker()
            val prefs = PrefsManager.getInstance(this)
            newChecker.listener = prefs
            newChecker.mode = prefs.theme
            newChecker.contextRef = WeakReference(this)
            NightModeChecker.instance = newChecker
        } else {
            checker.contextRef = WeakReference(this)
        }

        // Both branches above leave NightModeChecker.instance set before it is read here.
        galleryReady = NightModeChecker.instance!!.isNightMode
        var extras: Bundle? = getIntent()?.getExtras()
        if (extras != null) {
            // getBoolean returns false when the key is absent. A top-level true value wins;
            // otherwise the nested "args" bundle is checked next.
            fullScreen = extras.getBoolean("key-full-screen")
        }

        if (!fullScreen) {
            extras = getIntent()?.getBundleExtra("args")
            extras?.let {
                fullScreen = it.getBoolean("key-full-screen")
            }
        }
    }

    public override fun onStart() {
        super.onStart();
        // Landscape hides the status bar by default.
        val orientation: Int = getResources().getConfiguration().orientation
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }

        // FLAG_FULLSCREEN is set or cleared again from fullScreen, so this value decides the
        // window's final flag state.
        if (this.fullScreen) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            // Every full-screen activity except GalleryDetailActivity pads its decor view down by
            // the status bar height.
            if (this !is GalleryDetailActivity) {
                val statusBarHeight = StatusBarHelper.getStatusBarHeight(this)
                this.getWindow()?.getDecorView()?.setPadding(0, statusBarHeight, 0, 0)
            }
        } else {
            // The padding is reset to 0 so that padding applied on an earlier onStart does not
            // remain after fullScreen becomes false.
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            this.getWindow()?.getDecorView()?.setPadding(0, 0, 0, 0)
        }
    }
}
