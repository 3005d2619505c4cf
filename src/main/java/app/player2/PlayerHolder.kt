/*
 * A single multi-purpose holder: each constructor stores a fixed numeric kind and fills the five
 * untyped slots, primary through quinary, with its own arguments. Each method later casts those
 * slots back to the types one particular constructor put there, so it works only on a holder from
 * that constructor and otherwise fails at a cast or reads a null. The kind-1 constructor builds
 * and attaches an audio-focus-aware player, whose context the media-source methods reuse. Kind 6
 * feeds the signal maps, kind 11 backs the byte cache, kind 10 drives onViewCreated and kind 7
 * drives zza_2.
 */
package app.player2

import android.content.Context
import android.media.AudioManager
import android.media.MediaFormat
import android.net.Uri
import android.os.Build
import android.view.Surface
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.media.AudioAttributesCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import ads.AdServices
import ads.AdViewListener
import app.dispatch.Dispatcher
import app.editor.ui3.VolumeFragmentBinding
import app.player.AudioFocusPlayer
import app.player.PlayerState
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.drm.DefaultDrmSessionManagerProvider
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.gms.internal.ads.ah_2
import com.google.android.gms.internal.ads.b50
import com.google.android.gms.internal.ads.b80
import com.google.android.gms.internal.ads.bl1
import com.google.android.gms.internal.ads.c32
import com.google.android.gms.internal.ads.c5_2
import com.google.android.gms.internal.ads.c80
import com.google.android.gms.internal.ads.d80
import com.google.android.gms.internal.ads.dk1
import com.google.android.gms.internal.ads.dt1
import com.google.android.gms.internal.ads.e7_2
import com.google.android.gms.internal.ads.e80
import com.google.android.gms.internal.ads.e90
import com.google.android.gms.internal.ads.f81
import com.google.android.gms.internal.ads.f90
import com.google.android.gms.internal.ads.gz0
import com.google.android.gms.internal.ads.ih_2
import com.google.android.gms.internal.ads.kd1
import com.google.android.gms.internal.ads.kz0
import com.google.android.gms.internal.ads.ld1
import com.google.android.gms.internal.ads.lz0
import com.google.android.gms.internal.ads.m7_2
import com.google.android.gms.internal.ads.mz0
import com.google.android.gms.internal.ads.na0
import com.google.android.gms.internal.ads.o8_2
import com.google.android.gms.internal.ads.qe0
import com.google.android.gms.internal.ads.s9_2
import com.google.android.gms.internal.ads.u6_2
import com.google.android.gms.internal.ads.ua0
import com.google.android.gms.internal.ads.ul1
import com.google.android.gms.internal.ads.va0
import com.google.android.gms.internal.ads.wd1
import com.google.android.gms.internal.ads.x6_2
import com.google.android.gms.internal.ads.xb_2
import com.google.android.gms.internal.ads.y70
import com.google.android.gms.internal.ads.ye_2
import com.google.android.gms.internal.ads.z71
import com.google.android.gms.internal.ads.zzcjf
import com.google.android.gms.internal.ads.zzcpe
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import model.Node
import model.Root
import timing.CoroutinesTimer
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.security.interfaces.ECPrivateKey

open class PlayerHolder : dk1, AdViewListener, ul1 {
    /**
     * Each of the fourteen constructors sets a distinct value from 0 to 13; only getLayout reads
     * it, and there every branch gives the same result.
     */
    val kind: Int
    /**
     * The slots are typed Any? so one class can hold any constructor's arguments; their meaning
     * depends on kind, and constructors with fewer than five arguments leave the rest null or, for
     * kind 9, point quinary at the holder itself.
     */
    var primary: Any? = null
    var secondary: Any? = null
    var tertiary: Any? = null
    var quaternary: Any? = null
    var quinary: Any? = null

    /**
     * Kind 8 leaves every slot null; buildComponent expects primary and secondary to be assigned
     * afterwards and fills the other three with defaults.
     */
    constructor() {
        this.kind = 8
    }

    constructor(b: Context, c: u6_2, d: zzcjf, e: VolumeFragmentBinding, f: String) {
        this.kind = 7
        this.primary = b
        this.secondary = c
        this.tertiary = d
        this.quaternary = e
        this.quinary = f
    }

    constructor(d: Context, e: PlayerState, f: StyledPlayerView) {
        this.kind = 1
        this.tertiary = d
        this.quaternary = e
        this.quinary = f
        val h = d.getSystemService(Context.AUDIO_SERVICE)
        this.secondary = h as AudioManager
        // The attributes mark the stream as music for media playback; they go to AudioFocusPlayer
        // together with the AudioManager taken from the context.
        val audioAttributes = AudioAttributesCompat.Builder()
            .setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC)
            .setUsage(AudioAttributesCompat.USAGE_MEDIA)
            .build()
        val audioManager = this.secondary as AudioManager
        // The track selector and the player are built from the context stored in tertiary, which
        // createProgressiveSource casts and reads again later.
        val selector = DefaultTrackSelector(tertiary as Context)
        val exoPlayer = SimpleExoPlayer.Builder(this.tertiary as Context)
            .setTrackSelector(selector)
            .build()
        val callback = this.quinary as StyledPlayerView
        // The view gets the AudioFocusPlayer wrapper built from the same instance, so audio focus
        // is handled for playback started from its controls.
        this.primary = AudioFocusPlayer(audioAttributes, audioManager, exoPlayer)
        callback.player = this.primary as AudioFocusPlayer
    }

    constructor(b: o8_2, c: File, e: File, d: File) {
        this.kind = 11
        this.primary = b
        this.secondary = c
        this.tertiary = d
        this.quaternary = e
    }

    /**
     * quinary refers to this holder itself, primary gets the Long boxed and secondary the String.
     */
    constructor(d: ua0, e: na0, b: Long, c: String) {
        this.kind = 9
        this.quinary = this
        this.tertiary = d
        this.quaternary = e
        this.primary = b
        this.secondary = c
    }

    constructor(gz: gz0, b1: b50, f1: f81, z: z71, kz: kz0) {
        this.kind = 10
        this.quinary = gz
        this.primary = b1
        this.secondary = f1
        this.tertiary = z
        this.quaternary = kz
    }

    constructor(b: kd1, c: wd1, d: m7_2, e1: e7_2, f1: x6_2) {
        this.kind = 6
        this.primary = b
        this.secondary = c
        this.tertiary = d
        this.quaternary = e1
        this.quinary = f1
    }

    constructor(b: c32, c: MediaFormat, d: com.google.android.gms.internal.ads.l_2, e: Surface) {
        this.kind = 13
        this.primary = b
        this.secondary = c
        this.tertiary = d
        this.quaternary = e
        this.quinary = null
    }

    constructor(b: ECPrivateKey, e: ByteArray, d: String, i: Int, f: xb_2) {
        this.kind = 12
        this.primary = b
        // secondary is derived from the key through qe0 at construction time, while primary keeps
        // the key itself.
        this.secondary = qe0(b)
        this.quaternary = e
        this.tertiary = d
        this.quinary = f
    }

    constructor(b: Root, c: Node, d: Node, e: Node, f: Node) {
        this.kind = 0
        this.primary = b
        this.secondary = c
        this.tertiary = d
        this.quaternary = e
        this.quinary = f
    }

    constructor(b: ConstraintLayout, c: AppCompatImageView, d: AppCompatTextView, e: AppCompatTextView, f: AppCompatTextView) {
        this.kind = 5
        this.primary = b
        this.secondary = c
        this.tertiary = d
        this.quaternary = e
        this.quinary = f
    }

    constructor(b: ConstraintLayout, c: AppCompatImageView, d: AppCompatImageView, e: TabLayout, f: ViewPager) {
        this.kind = 3
        this.primary = b
        this.secondary = c
        this.tertiary = d
        this.quaternary = e
        this.quinary = f
    }

    constructor(b: ConstraintLayout, c: Group, d: AppCompatImageView, e: RecyclerView, f: AppCompatTextView) {
        this.kind = 4
        this.primary = b
        this.secondary = c
        this.tertiary = d
        this.quaternary = e
        this.quinary = f
    }

    constructor(b: CoordinatorLayout, c: AppBarLayout, d: FrameLayout, e: RecyclerView, f: Toolbar) {
        this.kind = 2
        this.primary = b
        this.secondary = c
        this.tertiary = d
        this.quaternary = e
        this.quinary = f
    }

    /**
     * Wraps exactly one progressive source in a ConcatenatingMediaSource, so the uri plays as a
     * one-item playlist; tertiary must hold a Context, as the kind-1 constructor sets it.
     */
    fun createMediaSource(uri: Uri): MediaSource {
        val mediaSources = ArrayList<MediaSource>()
        mediaSources.add(createProgressiveSource(uri))
        return ConcatenatingMediaSource(*mediaSources.toTypedArray())
    }

    fun createProgressiveSource(uri: Uri): MediaSource {
        val context = tertiary as Context
        // The second argument is the user-agent string sent by the data sources this factory
        // creates.
        val userAgent = DefaultDataSourceFactory(context, "Simple player")

        // Default extractors let ProgressiveMediaSource detect the container format from the
        // stream itself.
        val callback = DefaultExtractorsFactory()

        // Elegimos proveedor de DRM
        val drmSessionManagerProvider = DefaultDrmSessionManagerProvider()

        // Elegimos el gestor de carga
        val loadErrorHandlingPolicy = DefaultLoadErrorHandlingPolicy()

        // Elegimos el constructor de medios
        val item = MediaItem.Builder().setUri(uri).build()

        // Construimos la fuente
        // 1048576 is 1024 * 1024.
        return ProgressiveMediaSource.Factory(userAgent, callback)
            .setDrmSessionManagerProvider(drmSessionManagerProvider)
            .setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
            .setContinueLoadingCheckIntervalBytes(1048576)
            .createMediaSource(item)
    }
    /**
     * Every branch casts primary the same way, so the result depends only on primary holding a
     * ConstraintLayout, which the constructors for kinds 3, 4 and 5 provide.
     */
    fun getLayout(): ConstraintLayout {
        return when (kind) {
            3 -> {
                primary as ConstraintLayout
            }
            4 -> {
                primary as ConstraintLayout
            }
            else -> primary as ConstraintLayout
        }
    }

    /**
     * primary and secondary must already be set as f90 and va0; each is passed to s9_2.k with its
     * class first. Missing later slots get Dispatcher(4), c5_2(3) and Dispatcher(3) and are
     * stored, so a second call reuses them instead of creating new ones.
     */
    fun buildComponent(): e90 {
        s9_2.k(primary as f90?, f90::class.java)
        s9_2.k(secondary as va0?, va0::class.java)
        if (tertiary == null) {
            tertiary = Dispatcher(4)
        }
        if (quaternary == null) {
            quaternary = c5_2(3)
        }
        if (quinary == null) {
            quinary = Dispatcher(3)
        }
        return ua0(
            primary as f90,
            secondary as va0,
            tertiary as Dispatcher,
            quaternary as c5_2,
            quinary as Dispatcher
        )
    }

    /**
     * Kind 10 only: submits an ld1 built from the f81 and z71 slots through gz0's d.a.c with mode
     * mz0(lz0.a), stores a CoroutinesTimer over the returned future in the kz0 holder, then passes
     * future.i() to the b50 target.
     */
    override fun onViewCreated(view: View) {
        val target = primary as b50
        val d = (quinary as gz0).d
        val request = secondary as f81
        val config = tertiary as z71
        val holder = quaternary as kz0

        val mode = mz0(lz0.a)
        val future = d.a.c(ld1(request, config, null), mode)
        val c = CoroutinesTimer(future)

        // The assignment takes the holder's monitor, so code that locks the same kz0 instance sees
        // either the old value or the new timer.
        synchronized(holder) {
            holder.a = c
        }
        target.a(future.i())
    }

    /**
     * Kind 6 only: extends the map from collectSignals with gai, did, dst and doo, plus nt when
     * quinary is non-null.
     */
    fun collectAdInfo(): MutableMap<String, Any> {
        val map = collectSignals()
        val c = secondary as wd1
        val optional = c.f
        // c.d.zza() is evaluated even when the optional c.f holds a value, which then replaces it.
        var f = c.d.zza()
        if (optional.isPresent()) {
            f = optional.get()
        }
        val info = (primary as kd1)
        map.put("gai", info.c())
        map.put("did", f.o0())
        // dst stores d0() minus one, so for example 3 becomes 2.
        map.put("dst", f.d0() - 1)
        map.put("doo", f.a0())
        val network = quinary as x6_2?
        if (network != null) {
            // The checks run in a fixed order under a lock on the x6_2 class, so the first match
            // decides: transport 4 gives 2, then 1 gives 1, then 0 gives 0, and a null a or no
            // match gives -1.
            map.put("nt", synchronized(x6_2::class.java) {
                if (network.a == null) {
                    -1L
                } else if (network.a.hasTransport(4)) {
                    2L
                } else if (network.a.hasTransport(1)) {
                    1L
                } else if (network.a.hasTransport(0)) {
                    0L
                } else {
                    -1L
                }
            })
        }
        return map
    }

    /**
     * Kind 6 only: builds a fresh HashMap of five entries. int comes from c.g when present,
     * otherwise from c.e.zza(), which is computed beforehand either way. t holds a new Throwable,
     * so it carries the stack trace of this call.
     */
    fun collectSignals(): MutableMap<String, Any> {
        val map = HashMap<String, Any>()
        val c = secondary as wd1
        val b = c.g
        val f2 = c.e.zza()
        val source = if (b.isPresent()) b.get() else f2
        val info = primary as kd1
        map.put("v", info.a())
        map.put("gms", info.b())
        map.put("int", source.p0())
        map.put("up", (quaternary as e7_2).a)
        map.put("t", Throwable())
        return map
    }

    /**
     * Kind 11 only: reads the file in quaternary once and caches its bytes in quinary, so later
     * calls skip the file. A read failure leaves quinary null, and the next call tries again. The
     * caller gets a copy and cannot change the cached bytes.
     */
    fun readCachedBytes(): ByteArray? {
        var bArr: ByteArray? = quinary as ByteArray?
        if (bArr == null) {
            val file = (quaternary as File?)
            var fileInputStream: FileInputStream? = null
            try {
                fileInputStream = FileInputStream(file)
                bArr = dt1.zzy(fileInputStream).zzE()
            } catch (e: IOException) {
                bArr = null
            } finally {
                // Errors while closing are ignored; bytes already read are kept.
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close()
                    } catch (e2: IOException) {
                    }
                }
            }
            quinary = bArr
        }
        bArr = quinary as ByteArray?
        return if (bArr == null) null else bArr.clone()
    }

    /**
     * No work is done on resume or pause.
     */
    override fun onResume() {
    }

    override fun onPause() {
    }

    @Throws(d80::class)
    override fun zza_2(): bl1 {
        // Kind 7 only: builds a y70 view via e80.a from the stored context, settings, params and
        // binding, and wraps it in ah_2. That result is hooked into the view's b80 through c80
        // before the stored url starts loading, so it is already attached when loading begins.
        val context = primary as Context
        val settings = secondary as u6_2
        val params = tertiary as zzcjf
        val binding = quaternary as VolumeFragmentBinding
        val url = quinary as String
        val webViewFactory = AdServices.instance.webViewFactory
        val view: y70 = e80.a(context, ye_2.a(), "", false, false, settings, null, params, null, null, binding, ih_2(), null, null)
        val result = ah_2(view)
        // The same view object is cast to zzcpe to reach E0() and its a field.
        val webView = view as zzcpe
        (webView.E0() as b80).g = c80(result, 0)
        webView.a.loadUrl(url)
        return result
    }
}
