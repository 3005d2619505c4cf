/*
 * Collects several helpers: a span setter that drops exact duplicates, parsers that turn fastjson
 * template objects into LayoutTemplate, SplicingImage and SplicingText models, a storage directory
 * lookup, a reflective touch-slop change for ViewPager2, and two wrappers over classes from
 * Google's Play services ads package. The parsers nest: parsePageTemplate calls parseImageLayout
 * and parseTextLayout for each entry and registers every image, text and path on the template.
 * Missing numeric and boolean keys read as zero or false through fastjson's value getters, while
 * missing strings stay null.
 */
@file:JvmName("AppUtils")

package app.util

import android.content.Context
import android.os.Environment
import android.text.Spannable
import android.util.Log

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.google.android.gms.internal.ads.jd1
import com.google.android.gms.internal.ads.od1
import com.google.android.gms.internal.ads.pn1
import com.google.android.gms.internal.ads.zzfoa

import com.alibaba.fastjson.JSONObject

import template.LayoutTemplate
import template.SplicingIcon
import template.SplicingImage
import template.SplicingLabel
import template.SplicingPath
import template.SplicingText

import java.lang.reflect.Field
import java.util.concurrent.TimeUnit
import java.util.logging.Level

/**
 * Before setting span, removes any span of the same runtime class that covers exactly start to end
 * with the same flags, so repeated calls don't stack copies. Example: with a StyleSpan at 2..5, a
 * new StyleSpan at 2..5 with equal flags replaces it, while one at 2..6 is added alongside it.
 */
fun Spannable.setSpanUnique(
    span: Any,
    start: Int,
    end: Int,
    flags: Int
) {
    // getSpans returns every span of that class that touches the range, so the exact bounds and
    // flags test decides what is removed.
    getSpans(start, end, span::class.java).forEach {
        if (getSpanStart(it) == start &&
            getSpanEnd(it) == end &&
            getSpanFlags(it) == flags
        ) {
            removeSpan(it)
        }
    }
    setSpan(span, start, end, flags)
}

/**
 * Reads one Image entry; missing ImageCover or ImageText arrays give empty icon and label lists.
 */
fun parseImageLayout(imageObject: JSONObject): SplicingImage {
    val id = imageObject.getIntValue("Id")
    val x = imageObject.getFloatValue("X")
    val y = imageObject.getFloatValue("Y")
    val r = imageObject.getFloatValue("Rotate")
    val w = imageObject.getFloatValue("Width")
    val h = imageObject.getFloatValue("Height")
    val left = imageObject.getFloatValue("paddingLeft")
    val right = imageObject.getFloatValue("paddingRight")
    val top = imageObject.getFloatValue("paddingTop")
    val index = imageObject.getIntValue("index")
    val iconMarginTop = imageObject.getFloatValue("IconMarginTop")
    val iconMarginLeft = imageObject.getFloatValue("IconMarginLeft")
    val iconTopAlign = imageObject.getString("TopAlign")
    val iconTop = imageObject.getString("IconTop")
    val showTop = imageObject.getBooleanValue("ShowTop")
    val isShowBorder = imageObject.getBooleanValue("isShowBorder")
    val imageBorderColor = imageObject.getString("ImageBorderColor")
    val imageBorderSize = imageObject.getFloatValue("ImageBorderSize")
    val imageRound = imageObject.getIntValue("ImageBorderRoundSize")
    val coverArray = imageObject.getJSONArray("ImageCover")

    val textArray = imageObject.getJSONArray("ImageText")
    val icons = ArrayList<SplicingIcon>()
    val texts = ArrayList<SplicingLabel>()

    coverArray?.let {
        for (i in 0 until it.size) {
            val splicingIconObject = it.getJSONObject(i)
            val imageIcon = splicingIconObject.getString("ImageIcon")
            val imageAlign = splicingIconObject.getString("ImageAlign")
            val imageCoverRotate = splicingIconObject.getIntValue("ImageCoverRotate")
            val marginLeft = splicingIconObject.getFloatValue("MarginLeft")
            val marginRight = splicingIconObject.getFloatValue("MarginRight")
            val marginTop = splicingIconObject.getFloatValue("MarginTop")
            val special = splicingIconObject.getString("Special")
            // SplicingIcon takes its arguments by position, so their order must follow its
            // constructor.
            icons.add(
                SplicingIcon(
                    imageIcon,
                    imageAlign,
                    imageCoverRotate,
                    marginLeft,
                    marginRight,
                    marginTop,
                    special
                )
            )
        }
    }
    textArray?.let {
        for (i in 0 until it.size) {
            val splicingLabelObject = it.getJSONObject(i)
            val imageContent = splicingLabelObject.getString("ImageContent")
            val imageTextAlign = splicingLabelObject.getString("ImageTextAlign")
            val imageTextColor = splicingLabelObject.getString("ImageTextColor")
            val imageTextSize = splicingLabelObject.getFloatValue("ImageTextSize")
            val isImageChange = splicingLabelObject.getBooleanValue("IsImageChange")
            val imageTextFont = splicingLabelObject.getString("ImageTextFont")
            val imageTextHeight = splicingLabelObject.getFloatValue("ImageTextHeight")
            val imageTextLong = splicingLabelObject.getIntValue("ImageTextLong")
            val imageTextMaxWidth = splicingLabelObject.getFloatValue("ImageTextMaxWidth")
            val ImageTextMarginLeft = splicingLabelObject.getFloatValue("ImageTextMarginLeft")
            val ImageTextMarginTop = splicingLabelObject.getFloatValue("ImageTextMarginTop")
            val ImageTextPositionAlign =
                splicingLabelObject.getString("ImageTextPositionAlign")
            val labelId = splicingLabelObject.getIntValue("imageTextId")
            val imageTextContentType = splicingLabelObject.getIntValue("ImageTextContentType")
            val imageTextSpecial = splicingLabelObject.getString("ImageTextSpecial")
            // These arguments are positional too; their order must match SplicingLabel's
            // constructor, not the order in which the keys are read above.
            val label = SplicingLabel(
                labelId,
                imageContent,
                imageTextAlign,
                imageTextColor,
                imageTextSize,
                isImageChange,
                imageTextFont,
                imageTextMaxWidth,
                imageTextHeight,
                imageTextLong,
                ImageTextMarginLeft,
                ImageTextMarginTop,
                ImageTextPositionAlign,
                imageTextContentType,
                imageTextSpecial
            )
            texts.add(label)
        }
    }
    // icons and texts keep the order of their JSON arrays.
    return SplicingImage(
        id,
        x,
        y,
        r,
        w,
        h,
        left,
        right,
        top,
        index,
        iconMarginTop,
        iconMarginLeft,
        iconTopAlign,
        iconTop,
        showTop,
        isShowBorder,
        imageBorderColor,
        imageBorderSize,
        imageRound,
        icons,
        texts
    )
}

/**
 * A template is built only when a PathShape array is present; without one the function returns
 * null even if Image and Text exist. Id, ParentWidth, ParentHeight and useTemplates are read with
 * getInteger or getBoolean, so they are null rather than 0 when missing.
 */
fun parsePageTemplate(layout: JSONObject): LayoutTemplate? {
    val layoutId = layout.getInteger("Id")
    val layoutIcon = layout.getString("Icon")
    val imageArray = layout.getJSONArray("Image")
    val textArray = layout.getJSONArray("Text")
    val parentWith = layout.getInteger("ParentWidth")
    val parentHeight = layout.getInteger("ParentHeight")
    val useTemplates = layout.getBoolean("useTemplates")
    val backgroundColor = layout.getString("BackgroundColor")
    val backgroundImage = layout.getString("BackgroundImage")
    val topHeight = layout.getFloatValue("TopHeight")
    val bottomHeight = layout.getFloatValue("BottomHeight")
    val pathShapeArray = layout.getJSONArray("PathShape")
    pathShapeArray?.let {
        val layoutRef =
            LayoutTemplate(layoutId).apply {
                icon = layoutIcon
                parentWidth = parentWith
                this.parentHeight = parentHeight
                pathShapeArray.size
                this.useTemplates = useTemplates
                this.backgroundColor = backgroundColor
                this.backgroundImage = backgroundImage
                this.topHeight = topHeight
                this.bottomHeight = bottomHeight
            }
        // A missing Image or Text array gives a zero-length loop.
        for (i in 0 until (imageArray?.size ?: 0)) {
            val imageObject = imageArray.getJSONObject(i)
            val splicingImage =
                parseImageLayout(imageObject)
            layoutRef.images.add(splicingImage)
            // Each image, text and path is both appended to its typed list and registered through
            // addItem under its Id, in the order images, texts, paths.
            layoutRef.addItem(splicingImage.id, splicingImage)
        }
        for (i in 0 until (textArray?.size ?: 0)) {
            val textObject = textArray.getJSONObject(i)
            val splicingText =
                parseTextLayout(textObject)
            layoutRef.texts.add(splicingText)
            layoutRef.addItem(splicingText.id, splicingText)
        }
        for (i in 0 until pathShapeArray.size) {
            val pathObj = pathShapeArray.getJSONObject(i)
            val id = pathObj.getIntValue("Id")
            val path = pathObj.getString("Path")
            // Each path gets the template's parent width and height along with its own Id and Path
            // string.
            val splicingPath =
                SplicingPath(id, path, parentWith, parentHeight)
            layoutRef.paths.add(splicingPath)
            layoutRef.addItem(id, splicingPath)
        }
        return layoutRef
    }
    return null
}

/**
 * Arguments follow SplicingText's constructor order. IsEdit and IsChange come from getBoolean and
 * are null when absent; the other numeric fields default to 0.
 */
fun parseTextLayout(textObject: JSONObject): SplicingText {
    return SplicingText(
        textObject.getIntValue("Id"),
        textObject.getFloatValue("X"),
        textObject.getFloatValue("Y"),
        textObject.getFloatValue("Rotate"),
        textObject.getFloatValue("Width"),
        textObject.getFloatValue("Height"),
        textObject.getIntValue("Size"),
        textObject.getString("Color"),
        textObject.getString("TextFont"),
        textObject.getString("Content"),
        textObject.getIntValue("ContentType"),
        textObject.getString("TimeType"),
        textObject.getIntValue("TextLong"),
        textObject.getString("Align"),
        textObject.getBoolean("IsEdit"),
        textObject.getBoolean("IsChange"),
        textObject.getIntValue("MaxWidth")
    )
}

fun getStorageDir(context: Context?): String? {
    var cachePath: String? = null
    // A null context yields null without touching storage.
    if (context == null) {
        return null
    }
    try {
        // The app-specific external pictures directory is used when media is mounted or the
        // primary external storage is not removable; otherwise the internal files directory is
        // used.
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
            || !Environment.isExternalStorageRemovable()
        ) {
            val externalStorage = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)

            // If the external directory is null or doesn't exist, the function returns null; this
            // branch has no fallback to internal storage.
            if (externalStorage != null && externalStorage.exists()) {
                cachePath = externalStorage.path
            }

        } else {
            cachePath = context.getFilesDir().path
        }
    } catch (e: NullPointerException) {
        // A NullPointerException from the storage calls is logged, and the function returns
        // whatever path was set before it, otherwise null.
        Log.e("Utils", "NullPointerException " + e.message)
    }
    return cachePath
}

/**
 * 此方法用于将 ViewPager2 内部 RecyclerView 的 mTouchSlop 值放大三倍
 */
fun scalePagerTouchSlop(mViewPager2: ViewPager2?) {
    // Reads ViewPager2's private mRecyclerView field through reflection; if that field isn't
    // found, getDeclaredField throws NoSuchFieldException.
    val recyclerViewField: Field = ViewPager2::class.java.getDeclaredField("mRecyclerView")
    recyclerViewField.isAccessible = true
    val recyclerView: RecyclerView = recyclerViewField.get(mViewPager2) as RecyclerView
    // Triples RecyclerView's private mTouchSlop in place: a slop of 8 px becomes 24, so a drag
    // must travel three times as far before paging starts. Each call multiplies again, so two
    // calls give nine times the original.
    val touchSlopField: Field = RecyclerView::class.java.getDeclaredField("mTouchSlop")
    touchSlopField.isAccessible = true
    val mTouchSlop: Int = touchSlopField.get(recyclerView) as Int
    touchSlopField.set(recyclerView, mTouchSlop * 3)
}

/**
 * Builds a request from the given values, waits for its result, and returns that result or, when
 * nothing arrives, the value of od1.a().
 */
fun awaitResponse(
    context: Context?,
    requestType: Int,
    requestCode: Int,
    firstValue: String?,
    secondValue: String?,
    tracker: jd1?
): zzfoa {
    val request = od1(context, 1, requestCode, firstValue, secondValue, tracker)
    val poll: zzfoa? = try {
        // Blocks for up to 50 000 ms (50 s); poll returns null when that time runs out.
        request.d.poll(50000L, TimeUnit.MILLISECONDS)
    } catch (e: InterruptedException) {
        // An interrupt is passed to request.c with code 2009 and the exception, and is then
        // handled like a timeout.
        request.c(2009, request.g, e)
        null
    }
    // This call runs on every path: success, timeout or interrupt.
    request.c(
        3004, request.g,
        null
    )
    poll?.let {
        // Sets the static jd1.e to 3 when the result's c field is 7 and to 2 otherwise; jd1.e is
        // left unchanged when no result arrived.
        if (7 == it.c) {
            jd1.e = 3
        } else {
            jd1.e = 2
        }
    }
    // A timeout or interrupt returns od1.a() instead of null, so callers always receive a zzfoa.
    if (poll == null) {
        return od1.a()
    }
    return poll
}

/**
 * For mode 1 the result is the negation of pn1.a(). For any other mode it is true unless pn1.a()
 * is true and Conscrypt does not report a FIPS BoringSSL build. Example: mode 0 with pn1.a() false
 * gives true; mode 0 with pn1.a() true and Conscrypt missing gives false.
 */
fun isFipsCompatible(mode: Int): Boolean {
    if (mode - 1 != 0) {
        if (pn1.a()) {
            val isFipsBuild: Boolean? = try {
                // Finds Conscrypt by class name and calls its static isBoringSslFIPSBuild method
                // through reflection, so no compile-time dependency on Conscrypt is needed.
                Class.forName("org.conscrypt.Conscrypt").getMethod("isBoringSslFIPSBuild")
                    .invoke(null) as Boolean?
            } catch (e: Exception) {
                // Any reflection failure, including Conscrypt being absent, is logged at INFO and
                // counts as not a FIPS build.
                pn1.a.logp(
                    Level.INFO, "com.google.crypto.tink.config.internal.TinkFipsUtil",
                    "checkConscryptIsAvailableAndUsesFipsBoringSsl",
                    "Conscrypt is not available or does not support checking for FIPS build."
                )
                false
            }
            if (!isFipsBuild!!) {
                return false
            }
        }
        return true
    }
    return !pn1.a()
}
