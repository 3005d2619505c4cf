/*
 * Robolectric tests of the video editor screen. Clips are small files whose width, height and
 * duration are registered with the shadow metadata retriever. open passes their paths to the
 * activity and waits until it has one layer per clip. Each test taps a tool, finds its panel
 * fragment by tag and works the panel's controls. It then checks both the engine-side layers and
 * the draft items. Helpers idle the main looper in rounds so work from other threads can post
 * back, and lay out recycler views at a fixed size so rows exist. Tests that change system
 * properties, the default time zone or the theme table put them back.
 */
package com.fenvaro.videoeditor.ui.editor

import android.content.Intent
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.app.Activity
import app.actions.VideoEditAction
import devicemedia.MediaStoreProvider
import android.content.DialogInterface
import android.os.Environment
import android.widget.TextView
import app.preview.PreviewFragment
import app.preview.ShareFragment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import app.network.ApiClient
import contentserver.ContentServer
import solnelor.AudioEditFragment
import solnelor.AudioListAdapter
import solnelor.MusicAction
import solnelor.AudioListFragment
import solnelor.AudioPickerFragment
import solnelor.AudioTrackFragment
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import android.graphics.Bitmap
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import app.editor.sticker.StickerAction
import app.editor.text.TextEditorFragment
import app.sticker2.TextLayer
import app.util.Md5Utils
import com.fenvaro.videoeditor.db.ThemeDb
import com.fenvaro.videoeditor.vo.Effect
import com.fenvaro.videoeditor.vo.StickerLayerItem
import com.fenvaro.videoeditor.vo.TextLayerItem
import com.fenvaro.videoeditor.vo.Theme
import editor.theme.ThemeEditorPresenter
import editor.theme.ThemeFragment
import effects.EffectEditFragment
import sticker.shop.StickerFragment
import java.nio.file.Files
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.editor.background.BackgroundFragment
import app.volume.VolumeFragment
import com.fenvaro.photos.imageprocs.crop.CropRatio
import editor.crop.CropFragment
import editor.filter.FilterFragment
import ui.canvas.CanvasFragment
import video.trim.TrimFragment
import videoeditor.trimmer.videoeffects.glitch.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.util.TimeZone

/** The video editor: each tool of its table opens its panel and the panel's choice reaches the clip and the draft. */
@RunWith(RobolectricTestRunner::class)
class VideoEditActivityTest {

    /**
     * Only a few header bytes are written; what the editor learns about the clip comes from the
     * metadata registered by describe.
     */
    private fun video(name: String, ms: Long): String {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
        file.writeBytes(byteArrayOf(0, 0, 0, 24, 'f'.code.toByte(), 't'.code.toByte(), 'y'.code.toByte(), 'p'.code.toByte()))
        return describe(file, ms)
    }

    /** Describes the file to the host as a 1280x720 video of ms milliseconds. */
    private fun describe(file: File, ms: Long): String {
        // Metadata is keyed by the file's path, so it must be registered under the same path the
        // activity opens.
        val source = DataSource.toDataSource(file.path)
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, ms.toString())
        return file.path
    }

    /**
     * Idles the main looper every 20 ms until the condition holds or ten seconds pass. It returns
     * without failing at the deadline, leaving the assertions that follow to report it.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    /**
     * Each path gets the mime type video/mp4, one list entry per path in the same order.
     */
    private fun open(vararg paths: String): VideoEditActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoEditActivity::class.java)
            .putStringArrayListExtra("data_source_path_list", arrayListOf(*paths))
            .putStringArrayListExtra("mime_type_list", ArrayList(paths.map { "video/mp4" }))
        val activity = Robolectric.buildActivity(VideoEditActivity::class.java, intent).setup().get()
        // Tests wait until there is one layer per path before touching the timeline.
        waitFor { activity.layers.size == paths.size }
        return activity
    }

    /**
     * Ten rounds of idling plus a 10 ms sleep give work on other threads time to post results to
     * the main looper, and have them run.
     */
    private fun idle() = repeat(10) { ShadowLooper.idleMainLooper(); Thread.sleep(10) }

    private fun tap(activity: VideoEditActivity, id: Int) {
        activity.findViewById<View>(id)!!.performClick()
        idle()
    }

    /**
     * Idles first so that a fragment transaction committed by the preceding tap has run; the !!
     * throws if no fragment has the tag.
     */
    private fun panel(activity: VideoEditActivity, tag: String?): Fragment {
        idle()
        return activity.supportFragmentManager.findFragmentByTag(tag)!!
    }

    /**
     * Runs only one idle of the main looper, not the ten rounds used by the activity tap.
     */
    private fun Fragment.tap(id: Int) {
        requireView().findViewById<View>(id)!!.performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun playsAndSeeksOnTheTimeline() {
        // Clip lengths of 5000 ms and 3000 ms add up to 8000 ms, which the player and the timeline
        // report in microseconds as 8_000_000.
        val activity = open(video("a.mp4", 5000), video("b.mp4", 3000))
        val player = activity.binding.editPlayer
        assertEquals(2, activity.draft.items.size)
        assertEquals(8_000_000L, player.durationUs)
        assertEquals(8_000_000L, activity.binding.timeLineSeekBar.getTimeLineTotalDuration())

        tap(activity, R.id.iv_play)
        assertTrue(player.isPlaying)
        tap(activity, R.id.iv_play)
        assertFalse(player.isPlaying)

        // The timeline callback is called directly, with fromUser true, to seek to 6 s.
        activity.onProgressChanged(activity.binding.timeLineSeekBar, 6_000_000L, true)
        assertEquals(6_000_000L, player.currentPositionUs)
    }

    @Test
    fun rotateTurnsTheClipUnderThePlayhead() {
        val activity = open(video("a.mp4", 5000), video("b.mp4", 3000))
        // At 6 s the playhead is 1 s into the second clip, which covers 5 s to 8 s, so only layer
        // 1 and draft item 1 turn 90 degrees.
        activity.binding.editPlayer.seekToTimeUs(6_000_000L)
        tap(activity, R.id.tv_rotate)
        assertEquals(90f, activity.layers[1].rotation, 0f)
        assertEquals(90f, activity.draft.items[1].rotation, 0f)
        assertEquals(0f, activity.layers[0].rotation, 0f)
    }

    @Test
    fun flipMirrorsTheClip() {
        val activity = open(video("a.mp4", 5000))
        tap(activity, R.id.tv_flip)
        assertTrue(activity.layers[0].isMirrorX)
        assertTrue(activity.draft.items[0].flip)
    }

    @Test
    fun deleteDropsTheClipButNotTheLast() {
        val activity = open(video("a.mp4", 5000), video("b.mp4", 3000))
        // The first delete leaves only the 3000 ms clip, so 3_000_000 us. The second delete leaves
        // the count and the duration unchanged, since the last clip stays.
        tap(activity, R.id.tv_delete)
        assertEquals(1, activity.draft.items.size)
        assertEquals(1, activity.layers.size)
        assertEquals(3_000_000L, activity.binding.editPlayer.durationUs)
        tap(activity, R.id.tv_delete)
        assertEquals(1, activity.draft.items.size)
        assertEquals(3_000_000L, activity.binding.editPlayer.durationUs)
    }

    @Test
    fun volumePanelSetsTheClipVolume() {
        val activity = open(video("a.mp4", 5000))
        tap(activity, R.id.tv_volume)
        val panel = panel(activity, VolumeFragment.TAG) as VolumeFragment
        val bar = panel.requireView().findViewById<SeekBar>(R.id.sb_volume)!!
        // Setting progress in code reports fromUser false, so the listener is also called by hand.
        // Progress 30 is expected to give the layer a volume of 0.5 at once.
        bar.progress = 30
        panel.onProgressChanged(bar, 30, true)
        assertEquals(0.5f, activity.layers[0].audioVolume, 0.001f)
        // The draft item gets the volume only when done is tapped.
        panel.tap(R.id.iv_done)
        assertEquals(0.5f, activity.draft.items[0].volume, 0.001f)
    }

    @Test
    fun volumePanelShowsTheClipLengthInAHalfHourZone() {
        val zone = TimeZone.getDefault()
        // A zone with a half-hour offset checks that the 5000 ms length is still shown as 00:05.
        // The default zone is JVM-wide, so finally puts it back.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"))
        try {
            val activity = open(video("a.mp4", 5000))
            tap(activity, R.id.tv_volume)
            val list = panel(activity, VolumeFragment.TAG).requireView().findViewById<RecyclerView>(R.id.rv_volume)!!
            // The list is laid out by hand so that its first row has a view holder.
            layout(list)
            val row = list.findViewHolderForAdapterPosition(0)!!
            assertEquals("00:05", row.itemView.findViewById<TextView>(R.id.tv_duration)!!.text.toString())
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun backgroundPanelBlursTheClipBackground() {
        val activity = open(video("a.mp4", 5000))
        tap(activity, R.id.tv_background)
        val panel = panel(activity, BackgroundFragment.TAG)
        panel.tap(R.id.iv_blur)
        // The blur button sets the layer's blur level to 0.1 straight away; the draft's background
        // colour is written only on done.
        assertEquals(0.1f, activity.layers[0].backGroundBlurLevel, 0.001f)
        panel.tap(R.id.iv_done)
        assertEquals(Int.MIN_VALUE, activity.draft.items[0].backgroundColor)
    }

    @Test
    fun canvasPanelPlacesAndScalesTheClip() {
        val activity = open(video("a.mp4", 5000))
        tap(activity, R.id.tv_canvas)
        val panel = panel(activity, CanvasFragment.TAG)
        // The panel's rows are laid out to be reached, none 0 px high.
        for (id in listOf(R.id.sb_progress, R.id.rg_frame, R.id.sb_scale)) assertTrue(panel.requireView().findViewById<View>(id)!!.height > 0)
        panel.tap(R.id.rb_full)
        // Choosing rb_full writes a frame of -1001 and a scale of 1.3 to the draft item at once,
        // before done.
        assertEquals(-1001, activity.draft.items[0].canvasFrame)
        assertEquals(1.3f, activity.draft.items[0].canvasScale, 0.001f)
        panel.tap(R.id.iv_done)
        // Done removes the panel from the fragment manager.
        assertEquals(null, activity.supportFragmentManager.findFragmentByTag(CanvasFragment.TAG))
    }

    @Test
    fun cropPanelCropsTheClipAtTheChosenRatio() {
        val activity = open(video("a.mp4", 5000))
        tap(activity, R.id.tv_clip)
        val panel = panel(activity, CropFragment.TAG)
        panel.tap(R.id.rb_clip_11)
        // The 1:1 ratio reaches the crop controller view at once, and reaches the draft and the
        // layer's crop rectangle on done. A square crop has width and height within 1 px of each
        // other.
        assertEquals(CropRatio.Ratio11, activity.binding.cropControllerView.getCropRatio())
        panel.tap(R.id.iv_done)
        assertEquals(CropRatio.Ratio11, activity.draft.items[0].cropRatio)
        val crop = activity.layers[0].cropRect
        assertNotNull(crop)
        assertEquals(crop.width, crop.height, 1f)
    }

    @Test
    fun cutKeepsTheChosenRange() {
        val activity = open(video("a.mp4", 10000))
        tap(activity, R.id.tv_cut)
        val panel = panel(activity, TrimFragment.TAG) as TrimFragment
        // Progress values are in microseconds. Keeping 2 s to 6 s of the 10 s clip leaves
        // 4_000_000 us, and the draft item's start moves to 2 s.
        panel.rangeSeekBar.setLeftProgress(2_000_000L, true)
        panel.rangeSeekBar.setRightProgress(6_000_000L, true)
        panel.tap(R.id.iv_done)
        // The extra idle after done gives the cut more rounds to reach the layer and the player.
        idle()
        assertEquals(2_000_000L, activity.layers[0].cutStartTimeUs)
        assertEquals(6_000_000L, activity.layers[0].cutEndTimeUs)
        assertEquals(2_000_000L, activity.draft.items[0].startPositionUs)
        assertEquals(4_000_000L, activity.binding.editPlayer.durationUs)
    }

    @Test
    fun filterPanelPutsOneFilterOnTheClip() {
        val activity = open(video("a.mp4", 5000))
        tap(activity, R.id.tv_filter)
        val panel = panel(activity, FilterFragment.FRAGMENT_TAG)
        // Two items are clicked in a row; the layer still holds one filter, and the draft records
        // 3, the position clicked last.
        clickItem(panel.requireView().findViewById<RecyclerView>(R.id.rv_filter)!!, 2)
        clickItem(panel.requireView().findViewById<RecyclerView>(R.id.rv_filter)!!, 3)
        assertEquals(1, activity.layers[0].filters.size)
        panel.tap(R.id.iv_done)
        assertEquals(3, activity.draft.items[0].filterType)
    }

    @Test
    fun effectIsRecordedWhileItsItemIsHeld() {
        val activity = open(video("a.mp4", 5000))
        // holdEffect has already checked that one effect and one filter exist while the item is
        // held; after release, the effect's display end lies past its start.
        val panel = holdEffect(activity)
        val effect = activity.draft.items[0].effectList[0] as Effect
        assertTrue(effect.displayEndTimeUs > effect.displayStartTimeUs)
        panel.tap(R.id.iv_done)
        assertEquals(1, activity.draft.items[0].effectList.size)
    }

    @Test
    fun effectKeepsTheStartWhereItsItemWasPressed() {
        val activity = open(video("a.mp4", 5000))
        holdEffect(activity)
        val effect = activity.draft.items[0].effectList[0] as Effect
        // The origin start equals the display start, the time where the item was pressed, and the
        // origin end comes later.
        assertEquals(effect.displayStartTimeUs, effect.originStartTimeUs)
        assertTrue(effect.originEndTimeUs > effect.originStartTimeUs)
    }

    /**
     * NATIVE graphics mode draws real pixels, which shown needs in order to find the white text.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun textIsTypedOntoTheVideo() {
        val activity = open(video("a.mp4", 5000))
        val panel = typeHello(activity)
        // Done puts one text item in the draft and one TextLayer on the layer view.
        assertEquals(1, activity.draft.layerItems.size)
        assertEquals("Hello", (activity.draft.layerItems[0] as TextLayerItem).text)
        assertEquals(1, activity.binding.layerView.getAllLayers().size)
        assertTrue(activity.binding.layerView.getAllLayers()[0] is TextLayer)
        // The white text shows over the (black) preview on the screen.
        val text = activity.binding.layerView.getAllLayers()[0].bounds
        assertTrue(shown(activity, text).any { it == Color.WHITE })
    }

    @Test
    fun keyboardToolBringsTheTextInputBackFromTheStylePage() {
        val activity = open(video("a.mp4", 5000))
        val panel = typeHello(activity)
        // After done the panel stays on its style page, with the text input group hidden.
        assertEquals(View.GONE, panel.requireView().findViewById<View>(R.id.group_et)!!.visibility)
        panel.tap(R.id.ib_keyboard)
        assertEquals(View.VISIBLE, panel.requireView().findViewById<View>(R.id.group_et)!!.visibility)
    }

    /** The pixels of the screen in the middle half of the layer view's area r (layer view coordinates). */
    /** Opens the text panel, types "Hello" and taps its done button; gives back the panel. */
    private fun typeHello(activity: VideoEditActivity): Fragment {
        tap(activity, R.id.tv_text)
        val panel = panel(activity, TextEditorFragment.TAG)
        panel.requireView().findViewById<EditText>(R.id.et_text)!!.setText("Hello")
        panel.tap(R.id.iv_done)
        return panel
    }

    /**
     * Measures and lays out the whole window at 720x1280, draws it into a bitmap and reads the
     * pixels of r, shifted by the layer view's place in the window. A quarter of r's width and
     * height is cut from each side: for an r 200 px wide, x runs from left+50 to right-50.
     */
    private fun shown(activity: VideoEditActivity, r: android.graphics.RectF): List<Int> {
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 720, 1280)
        val screen = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(screen))
        val at = IntArray(2)
        activity.binding.layerView.getLocationInWindow(at)
        val w = r.width() / 4
        val h = r.height() / 4
        return ((r.top + h).toInt() until (r.bottom - h).toInt()).flatMap { y ->
            ((r.left + w).toInt() until (r.right - w).toInt()).map { x -> screen.getPixel(at[0] + x, at[1] + y) } }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun pickedPictureBecomesASticker() {
        val activity = open(video("a.mp4", 5000))
        tap(activity, R.id.tv_sticker)
        // The panel's tag comes from StickerAction, while the fragment is a StickerFragment.
        val panel = panel(activity, StickerAction.TAG) as StickerFragment
        // A solid red 64x64 PNG is written to the cache so that the sticker's pixels can be told
        // apart from the preview.
        val picture = File(activity.cacheDir, "sticker.png")
        picture.outputStream().use {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // The picker's result is handed to the panel directly, with the picked path under
        // key-select-paths.
        panel.onActivityResult(1, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("key-select-paths", arrayListOf(picture.path)))
        // The test waits until the sticker's layer has appeared on the layer view.
        waitFor { activity.binding.layerView.getAllLayers().isNotEmpty() }
        assertEquals(1, activity.binding.layerView.getAllLayers().size)
        // The red picture shows over the preview on the screen.
        assertTrue(shown(activity, activity.binding.layerView.getAllLayers()[0].bounds).any { it == Color.RED })
        // Confirm writes one sticker item holding the picture's path into the draft.
        panel.tap(R.id.sticker_confirm)
        assertEquals(1, activity.draft.layerItems.size)
        assertEquals(picture.path, (activity.draft.layerItems[0] as StickerLayerItem).stickerPath)
    }

    @Test
    fun chosenThemeIsDownloadedAndGoesToTheDraftWithItsMusic() {
        // The theme server holds the theme's files.
        val served = Files.createTempDirectory("themes").toFile()
        // Each served file holds its own relative path as bytes. Its MD5 goes into the Theme so
        // that the app's checksum of the download can match.
        fun resource(path: String): String {
            val file = File(served, "bucket.example/VideoEditor-LanSong/$path")
            file.parentFile!!.mkdirs()
            file.writeBytes(path.toByteArray())
            return Md5Utils.getFileMd5(file)
        }
        val theme = Theme(7L, "Seven", "Seven", 1L, 0, 1, "t7.jpg", "t7/color.mp4", resource("t7/color.mp4"),
            maskPath = "t7/mask.mp4", maskMd5 = resource("t7/mask.mp4"), colorLoopPath = "t7/loop.mp4",
            colorLoopMd5 = resource("t7/loop.mp4"), maskLoopPath = "t7/loop_mask.mp4", maskLoopMd5 = resource("t7/loop_mask.mp4"),
            musicPath = "t7/music.mp3", musicMd5 = resource("t7/music.mp3"))
        val server = ContentServer(served, 0)
        // The base URL points at the local server plus bucket.example/, so requested paths resolve
        // under the served folder. setProperty returns the previous value, which is kept for
        // restore.
        val setting = System.setProperty(ApiClient.BASE_URL_PROPERTY, server.address() + "bucket.example/")
        val activity = open(video("a.mp4", 5000))
        // The music's duration is registered at the path the download will write to, before the
        // file exists, since metadata is keyed by path.
        val music = File(activity.getExternalFilesDir(null), "t7/music.mp3")
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(music.path),
            MediaMetadataRetriever.METADATA_KEY_DURATION, "4000")
        val files = activity.getExternalFilesDir(null)
        // The colour clip lasts 2000 ms and its loop 1000 ms; the loop pair is later expected to
        // start at 2_000_000 us, where the colour clip ends.
        describe(File(files, "t7/color.mp4"), 2000)
        describe(File(files, "t7/loop.mp4"), 1000)
        val dao = ThemeDb.getInstance(activity).getThemeDao()
        // The insert runs on its own thread, and get() blocks until it is done, so the panel's
        // list can show theme 7.
        Executors.newSingleThreadExecutor().submit { dao.insertThemes(listOf(theme)) }.get()
        try {
            // online gives the active network an internet capability before the theme panel opens.
            online(activity)
            tap(activity, R.id.tv_theme)
            val panel = panel(activity, ThemeFragment.TAG) as ThemeFragment
            val list = panel.requireView().findViewById<RecyclerView>(R.id.rv_theme)!!
            val adapter = list.adapter as ThemeFragment.ThemeAdapter
            waitFor { adapter.currentList.any { it.id == 7L } }
            // The theme's row is found by its id in the adapter's list, not at a fixed position.
            clickItem(list, adapter.currentList.indexOfFirst { it.id == 7L })
            waitFor { activity.draft.theme.id == 7L }
            assertEquals(7L, activity.draft.theme.id)
            // An equal MD5 shows the music was downloaded to t7/music.mp3 under external files.
            // The DAO's downloaded flag is read on another thread, the same way as the insert.
            assertEquals(theme.musicMd5, Md5Utils.getFileMd5(music))
            assertTrue(Executors.newSingleThreadExecutor().submit<Boolean> {
                dao.getThemes()!!.first { it.id == 7L }.mResourceDownloaded }.get())
            // The downloaded music can be laid on the player as an audio layer at 0.
            assertNotNull(activity.binding.editPlayer.addAudioLayer(music.path, 0L))

            // Its colour + mask pairs are in the engine: the first from the start, the loop pair after it, looping.
            val presenter = activity.actionFactory.getAction(R.id.tv_theme) as ThemeEditorPresenter
            assertEquals(listOf(File(files, "t7/color.mp4").path to File(files, "t7/mask.mp4").path,
                File(files, "t7/loop.mp4").path to File(files, "t7/loop_mask.mp4").path),
                presenter.mvLayers.map { it.path to it.maskPath })
            // Start times are in microseconds: the first pair starts at 0, and the loop pair at
            // 2_000_000, after the 2000 ms colour clip. Only the loop pair loops.
            assertEquals(listOf(0L, 2_000_000L), presenter.mvLayers.map { it.startTimeOfComp })
            assertEquals(listOf(false, true), presenter.mvLayers.map { it.isLooping })
            // Closing the list puts the theme back, and its pairs come off.
            panel.tap(R.id.iv_close)
            // Close reverts the draft's theme and empties the presenter's layers.
            assertFalse(activity.draft.theme.id == 7L)
            assertEquals(emptyList<Any>(), presenter.mvLayers)
        } finally {
            // The theme table outlives this test's application: leave it as it was.
            Executors.newSingleThreadExecutor().submit { dao.replaceThemes(emptyList(), emptyList(), listOf(theme)) }.get()
            restore(ApiClient.BASE_URL_PROPERTY, setting)
            server.close()
        }
    }

    @Test
    fun bundledMusicIsDownloadedAndLaidUnderTheVideo() {
        // The content folder is looked up relative to the working directory: ../stubs/content
        // first, else stubs/content.
        var content = File("../stubs/content")
        if (!content.isDirectory) content = File("stubs/content")
        val server = ContentServer(content, 0)
        // Media URLs point at the local server's media.example/ folder; the previous property
        // value is kept for restore.
        val setting = System.setProperty(ApiClient.MEDIA_URL_PROPERTY, server.address() + "media.example/")
        try {
            val activity = open(video("a.mp4", 5000))
            online(activity)
            tap(activity, R.id.tv_music)
            panel(activity, AudioTrackFragment.TAG).tap(R.id.iv_add_audio)
            val picker = panel(activity, AudioPickerFragment.TAG)
            idle()
            // The picker holds child list fragments; the bundled one is the fragment whose
            // is_remote_audio argument is true.
            val bundled = picker.childFragmentManager.fragments.first { it.requireArguments().getBoolean("is_remote_audio") } as AudioListFragment
            val list = bundled.requireView().findViewById<RecyclerView>(R.id.rv_audio)!!
            waitFor { (list.adapter?.itemCount ?: 0) > 0 }
            layout(list)
            val row = list.findViewHolderForAdapterPosition(0) as AudioListAdapter.AudioViewHolder
            val audio = bundled.adapter.currentList[0]
            // Before the download the row shows its mismatch view, and clicking it starts the
            // download.
            assertEquals(View.VISIBLE, row.binding.mismatchView.visibility)
            row.binding.mismatchView.performClick()
            // Waits until the local file is as long as the served file under
            // media.example/video-editor/, and until the row has switched to its match view.
            waitFor { File(audio.localPath).length() == File(content, "media.example/video-editor/" + audio.mRemotePath).length()
                    && row.binding.matchView.visibility == View.VISIBLE }
            assertEquals(audio.md5, Md5Utils.getFileMd5(File(audio.localPath)))
            assertEquals(View.VISIBLE, row.binding.matchView.visibility)

            // A 10000 ms duration is registered for the downloaded file before it is added to the
            // draft.
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(audio.localPath),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "10000")
            row.binding.matchView.performClick()
            idle()
            // Clicking the match view puts the track's id in the draft's audios, and the track
            // panel is still found by its tag.
            assertEquals(listOf(audio.id), activity.draft.audios.map { it.id })
            assertNotNull(activity.supportFragmentManager.findFragmentByTag(AudioTrackFragment.TAG))
        } finally {
            restore(ApiClient.MEDIA_URL_PROPERTY, setting)
            server.close()
        }
    }

    @Test
    fun addedClipsJoinTheTimeline() {
        val activity = open(video("a.mp4", 5000))
        // Storage permissions are granted before the add button starts the picker.
        shadowOf(activity.application).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        tap(activity, R.id.iv_add)
        // The picker is started for a result with request code 101; its result is then delivered
        // with the new path and type.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(101, picker.requestCode)
        val added = video("b.mp4", 3000)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent()
            .putStringArrayListExtra("key-select-paths", arrayListOf(added))
            .putStringArrayListExtra("key-select-media-types", arrayListOf("video/mp4")))
        waitFor { activity.layers.size == 2 }
        // The playhead is in the first half of the clip, so the new clip goes before it.
        assertEquals(listOf(added, activity.draft.items[1].path), activity.layers.map { it.path })
        assertEquals(added, activity.draft.items[0].path)
        assertEquals(8_000_000L, activity.binding.editPlayer.durationUs)
    }

    @Test
    fun clipAddedInTheFirstHalfOfTheSecondClipGoesBeforeIt() {
        val activity = open(video("a.mp4", 5000), video("b.mp4", 5000))
        shadowOf(activity.application).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // 6 s is 1 s into the 5 s second clip.
        activity.binding.editPlayer.seekToTimeUs(6_000_000L)
        tap(activity, R.id.iv_add)
        val picker = shadowOf(activity).nextStartedActivityForResult
        val added = video("c.mp4", 3000)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent()
            .putStringArrayListExtra("key-select-paths", arrayListOf(added))
            .putStringArrayListExtra("key-select-media-types", arrayListOf("video/mp4")))
        waitFor { activity.layers.size == 3 }
        // 1 s into the 5 s clip is before its 2.5 s middle, so the new clip takes index 1, ahead
        // of the second clip.
        assertEquals(added, activity.draft.items[1].path)
        assertEquals(added, activity.layers[1].path)
    }

    /** Picks 720P in the export dialog; the share screen comes up over the editor. */
    private fun startExport(activity: VideoEditActivity, run: () -> Unit = { idle() }): ShareFragment {
        // The shadow StatFs gives the data directory 100_000 blocks in total, free and available,
        // before export starts.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 100_000, 100_000)
        idle()
        activity.findViewById<View>(R.id.btn_export)!!.performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // Item 1 of the export dialog is picked and then confirmed with the positive button.
        dialog.listView.performItemClick(dialog.listView, 1, 1L)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // run is called up to 500 times and stops once the ShareFragment has a view. The default
        // run idles; backDuringExport passes a one-task step instead.
        repeat(500) { if (activity.supportFragmentManager.findFragmentByTag(ShareFragment.TAG)?.view == null) run() }
        return activity.supportFragmentManager.findFragmentByTag(ShareFragment.TAG) as ShareFragment
    }

    @Test
    fun exportShowsItsProgressAndSavesToMovies() {
        // The device's MediaStore, over its shared storage.
        System.setProperty("mediastore.folder", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).parent!!)
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        System.clearProperty("mediastore.folder")
        val activity = open(extractable(video("a.mp4", 5000)))
        // 720P is the clip's own size: the engine copies the clip's samples, then hands on the file.
        val share = startExport(activity)
        val progress = share.requireView().findViewById<TextView>(R.id.tv_progress)!!
        // Progress text ending in a percent sign shows before the file path is known; the file
        // then lies in the public Movies folder and is not empty.
        waitFor { progress.text.endsWith("%") }
        waitFor { share.videoPath != null }
        val saved = File(share.videoPath!!)
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), saved.parentFile)
        assertTrue(saved.length() > 0)

        share.tap(R.id.iv_home)
        // Home starts an activity whose action is the package name plus .MAIN.
        assertEquals(activity.packageName + ".MAIN", shadowOf(activity).nextStartedActivity.action)

        share.tap(R.id.ib_play)
        idle()
        val preview = activity.supportFragmentManager.findFragmentByTag(PreviewFragment.TAG)
        assertNotNull(preview)
        // Every argument key is searched, so the test passes whatever key the preview stores the
        // saved path under.
        assertTrue(preview!!.requireArguments().keySet().any { preview.requireArguments().get(it) == saved.path })
    }

    @Test
    fun shareScreenTakesTheTapsOverTheToolbar() {
        val activity = open(video("a.mp4", 5000))
        startExport(activity)
        val dialog = ShadowDialog.getLatestDialog()
        // A tap where the toolbar's Export lies under the share screen starts no second export.
        val export = activity.findViewById<View>(R.id.btn_export)!!
        val at = IntArray(2).also { export.getLocationInWindow(it) }
        val time = SystemClock.uptimeMillis()
        // Down and up go to the decor view at the centre of the Export button, in window
        // coordinates, so the tap is routed like a real one.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) activity.window.decorView.dispatchTouchEvent(
            MotionEvent.obtain(time, time, action, at[0] + export.width / 2f, at[1] + export.height / 2f, 0))
        idle()
        // The latest dialog is still the export dialog by identity, and only one ShareFragment
        // exists, so the tap reached nothing under the share screen.
        assertTrue(dialog === ShadowDialog.getLatestDialog())
        assertEquals(1, activity.supportFragmentManager.fragments.count { it is ShareFragment })
    }

    @Test
    fun exportThatWritesNoFileShowsTheAppsError() {
        // The host can't read this clip's samples: the engine's copy makes no file, and the app says so.
        val activity = open(video("a.mp4", 5000))
        val share = startExport(activity)
        // Without extractable, the shadow extractor has no track for this clip; the app's failure
        // text appears as a toast, and no path is set.
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.simple_gallery_exporting_failed), ShadowToast.getTextOfLatestToast())
        assertEquals(null, share.videoPath)
    }

    /** The video's samples, as the host's media extractor gives them. */
    private fun extractable(path: String): String {
        // Registers one AVC video track of 1280x720, with 4096 bytes of sample data, for the path.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path),
            MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720), ByteArray(4096))
        return path
    }

    @Test
    fun backDuringExportCancelsIt() {
        val activity = open(extractable(video("a.mp4", 5000)))
        // One task at a time until the engine's first progress shows; its result, posted after it, waits.
        val step = { shadowOf(android.os.Looper.getMainLooper()).runOneTask(); Thread.sleep(2) }
        val share = startExport(activity, step)
        // Steps up to 1000 times while exportState is not 0; back is then pressed with later tasks
        // still queued.
        repeat(1000) { if (share.exportState != 0) step() }
        activity.onBackPressedDispatcher.onBackPressed()
        val confirm = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // Confirming the back dialog removes the share screen, while the editor stays open.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(null, activity.supportFragmentManager.findFragmentByTag(ShareFragment.TAG))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun homeTilePickOpensTheEditorWithThePickedMedia() {
        val home = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The home action is given a plain activity and request code 101. It passes the picker's
        // paths and types on under the editor's data_source_path_list and mime_type_list.
        VideoEditAction().onActivityResult(home, null, 101, Activity.RESULT_OK, Intent()
            .putStringArrayListExtra("key-select-paths", arrayListOf("/sdcard/DCIM/a.mp4"))
            .putStringArrayListExtra("key-select-media-types", arrayListOf("video/mp4")))
        val started = shadowOf(home).nextStartedActivity
        assertEquals(VideoEditActivity::class.java.name, started.component!!.className)
        assertEquals(arrayListOf("/sdcard/DCIM/a.mp4"), started.getStringArrayListExtra("data_source_path_list"))
        assertEquals(arrayListOf("video/mp4"), started.getStringArrayListExtra("mime_type_list"))
    }

    @Test
    fun deviceMusicIsListedAndLaidUnderTheVideo() {
        val music = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "song.mp3")
        music.parentFile!!.mkdirs()
        // Only a few bytes are written; the 30000 ms duration comes from the retriever metadata
        // registered for the absolute path.
        music.writeBytes(byteArrayOf('I'.code.toByte(), 'D'.code.toByte(), '3'.code.toByte(), 4, 0, 0))
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(music.absolutePath),
            MediaMetadataRetriever.METADATA_KEY_DURATION, "30000")
        // The MediaStore provider is set up over the external storage root, the parent of the
        // Music folder, so that it lists song.mp3.
        System.setProperty("mediastore.folder", music.parentFile!!.parent!!)
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        System.clearProperty("mediastore.folder")
        val activity = open(video("a.mp4", 5000))
        tap(activity, R.id.tv_music)
        panel(activity, AudioTrackFragment.TAG).tap(R.id.iv_add_audio)
        val picker = panel(activity, AudioPickerFragment.TAG)
        // Page 1 of the picker's pager is the device list, whose fragment is then found by
        // is_remote_audio false.
        picker.requireView().findViewById<androidx.viewpager.widget.ViewPager>(R.id.vp_audio)!!.currentItem = 1
        idle()
        val device = picker.childFragmentManager.fragments.first { !it.requireArguments().getBoolean("is_remote_audio") } as AudioListFragment
        val list = device.requireView().findViewById<RecyclerView>(R.id.rv_audio)!!
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        layout(list)
        val row = list.findViewHolderForAdapterPosition(0) as AudioListAdapter.AudioViewHolder
        row.binding.matchView.performClick()
        idle()
        assertEquals(listOf(music.absolutePath), activity.draft.audios.map { it.localPath })
        // The draft audio's end is the song's 30000 ms in microseconds, 30_000_000.
        assertEquals(30_000_000L, activity.draft.audios[0].endTime)

        // The track panel's edit sets the music's volume and cut (it previews the music).
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music.absolutePath),
            org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(30_000, 0))
        // The registration just above gives the shadow media player the song's 30000 ms duration
        // and no preparation delay, for the edit panel's preview.
        panel(activity, AudioTrackFragment.TAG).tap(R.id.iv_edit_audio)
        val edit = panel(activity, AudioEditFragment.TAG)
        // A device song comes at its full volume.
        assertEquals(100, edit.requireView().findViewById<SeekBar>(R.id.sb_volume)!!.progress)
        // Setting the bar to 50 and tapping done gives 0.5 both on the single audio layer kept by
        // the music action and on the draft audio.
        edit.requireView().findViewById<SeekBar>(R.id.sb_volume)!!.progress = 50
        edit.tap(R.id.iv_done)
        idle()
        val layer = (activity.actionFactory.getAction(R.id.tv_music) as MusicAction).audioLayers.values.single()
        assertEquals(0.5f, layer.audioVolume, 0.001f)
        assertEquals(0.5f, activity.draft.audios[0].volume, 0.001f)
        assertNotNull(activity.supportFragmentManager.findFragmentByTag(AudioTrackFragment.TAG))
    }

    @Test
    fun backAsksBeforeLeavingAndDiscardCloses() {
        val activity = open(video("a.mp4", 5000))
        activity.onBackPressed()
        idle()
        // Back does not finish the activity; it shows a dialog fragment tagged exit.
        val exit = activity.supportFragmentManager.findFragmentByTag("exit") as androidx.fragment.app.DialogFragment
        assertFalse(activity.isFinishing)
        exit.dialog!!.findViewById<View>(R.id.ll_discard)!!.performClick()
        idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aTurnedScreenDropsTheExitDialogItCannotRebuild() {
        // Builds the controller itself instead of using open, to keep it for recreate.
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoEditActivity::class.java)
            .putStringArrayListExtra("data_source_path_list", arrayListOf(video("a.mp4", 5000)))
            .putStringArrayListExtra("mime_type_list", arrayListOf("video/mp4"))
        val controller = Robolectric.buildActivity(VideoEditActivity::class.java, intent).setup()
        waitFor { controller.get().layers.size == 1 }
        controller.get().onBackPressed()
        idle()
        // Recreating after back has shown the exit dialog must leave no fragment tagged exit.
        controller.recreate()
        idle()
        assertEquals(null, controller.get().supportFragmentManager.findFragmentByTag("exit"))
    }

    // ---- the rules the tools rest on ----

    @Test
    fun closingAPanelPutsBackWhatTheClipHad() {
        val activity = open(video("a.mp4", 5000))
        tap(activity, R.id.tv_volume)
        val volume = panel(activity, VolumeFragment.TAG) as VolumeFragment
        val bar = volume.requireView().findViewById<SeekBar>(R.id.sb_volume)!!
        volume.onProgressChanged(bar, 30, true)
        volume.tap(R.id.iv_close)
        // Close puts the volume back to 1 on both layer and draft, though the bar had gone to 30.
        assertEquals(1f, activity.layers[0].audioVolume, 0.001f)
        assertEquals(1f, activity.draft.items[0].volume, 0.001f)

        // Idles so the closed panel is gone before the next tool is tapped.
        idle()
        tap(activity, R.id.tv_background)
        val background = panel(activity, BackgroundFragment.TAG)
        background.tap(R.id.iv_blur)
        background.tap(R.id.iv_close)
        assertEquals(0f, activity.layers[0].backGroundBlurLevel, 0.001f)
        assertFalse(activity.draft.items[0].backgroundColor == Int.MIN_VALUE)

        idle()
        // Closing the effect panel after a hold removes the recorded effect and the layer's
        // filter.
        holdEffect(activity).tap(R.id.iv_close)
        assertEquals(0, activity.draft.items[0].effectList.size)
        assertEquals(0, activity.layers[0].filters.size)
    }

    @Test
    fun splitCutsTheClipInTwoAroundTheRange() {
        val activity = open(video("a.mp4", 10000))
        tap(activity, R.id.tv_cut)
        val panel = panel(activity, TrimFragment.TAG) as TrimFragment
        val tabs = panel.requireView().findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_trim)!!
        // Tab 1 switches the trim panel to split, where the chosen range is cut out of the clip.
        tabs.getTabAt(1)!!.select()
        panel.rangeSeekBar.setLeftProgress(4_000_000L, true)
        panel.rangeSeekBar.setRightProgress(6_000_000L, true)
        panel.tap(R.id.iv_done)
        waitFor { activity.layers.size == 2 }
        // Cutting out 4 s to 6 s leaves 0 to 4 s and 6 s to 10 s of the source, two pieces of 4 s
        // each, 8_000_000 us in all.
        assertEquals(listOf(0L to 4_000_000L, 6_000_000L to 10_000_000L),
            activity.draft.items.map { it.startPositionUs to it.endPositionUs })
        assertEquals(listOf(0L to 4_000_000L, 6_000_000L to 10_000_000L),
            activity.layers.map { it.cutStartTimeUs to it.cutEndTimeUs })
        assertEquals(8_000_000L, activity.binding.editPlayer.durationUs)
    }

    @Test
    fun splittingTheSecondPartKeepsItsOwnSource() {
        val activity = open(video("a.mp4", 10000))
        tap(activity, R.id.tv_cut)
        var panel = panel(activity, TrimFragment.TAG) as TrimFragment
        panel.requireView().findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_trim)!!.getTabAt(1)!!.select()
        panel.rangeSeekBar.setLeftProgress(4_000_000L, true)
        panel.rangeSeekBar.setRightProgress(6_000_000L, true)
        panel.tap(R.id.iv_done)
        waitFor { activity.layers.size == 2 }

        // At 5 s the playhead is 1 s into the second piece, which starts at 4 s on the timeline
        // and at 6 s in the source.
        activity.binding.editPlayer.seekToTimeUs(5_000_000L)
        tap(activity, R.id.tv_cut)
        panel = panel(activity, TrimFragment.TAG) as TrimFragment
        panel.requireView().findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_trim)!!.getTabAt(1)!!.select()
        panel.rangeSeekBar.setLeftProgress(1_000_000L, true)
        panel.rangeSeekBar.setRightProgress(2_000_000L, true)
        panel.tap(R.id.iv_done)
        waitFor { activity.layers.size == 3 }
        // The range 1 s to 2 s is relative to that piece, so source 7 s to 8 s is cut out, leaving
        // 6 s to 7 s and 8 s to 10 s.
        assertEquals(listOf(0L to 4_000_000L, 6_000_000L to 7_000_000L, 8_000_000L to 10_000_000L),
            activity.layers.map { it.cutStartTimeUs to it.cutEndTimeUs })
    }

    @Test
    fun effectOnTheSecondClipRunsToItsEnd() {
        val activity = open(video("a.mp4", 5000), video("b.mp4", 3000))
        activity.binding.editPlayer.seekToTimeUs(6_000_000L)
        tap(activity, R.id.tv_effect)
        // The callback is called directly, with the playhead at 6 s in the second clip, which runs
        // from 5 s to 8 s.
        activity.onEffectApplied(Effect(63), 0, 1_000_000L, 1)
        val effect = activity.layers[1].effects.single()
        // The effect starts at the playhead, 6 s, and lasts 2 s, up to the end of the 8 s
        // timeline.
        assertEquals(6_000_000L, effect.startTimeOfComp)
        assertEquals(2_000_000L, effect.displayDurationUs)
    }

    /** Opens the effect panel and holds its first effect for a second and a half. */
    private fun holdEffect(activity: VideoEditActivity): Fragment {
        tap(activity, R.id.tv_effect)
        val panel = panel(activity, EffectEditFragment.TAG)
        val list = panel.requireView().findViewById<RecyclerView>(R.id.rv_effect)!!
        // The list is laid out so that the first row has a view holder at a known place.
        layout(list)
        val item = list.findViewHolderForAdapterPosition(0)!!.itemView
        val x = item.left + item.width / 2f
        val y = item.top + item.height / 2f
        val down = SystemClock.uptimeMillis()
        // Only a down event is sent here. The looper is then advanced a second while the item is
        // held, and the effect and its filter must already exist.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(1, activity.draft.items[0].effectList.size)
        assertEquals(1, activity.layers[0].filters.size)
        // The up event is timed 1500 ms after the down.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 1500, MotionEvent.ACTION_UP, x, y, 0))
        idle()
        return panel
    }

    private fun restore(key: String, value: String?) {
        // A null previous value means the property was unset, so it is cleared instead of set.
        if (value == null) System.clearProperty(key) else System.setProperty(key, value)
    }

    private fun online(context: Context) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // The active network is given a capabilities object that includes internet; online is
        // called before each tool that downloads.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)
    }

    /**
     * Lays the list out at exactly 1080x300 so the rows that fit are bound, and
     * findViewHolderForAdapterPosition can return them.
     */
    private fun layout(list: RecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 300)
    }

    private fun clickItem(list: RecyclerView, position: Int) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 300)
        // A first layout gives the list a size, scrollToPosition takes effect on the next layout,
        // and only then is the row's holder found and clicked.
        list.scrollToPosition(position)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 300)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }
}
