/*
 * Keeps the item positions split into all, image and video lists and, from the pager's current
 * page and the slide show settings, picks the next position to show: a random other position, the
 * next or previous one wrapping at the ends, or -1 when the show should end. stop removes the
 * pending auto play runnable from the main-thread handler, clears running and calls the listener's
 * onAutoScroll.
 */
package app.detail

import android.os.Handler
import android.os.Looper
import androidx.viewpager2.widget.ViewPager2
import app.autoplay.ExportRunnable
import app.slideshow.SlideShowSetting
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import java.util.Random

class AutoPlayController(
    val config: SlideShowSetting,
    val pager: ViewPager2,
    val items: List<MediaItem>,
    val listener: AutoPlayListener?
) {

    var running = false
    /** True while the current page's video plays; the show waits for it to end. */
    var isPlaying = false
    /** Whether the settings dialog is shown before a show starts. */
    var showSettings = false

    /**
     * Filled by refreshIndices; declared before the init block because Kotlin runs initializers in
     * declaration order, so these lists exist when it runs.
     */
    val imageIndices = mutableListOf<Int>()
    val videoIndices = mutableListOf<Int>()
    val allIndices = mutableListOf<Int>()

    init {
        refreshIndices()
    }

    /**
     * The interval setting is in seconds and is read once here, so 3 becomes 3000 ms.
     */
    val delayMillis = config.intervalTime * 1000L
    val handler = Handler(Looper.getMainLooper())

    @Synchronized
    fun refreshIndices() {
        imageIndices.clear()
        videoIndices.clear()
        allIndices.clear()

        for (i in items.indices) {
            allIndices.add(i)
            when (items[i]) {
                is ImageItem -> imageIndices.add(i)
                is VideoItem -> videoIndices.add(i)
            }
        }
    }

    @Synchronized
    fun nextIndex(allowed: List<Int>): Int {
        if (allowed.isEmpty()) return -1

        val current = pager.currentItem
        // idx is -1 when the current page is not in allowed, for example a video page while only
        // images are allowed.
        val idx = allowed.indexOf(current)

        return when {
            config.isRandomOrder -> {
                when (allowed.size) {
                    1 -> allowed[0]
                    // With two entries the show alternates between them; if the current page is
                    // neither one, allowed[0] is picked.
                    2 -> if (idx == 0) allowed[1] else allowed[0]
                    else -> {
                        val random = Random()
                        var next: Int
                        // Draws again until the pick differs from the current page, so the same
                        // page never repeats back to back.
                        do {
                            next = random.nextInt(allowed.size)
                        } while (allowed[next] == current)
                        allowed[next]
                    }
                }
            }

            config.isLoop && !config.isRandomOrder -> {
                if (config.isReversePlayback) {
                    if (idx > 0) allowed[idx - 1] else allowed.last()
                } else {
                    // With allowed [0, 2, 5] and current page 5, idx is 2, the last, so the show
                    // wraps to 0; an idx of -1 also starts from the first entry.
                    if (idx >= 0 && idx < allowed.size - 1) allowed[idx + 1] else allowed.first()
                }
            }

            !config.isLoop && !config.isRandomOrder -> {
                if (config.isReversePlayback) {
                    if (idx > 0) allowed[idx - 1] else -1
                } else {
                    if (idx >= 0 && idx < allowed.size - 1) allowed[idx + 1] else -1
                }
            }

            else -> -1
        }
    }

    val autoPlayRunnable: Runnable = ExportRunnable(this)

    fun stop() {
        handler.removeCallbacks(autoPlayRunnable)
        running = false
        listener?.onAutoScroll()
    }
}
