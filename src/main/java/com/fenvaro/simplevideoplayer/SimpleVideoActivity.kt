/*
 * Hosts a full-screen video player for the URI in the launching intent, with overlay controls that
 * one onClick dispatches by view id. onCreate binds the views and builds the PlayerHolder, whose
 * primary is used as the ExoPlayer and whose secondary is used as the AudioManager. onStart checks
 * storage permissions, loads the media and restores the PlayerState that onStop saved; onStop
 * records position, window and play-when-ready and then stops the player. A ContentObserver on
 * system settings keeps savedVolume and the mute icon in step with volume changes made elsewhere.
 * Screenshots are copied from the video surface and written as JPEG by the companion
 * saveScreenshot, either through MediaStore or as a file in the public Pictures directory.
 */
package com.fenvaro.simplevideoplayer

import android.Manifest
import android.content.ComponentName
import android.content.ContentValues
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.database.ContentObserver
import android.database.Cursor
import android.graphics.Bitmap
import android.media.AudioManager
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.provider.Settings
import android.support.v4.media.session.MediaSessionCompat
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.view.WindowManager
import android.widget.RadioGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.fenvaro.simplevideoplayer.widget.ValueRadioButton
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerControlView
import com.google.android.exoplayer2.ui.StyledPlayerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import device.orientation.OrientationLocker
import app.player.PlayerState
import app.player2.PlayerHolder
import app.resources.SpeedChangeListener
import videoeditor.trimmer.videoeffects.glitch.R
import java.io.File
import java.io.FileOutputStream

class SimpleVideoActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Created on first use; onStart activates it, onStop deactivates it and onDestroy releases it,
     * each through getMediaSession.
     */
    private val session by lazy {
        MediaSessionCompat(this.applicationContext, packageName, ComponentName(packageName, "javaClass"), null)
    }

    private lateinit var mOrientationHelper: OrientationLocker

    private fun getMediaSession(): MediaSessionCompat = session

    /**
     * Bridges the session and the ExoPlayer; onStart attaches the player and onStop detaches it
     * with setPlayer(null).
     */
    private val mediaSessionConnector by lazy {
        MediaSessionConnector(session)
    }

    /**
     * Builds one PlayerState through DefaultPlaybackStateInitializer on its first read in
     * onCreate, which hands it to PlayerHolder.
     */
    private val initialPlaybackState by lazy(DefaultPlaybackStateInitializer)

    lateinit var mPlayerHolder: PlayerHolder

    private lateinit var mPlayerView: StyledPlayerView

    private lateinit var mTitleTextView: AppCompatTextView

    lateinit var mSpeedTextView: AppCompatTextView

    private lateinit var mLockGroup: Group

    private lateinit var mLockImageView: AppCompatImageView

    private lateinit var mMuteImageView: AppCompatImageView

    private lateinit var mScreenshotImageView: AppCompatImageView

    private lateinit var mResizeImageButton: AppCompatImageButton

    private lateinit var mFullscreenImageButton: AppCompatImageButton

    /**
     * Registered at the end of onCreate and unregistered in onDestroy.
     */
    private lateinit var mContentObserver: ContentObserver

    /**
     * Latest screenshot save, set both here and by PixelCopyListener; onDestroy cancels it unless
     * it is already cancelled.
     */
    var screenshotJob: Job? = null

    /**
     * Music volume to restore on unmute; it is read in onCreate, refreshed by the content observer
     * and captured just before muting.
     */
    private var savedVolume = 0

    /**
     * Raised when muting, so the observer's next notification, caused by our own
     * setStreamVolume(0), does not overwrite savedVolume with 0; the observer clears it after that
     * one notification.
     */
    private var ignoreVolumeChange = false

    /**
     * Time of the last screenshot tap in milliseconds, used for the 500 ms debounce.
     */
    private var lastScreenshotTime = 0L

    /**
     * Links the request made in onStart to its result in onRequestPermissionsResult.
     */
    private val permissionRequestCode = 100

    /**
     * From API 30 only read access is requested; lower levels ask for write access as well.
     */
    private val requiredPermissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
    } else {
        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /**
     * Returns true only if every permission is granted, stopping at the first denied one; an empty
     * array yields true.
     */
    private fun hasPermissions(permissions: Array<String>): Boolean {
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    /**
     * Both modes lay content out behind the system bars with stable insets. True leaves the bars
     * shown, while false also hides the status and navigation bars with sticky immersive, so a
     * swipe reveals them only briefly.
     */
    private fun setImmersiveMode(immersive: Boolean) {
        if (immersive) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        } else {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }

    /**
     * Dispatches every overlay control by view id; a null view or any other id does nothing.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ib_back -> finish()
            R.id.tv_speed -> {
                mPlayerView.hideController()
                // Current speed, used to pre-check the matching option, e.g. 1.5 checks the button
                // whose value converts to 1.5f. The comparison is an exact float match, so a speed
                // with no matching button leaves none checked.
                val speed = (mPlayerHolder.primary as ExoPlayer).playbackParameters.speed
                val speedDialog = LayoutInflater.from(this).inflate(R.layout.simple_layout_dialog_speed, null, false)
                val radioGroup = speedDialog.findViewById<RadioGroup>(R.id.rg_speed)!!
                for (i in 0 until radioGroup.childCount) {
                    val childAt = radioGroup.getChildAt(i) ?: continue
                    if (childAt is ValueRadioButton) {
                        childAt.isChecked = speed == childAt.value.toFloat()
                    }
                }
                // The listener is attached only after the pre-check loop, so setting isChecked
                // above does not fire it.
                radioGroup.setOnCheckedChangeListener(SpeedChangeListener(this))
                AlertDialog.Builder(this, R.style.Dialog_Simple_Speed)
                    .setView(speedDialog)
                    .setTitle(R.string.exo_controls_playback_speed)
                    .setCancelable(true)
                    .create()
                    .apply {
                        // The background is set on the created dialog's window before show(); the
                        // safe call skips this if the window is null.
                        window?.setBackgroundDrawableResource(R.drawable.simple_drawable_bg_dialog_speed)
                    }.show()
            }
            R.id.iv_mute -> {
                // Muting stores the current music volume and sets it to 0 with no UI flags.
                // ignoreVolumeChange is raised first so that the resulting settings notification
                // does not replace savedVolume with 0.
                if (!mMuteImageView.isSelected) {
                    ignoreVolumeChange = true
                    savedVolume = (mPlayerHolder.secondary as AudioManager).getStreamVolume(AudioManager.STREAM_MUSIC)
                    (mPlayerHolder.secondary as AudioManager).setStreamVolume(
                        AudioManager.STREAM_MUSIC, 0, 0
                    )
                    mMuteImageView.isSelected = true
                } else {
                    // Unmuting restores savedVolume, raised to at least 1 so that a screen that
                    // started at volume 0 still becomes audible, e.g. savedVolume 0 becomes 1.
                    if (savedVolume <= 0) savedVolume = 1
                    (mPlayerHolder.secondary as AudioManager).setStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        savedVolume, 0
                    )
                    mMuteImageView.isSelected = false
                }
            }
            R.id.iv_lock -> {
                // Locking hides the group_lock controls, hides the system bars and disables the
                // orientation listener; unlocking reverses all three. While locked, the controller
                // visibility listener leaves the bars alone.
                if (!mLockImageView.isSelected) {
                    mLockGroup.visibility = View.GONE
                    setImmersiveMode(false)
                    mLockImageView.isSelected = true
                    mOrientationHelper.orientationListener.disable()
                } else {
                    mLockGroup.visibility = View.VISIBLE
                    setImmersiveMode(true)
                    mLockImageView.isSelected = false
                    mOrientationHelper.orientationListener.enable()
                }
            }
            R.id.ib_fullscreen -> {
                // switch between portrait and landscape
                if (mOrientationHelper.portrait) {
                    mOrientationHelper.activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                } else {
                    mOrientationHelper.activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
                // The portrait flag is flipped by hand after the request, and
                // onConfigurationChanged reads it to set the fullscreen button's selected state.
                mOrientationHelper.portrait = !mOrientationHelper.portrait
            }
            R.id.iv_screenshot -> {
                // A tap within 500 ms of the previous one is dropped and also restarts the window,
                // so in a run of taps each under 500 ms apart only the first takes a screenshot.
                if (System.currentTimeMillis() - lastScreenshotTime < 500) {
                    lastScreenshotTime = System.currentTimeMillis()
                    return
                }
                lastScreenshotTime = System.currentTimeMillis()

                Toast.makeText(this, R.string.simple_screen_shots_now, Toast.LENGTH_SHORT).show()

                // From API 24 a SurfaceView is read with PixelCopy into a bitmap of the view's
                // size. The copy completes asynchronously on the view's handler, where
                // PixelCopyListener saves the bitmap or reports failure.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val surfaceView = mPlayerView.videoSurfaceView
                    if (surfaceView is SurfaceView) {
                        val surface = surfaceView.holder.surface
                        // A surface that is not valid, for example one not yet created or already
                        // destroyed, cannot be copied, so the failure toast is shown instead.
                        if (!surface.isValid) {
                            Toast.makeText(this, getString(R.string.simple_screen_shots_fail), Toast.LENGTH_SHORT).show()
                            return

                        }
                        val createBitmap = Bitmap.createBitmap(
                            surfaceView.width,
                            surfaceView.height,
                            Bitmap.Config.ARGB_8888
                        )
                        PixelCopy.request(
                            surfaceView, createBitmap, PixelCopyListener(
                                this, createBitmap
                            ),
                            surfaceView.handler
                        )
                        // Returning here skips the TextureView path below.
                        return
                    }
                }
                // Otherwise the video surface is taken as a TextureView and its current frame is
                // read through its bitmap getter. Saving runs on the main dispatcher, and a null
                // bitmap makes saveScreenshot show the failure toast.
                screenshotJob = GlobalScope.launch(Dispatchers.Main) {
                    saveScreenshot(
                        this@SimpleVideoActivity,
                        (mPlayerView.videoSurfaceView as TextureView).bitmap
                    )
                }
            }
            R.id.ib_resize -> {
                // Cycles through the AspectRatioFrameLayout modes FIT(0), FIXED_WIDTH(1),
                // FIXED_HEIGHT(2), FILL(3) and ZOOM(4). For example, ZOOM 4 + 1 = 5 exceeds ZOOM
                // and wraps back to FIT, and each new mode gets its own icon.
                var resizeMode = mPlayerView.resizeMode + 1

                if (resizeMode > AspectRatioFrameLayout.RESIZE_MODE_ZOOM) {
                    resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                }
                mPlayerView.resizeMode = resizeMode

                when (resizeMode) {
                    AspectRatioFrameLayout.RESIZE_MODE_FIT ->
                        mResizeImageButton.setImageResource(R.drawable.simple_playpage_ic16_fit)
                    AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH ->
                        mResizeImageButton.setImageResource(R.drawable.simple_playpage_ic13_fit_width)
                    AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT ->
                        mResizeImageButton.setImageResource(R.drawable.simple_playpage_ic19_fit_height)
                    AspectRatioFrameLayout.RESIZE_MODE_FILL ->
                        mResizeImageButton.setImageResource(R.drawable.simple_playpage_ic15_stretch)
                    AspectRatioFrameLayout.RESIZE_MODE_ZOOM ->
                        mResizeImageButton.setImageResource(R.drawable.simple_playpage_ic14_full)
                }
            }
        }
    }

    /**
     * Only refreshes the fullscreen button, which is selected exactly when the portrait flag kept
     * by the ib_fullscreen click is false.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        mFullscreenImageButton.isSelected = !mOrientationHelper.portrait
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Lays content out behind the system bars from the start; the controller visibility
        // listener then toggles the bars.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        // The flag is needed for the bar colors to take effect. 100 shl 24 puts 100 in the alpha
        // byte and zero in RGB, giving black at about 39% opacity.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = 100 shl 24
        window.navigationBarColor = 100 shl 24

        // From API 28 the layout may extend into display cutouts on the short edges; the
        // attributes object is assigned back to the window so the change is applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes.run {
                layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                window.attributes = this
            }
        }

        setContentView(R.layout.simple_activity_simple_video)

        // Each view is required: the !! throws at once if the layout lacks the id, so later code
        // can use the lateinit fields without checks.
        mPlayerView = findViewById(R.id.player_view)!!
        mLockGroup = mPlayerView.findViewById(R.id.group_lock)!!
        mTitleTextView = mPlayerView.findViewById(R.id.tv_title)!!
        mSpeedTextView = mPlayerView.findViewById(R.id.tv_speed)!!
        mLockImageView = mPlayerView.findViewById(R.id.iv_lock)!!
        mMuteImageView = mPlayerView.findViewById(R.id.iv_mute)!!
        mScreenshotImageView = mPlayerView.findViewById(R.id.iv_screenshot)!!
        mFullscreenImageButton = mPlayerView.findViewById(R.id.ib_fullscreen)!!
        mResizeImageButton = mPlayerView.findViewById(R.id.ib_resize)!!

        mSpeedTextView.setOnClickListener(this)
        mMuteImageView.setOnClickListener(this)
        mLockImageView.setOnClickListener(this)
        mFullscreenImageButton.setOnClickListener(this)
        mResizeImageButton.setOnClickListener(this)
        mScreenshotImageView.setOnClickListener(this)
        mPlayerView.findViewById<AppCompatImageButton>(R.id.ib_back)!!.setOnClickListener(this)

        // Ties the system bars to the controller: the bars are shown while it is visible and
        // hidden when it hides. The listener does nothing while the lock is on, so the bars stay
        // hidden.
        mPlayerView.setControllerVisibilityListener(StyledPlayerControlView.VisibilityListener { visibility ->

            if (mLockImageView.isSelected) {
                return@VisibilityListener
            }

            setImmersiveMode(visibility == View.VISIBLE)
        })

        // The OrientationLocker must exist before onResume enables its listener or any click uses
        // it.
        mOrientationHelper = OrientationLocker(this)
        // Hardware volume keys adjust the music stream, the same stream the mute button changes.
        volumeControlStream = AudioManager.STREAM_MUSIC
        // This first read builds the PlayerState through the lazy initializer; PlayerHolder
        // receives it together with the player view.
        val playbackState = initialPlaybackState
        mPlayerHolder = PlayerHolder(this, playbackState, mPlayerView)

        (mPlayerHolder.primary as ExoPlayer).addListener(object : Player.EventListener {
            // Reaching STATE_ENDED finishes the activity, so the screen closes when the video is
            // over.
            override fun onPlaybackStateChanged(playbackState: Int) {
                if (Player.STATE_ENDED == playbackState) {
                    finish()
                }
            }
        })

        // The mute icon starts selected when the music volume is already 0.
        savedVolume = (mPlayerHolder.secondary as AudioManager).getStreamVolume(AudioManager.STREAM_MUSIC)
        mMuteImageView.isSelected = savedVolume <= 0

        // keeps the mute button in sync with volume changes made outside the app
        mContentObserver = object : ContentObserver(Handler(mainLooper)) {
            override fun onChange(selfChange: Boolean) {
                super.onChange(selfChange)

                // Exactly one notification is skipped after our own mute, so savedVolume keeps the
                // level from before muting; unmutes and outside changes are read normally.
                if (!ignoreVolumeChange) {
                    savedVolume = (mPlayerHolder.secondary as AudioManager).getStreamVolume(AudioManager.STREAM_MUSIC)
                    mMuteImageView.isSelected = savedVolume <= 0
                }
                ignoreVolumeChange = false
            }
        }
        // Passing true for descendants means a change under any Settings.System path calls
        // onChange.
        contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, mContentObserver)
    }

    /**
     * Cancels a pending screenshot save, then releases the player and the media session and
     * unregisters the observer. The player is released only here; onStop merely stops it.
     */
    override fun onDestroy() {
        super.onDestroy()

        screenshotJob?.run {
            if (!isCancelled) {
                cancel()
            }
        }

        (mPlayerHolder.primary as ExoPlayer).release()

        getMediaSession().release()

        contentResolver.unregisterContentObserver(mContentObserver)
    }

    /**
     * Orientation tracking is off while the activity is not in the foreground and is switched back
     * on in onResume.
     */
    override fun onPause() {
        super.onPause()

        mOrientationHelper.orientationListener.disable()
    }

    /**
     * Once storage access is granted, onStart runs again so the media is loaded; if access is
     * still denied, a toast is shown and nothing plays.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == permissionRequestCode) {
            if (hasPermissions(requiredPermissions)) {
                onStart()
            } else {
                if (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) ActivityCompat.shouldShowRequestPermissionRationale(this, requiredPermissions[0]!!)
                    else ActivityCompat.shouldShowRequestPermissionRationale(this, requiredPermissions[0]!!) && ActivityCompat.shouldShowRequestPermissionRationale(this, requiredPermissions[1]!!)) {
                    Toast.makeText(this, "We need storage permission to play video", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this, "We need storage permission to play video", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        mOrientationHelper.orientationListener.enable()
    }

    /**
     * Runs on each return to the foreground and again after permissions are granted. Without
     * permissions it requests them and returns before touching the player.
     */
    override fun onStart() {
        super.onStart()

        if (!hasPermissions(requiredPermissions)) {
            ActivityCompat.requestPermissions(this, requiredPermissions, permissionRequestCode)
            return
        }

        // With a data URI, the holder builds a media source for it and playback is prepared.
        // Without one nothing is loaded, but the session is still attached below.
        if (intent.data != null) {
            (mPlayerHolder.primary as ExoPlayer).setMediaSource(mPlayerHolder.createMediaSource(intent.data!!))

            (mPlayerHolder.primary as ExoPlayer).run {
                // playWhenReady is set before prepare and then overwritten by the saved
                // PlayerState. Its whenReady, window index and position come from onStop, so a
                // return from the background resumes where playback stopped.
                playWhenReady = true
                prepare()

                //if you don't want to change the playback state,delete it.
                (mPlayerHolder.quaternary as PlayerState).run {
                    playWhenReady = whenReady
                    seekTo(window, position)
                }
            }
        }

        // The player is attached here and detached in onStop, so the session is active only while
        // the activity is started.
        mediaSessionConnector.setPlayer(mPlayerHolder.primary as ExoPlayer)

        getMediaSession().isActive = true

        val title = intent.getStringExtra("extra_title")

        //display title,priority extra_title,file name,file meta data
        if (!TextUtils.isEmpty(title)) {
            mTitleTextView.text = title
        } else {
            val uri = intent.data
            // Without a data URI there is no name to show, so the title is left as it is.
            uri ?: return

            // Schemes other than file and content leave the title unchanged.
            if (uri.scheme == "file") {
                mTitleTextView.text = uri.lastPathSegment
            } else if (uri.scheme == "content") {
                var cursor: Cursor? = null
                try {
                    // Only DISPLAY_NAME is requested. A null cursor fails the isClosed == false
                    // check, because null == false is false.
                    cursor = contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                    if (cursor?.isClosed == false) {
                        if (cursor.moveToFirst()) {
                            val columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)

                            // getColumnIndex returns -1 when the column is absent, which leaves
                            // the title unchanged.
                            if (columnIndex > -1) {
                                mTitleTextView.text = cursor.getString(columnIndex)
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Query failures are logged and playback continues; finally closes the cursor
                    // whether or not it was read.
                    e.printStackTrace()
                } finally {
                    cursor?.run {
                        close()
                    }
                }
            }
        }
    }

    /**
     * State is captured before stop() so that onStart can restore it after the media source is set
     * again. The player instance is kept for the next onStart and released only in onDestroy.
     */
    override fun onStop() {
        super.onStop()

        mOrientationHelper.orientationListener.disable()

        //save playback state
        val playbackState = mPlayerHolder.quaternary as PlayerState
        val player = mPlayerHolder.primary as ExoPlayer
        playbackState.run {
            position = player.currentPosition
            window = player.currentWindowIndex
            whenReady = player.playWhenReady
        }

        player.stop()
        mediaSessionConnector.setPlayer(null)
        getMediaSession().isActive = false
    }

    companion object {
        /**
         * Writes the bitmap as a quality-100 JPEG named IMG_<millis>.jpeg under
         * Pictures/Screenshots and shows the path in a toast; a null bitmap only shows the failure
         * toast. The screenshot button is disabled during the write and re-enabled on every exit
         * from the try, including the catch.
         */
        fun saveScreenshot(activity: SimpleVideoActivity, bitmap: Bitmap?) {
            if (bitmap != null) {
                activity.mScreenshotImageView.isEnabled = false
                try {
                    // On API 29 and later without legacy external storage, the image goes through
                    // MediaStore. A row with name, type, dates, size and RELATIVE_PATH is
                    // inserted, then the JPEG is streamed into the returned URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy()) {
                        val currentTimeMillis = System.currentTimeMillis()
                        val sb = StringBuilder()
                                .append(Environment.DIRECTORY_PICTURES)
                                .append("/Screenshots")
                        val fileName = "IMG_$currentTimeMillis"
                        // This path only feeds the toast, e.g.
                        // Pictures/Screenshots/IMG_<millis>.jpeg; the actual location comes from
                        // RELATIVE_PATH.
                        val path = "$sb/$fileName.jpeg"

                        val contentValues = ContentValues()

                        contentValues.apply {
                            put(MediaStore.Images.Media.DISPLAY_NAME, "$fileName.jpeg")
                            put(MediaStore.Images.Media.TITLE, fileName)
                            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                            put(MediaStore.Images.Media.DATE_TAKEN, currentTimeMillis)
                            put(MediaStore.Images.Media.DATE_ADDED, currentTimeMillis)
                            put(MediaStore.Images.Media.DATE_MODIFIED, currentTimeMillis)
                            put(MediaStore.Images.Media.WIDTH, bitmap.width)
                            put(MediaStore.Images.Media.HEIGHT, bitmap.height)
                            put(MediaStore.Images.Media.RELATIVE_PATH, "${Environment.DIRECTORY_PICTURES}".plus("/Screenshots"))

                        }

                        val insert = activity.applicationContext.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)

                        val openOutputStream = if (insert != null) activity.applicationContext.contentResolver.openOutputStream(insert) else null

                        // If insert returns null or no stream opens, nothing is written and no
                        // toast appears, but the button is still re-enabled.
                        if (openOutputStream != null) {
                            // use closes the stream after compressing, even if compress or flush
                            // throws.
                            openOutputStream.use {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, openOutputStream)
                                openOutputStream.flush()
                            }
                            val string = activity.getString(R.string.simple_screen_shots_successful)
                            Toast.makeText(activity, String.format(string, path), Toast.LENGTH_SHORT).show()
                        }
                        activity.mScreenshotImageView.isEnabled = true
                        return
                    }

                    // Otherwise the file is written straight into the public Pictures/Screenshots
                    // directory, which is created if it is missing.
                    val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).path
                    val file = File(path + File.separator + "Screenshots")
                    if (!file.exists()) {
                        file.mkdirs()
                    }
                    val sb2 = StringBuilder()
                    sb2.append(file.path)
                    sb2.append(File.separator)
                    sb2.append("IMG_")
                    sb2.append(System.currentTimeMillis())
                    val sb3 = sb2.toString() + ".jpeg"
                    val output = FileOutputStream(File(sb3))
                    output.use {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output)
                        output.flush()
                    }
                    // Scanning registers the new file with the media store so it shows up in
                    // galleries.
                    MediaScannerConnection.scanFile(
                        activity.applicationContext,
                        arrayOf(sb3),
                        null,
                        null
                    )
                    val string2 = activity.getString(R.string.simple_screen_shots_successful)
                    Toast.makeText(activity, String.format(string2, sb3), Toast.LENGTH_SHORT).show()
                    activity.mScreenshotImageView.isEnabled = true
                } catch (e: Exception) {
                    // Any exception in either branch, such as a write error, shows the failure
                    // toast and re-enables the button.
                    Toast.makeText(activity, activity.getString(R.string.simple_screen_shots_fail), Toast.LENGTH_SHORT).show()
                    e.printStackTrace()
                    activity.mScreenshotImageView.isEnabled = true
                }
                return
            }
            Toast.makeText(activity, activity.getString(R.string.simple_screen_shots_fail), Toast.LENGTH_SHORT).show()
        }
    }
}
