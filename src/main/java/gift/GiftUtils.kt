package gift

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.util.Xml
import android.view.View
import billing.PurchaseStore
import org.xmlpull.v1.XmlPullParser
import java.lang.ref.WeakReference

/**
 * The gift entry: a view that opens the store pages of promoted apps, hidden for paying users.
 * The list of apps comes from a config file, and the screens that show it are told when it changes.
 */
object GiftUtils {
    const val tag = "GiftUtils"

    private val entries = ArrayList<GiftEntry>()
    private var next = 0
    private var callback: WeakReference<GiftCallback>? = null
    private val views = ArrayList<WeakReference<View>>()

    @JvmStatic
    fun isPremium(): Boolean = PurchaseStore.purchases().any {
        it.expiryTimeMillis == 0L || it.expiryTimeMillis > System.currentTimeMillis()
    }

    @JvmStatic
    fun isPremium(context: Context): Boolean = isPremium()

    /** True when a purchase was made and every one of them has run out. */
    @JvmStatic
    fun isPremiumExpired(context: Context): Boolean {
        val purchases = PurchaseStore.purchases()
        return purchases.isNotEmpty() && !isPremium()
    }

    @JvmStatic
    fun isGiftHidden(): Boolean = isPremium()

    @JvmStatic
    fun isGiftRemoved(): Boolean = isPremium()

    @JvmStatic
    fun isGiftLoaded(): Boolean = isPremium()

    @JvmStatic
    fun isGiftUnlocked(): Boolean = isPremium()

    @JvmStatic
    fun shouldHideGift(): Boolean = isPremium()

    /** Reads the gift list from a class-path XML file of `<app package="..." title="..."/>` items. */
    @JvmStatic
    fun loadConfig(context: Context, path: String) {
        val stream = GiftUtils::class.java.getResourceAsStream(path)
        if (stream == null) {
            Log.w(tag, "no gift list at $path")
            return
        }
        val loaded = ArrayList<GiftEntry>()
        stream.use {
            val parser = Xml.newPullParser()
            parser.setInput(it, "UTF-8")
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG && parser.name == "app") {
                    val packageName = parser.getAttributeValue(null, "package") ?: continue
                    if (packageName == context.packageName) continue
                    loaded.add(GiftEntry(packageName, parser.getAttributeValue(null, "title") ?: packageName))
                }
            }
        }
        if (callback?.get()?.onFilesAdded(loaded) != true) addFiles(loaded)
    }

    /** Makes [callback] the screen that is told of the list; it hears the current list at once. */
    @JvmStatic
    fun attach(activity: Activity, callback: GiftCallback) {
        this.callback = WeakReference(callback)
        if (entries.isNotEmpty()) callback.onFilesAdded(ArrayList(entries))
    }

    @JvmStatic
    fun addFiles(list: ArrayList<GiftEntry>?) {
        entries.clear()
        if (list != null) entries.addAll(list)
        next = 0
    }

    /** Shows the bound gift views when there is something to promote and the user hasn't paid. */
    @JvmStatic
    fun setupGift(activity: Activity) {
        val show = entries.isNotEmpty() && !isPremium()
        views.removeAll { it.get() == null }
        views.forEach { it.get()?.visibility = if (show) View.VISIBLE else View.GONE }
    }

    /** How many apps the gift list promotes. */
    @JvmStatic
    val giftCount: Int
        get() = entries.size

    /** A tap on [view] opens the store page of the next promoted app. */
    @JvmStatic
    fun bindGiftView(context: Context?, view: View?) {
        if (context == null || view == null) return
        views.add(WeakReference(view))
        view.setOnClickListener { openNext(it.context) }
    }

    @JvmStatic
    fun showGift(context: Context?, view: View?) = bindGiftView(context, view)

    @JvmStatic
    fun setupGiftView(context: Context?, view: View?) = bindGiftView(context, view)

    @JvmStatic
    fun setupGiftSwitch(context: Context?, view: View?) = bindGiftView(context, view)

    @JvmStatic
    fun startSession(activity: Activity) = setupGift(activity)

    /** The home screen's last back press leaves the app. */
    @JvmStatic
    fun handleBack(activity: Activity) {
        activity.finish()
    }

    @JvmStatic
    fun release() {
        callback = null
        views.clear()
    }

    private fun openNext(context: Context) {
        if (entries.isEmpty()) return
        val entry = entries[next % entries.size]
        next++
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + entry.packageName))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + entry.packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }
}
