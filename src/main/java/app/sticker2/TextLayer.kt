/*
 * Draws a text sticker, optionally over a rectangle, rounded rectangle or oval drawn with
 * borderPaint. Text is measured into bounds2, then laid out twice with StaticLayout at bounds2's
 * width, once with strokePaint and once with fillPaint. draw paints the shape, then the stroke
 * layout, then the fill layout over it. The first onSizeChanged centers bounds2 in the view and
 * runs the full measure, layout and control-point pass once; later calls scale bounds2, the text
 * size and the base matrix by the ratio of new to old view size. updateBounds2 must run before
 * buildLayouts, because the layouts take their width, and innerBounds its edges, from bounds2.
 */
package app.sticker2

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import videoeditor.trimmer.videoeffects.glitch.R

/**
 * A [StickerLayer] that displays text or a shape
 */
class TextLayer(context: Context) : StickerLayer(context) {

    // Paint properties
    override val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
        it.strokeWidth = context.resources.getDimension(R.dimen.layer_text_label_stroke_width)
        it.color = 0x0000
        // -1 matches no branch of setStrokeStyle, so the border paint keeps its existing style and
        // joins until a shape style is chosen.
        setStrokeStyle(-1)
    }
    var alignment = Layout.Alignment.ALIGN_CENTER
    var text = ""
    var letterSpacing = 0f
    var lineSpacing = 0f
    var textSize = context.resources.getDimension(R.dimen.layer_text_size)
    var strokeWidth = context.resources.getDimension(R.dimen.layer_text_stroke_width)
    /**
     * -1 means no shape: drawShape draws nothing and buildLayouts skips recomputing innerBounds.
     */
    var shapeType: Int = -1
        get() = field

    /**
     * The sticker rectangle in view coordinates. It starts at the border dimensions at the origin,
     * then onSizeChanged centers it and updateBounds2 resizes it.
     */
    val bounds2 = RectF(0f, 0f,
        context.resources.getDimension(R.dimen.layer_border_width),                                         context.resources.getDimension(R.dimen.layer_border_height))

    /**
     * The shape rectangle, which is bounds2 inset by half of contentPadding on every side.
     */
    val innerBounds = RectF()

    var shadowRadius = 0f
    var shadowDx = 0f
    var shadowDy = 0f
    var shadowColor = 0

    /**
     * Set after the first onSizeChanged; until then updateBounds performs the full setup pass.
     */
    private var initialized = false
    /**
     * Set when the layer becomes locked, so the next onSizeChanged resets the fill text size from
     * textSize.
     */
    private var textSizeDirty = false

    /**
     * Built on first access from the textSize and letterSpacing current at that moment; later
     * changes to those fields reach the paint only by assigning them to it. NONE mode takes no
     * lock, so the paint must be touched from one thread only.
     */
    val fillPaint: TextPaint by lazy(LazyThreadSafetyMode.NONE, FillPaintFactory())

    val strokePaint: TextPaint by lazy(LazyThreadSafetyMode.NONE, StrokePaintFactory())

    /**
     * A per-resize transform, rebuilt in each later onSizeChanged to shift and scale bounds2.
     */
    val matrix2 = Matrix()
    private val textBounds = Rect()
    /**
     * Both layouts stay null until buildLayouts runs, and draw does nothing until both exist.
     */
    private var fillLayout: StaticLayout? = null
    private var strokeLayout: StaticLayout? = null

    private inner class FillPaintFactory : () -> TextPaint {
        override fun invoke(): TextPaint {
            return TextPaint(Paint.ANTI_ALIAS_FLAG or Paint.LINEAR_TEXT_FLAG).apply {
                color = Color.WHITE
                style = Paint.Style.FILL_AND_STROKE
                textSize = this@TextLayer.textSize
                setShadowLayer(0f, 0f, 0f, Color.WHITE)
                letterSpacing = this@TextLayer.letterSpacing
            }
        }
    }

    private inner class StrokePaintFactory : () -> TextPaint {
        override fun invoke(): TextPaint {
            return TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.WHITE
                style = Paint.Style.STROKE
                textSize = this@TextLayer.textSize
                strokeWidth = this@TextLayer.strokeWidth
                setShadowLayer(0f, 0f, 0f, Color.WHITE)
                letterSpacing = this@TextLayer.letterSpacing
            }
        }
    }

    override fun draw(canvas: Canvas) {
        val fl = fillLayout
        val sl = strokeLayout
        // save and restore keep the translation below from leaking into later drawing on the same
        // canvas.
        if (fl != null && sl != null) {
            canvas.save()
            // The shape is drawn before the translation, in the innerBounds coordinates.
            drawShape(canvas, innerBounds, shapeType)

            // Shadows are reapplied on every draw, so changed shadow fields show on the next
            // frame. The translation then centers the layout vertically: for example, a bounds2
            // height of 200 and a layout height of 120 put the text 40 below bounds2.top.
            applyShadow()

            // Translate to account for text alignment
            canvas.translate(
                bounds2.left + getAlignmentOffset(),
                bounds2.top + (bounds2.height() - fl.height) / 2
            )

            // Draw the stroke first, then the fill on top
            sl.draw(canvas)
            fl.draw(canvas)
            canvas.restore()
        }


    }

    override fun updateBounds(): RectF {
        // Reads the backing flag through its property reference; once the first onSizeChanged pass
        // has finished, this only returns bounds2.
        if (!::initialized.get()) {
            updateBounds2()
            buildLayouts()
            // Control points, transformed bounds and icons are all placed from bounds2, so they
            // must come after it is measured and laid out.
            updateControlPoints(bounds2)
            transformBounds(bounds2)
            centerIcons()
        }
        return bounds2
    }

    override var locked: Boolean = false
        set(locked) {
            // Only locking marks the text size dirty; unlocking leaves the flag as it is.
            field = locked
            if (locked) {
                textSizeDirty = true
            }
        }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // First call: bounds2 keeps its size but is centered in the w by h view. For example, a
        // 300 by 100 sticker in a 1000 by 800 view gets left 350 and top 350.
        if (!initialized) {
            val width = bounds2.width()
            val height = bounds2.height()
            bounds2.left = (w - width) / 2f
            bounds2.top = (h - height) / 2f
            bounds2.right = bounds2.left + width
            bounds2.bottom = bounds2.top + height

            val inset = contentPadding / 2f
            innerBounds.left = bounds2.left + inset
            innerBounds.top = bounds2.top + inset
            innerBounds.right = bounds2.right - inset
            innerBounds.bottom = bounds2.bottom - inset
            updateBounds()
            // Set after updateBounds so that call still runs its full setup pass.
            initialized = true
        } else {
            if (locked && textSizeDirty) {
                // update the text size now that we aren't being dragged around
                fillPaint.textSize = textSize
                updateBounds2()
                // And reset the dirty flag
                textSizeDirty = false
            }

            // Shift by half the size difference so the layer stays centered
            matrix2.reset()
            // Half the change in each dimension: going from 1000 by 800 to 500 by 400 gives -250
            // and -200, and scale ratios of 0.5.
            val widthDiff = (w - oldw) / 2f
            val heightDiff = (h - oldh) / 2f
            matrix2.postTranslate(widthDiff, heightDiff)

            // And scale it by the ratio of new to old size
            val scaleX = w.toFloat() / oldw
            val scaleY = h.toFloat() / oldh

            // Save out our scale center
            val scaleCenterX = bounds.centerX() * scaleX
            // Pivot for the base matrix, scaled with the view so it follows the content.
            val scaleCenterY = bounds.centerY() * scaleY

            // Scales around bounds2's center after the half-size shift, so the sticker keeps its
            // center while its size follows the view.
            matrix2.postScale(scaleX, scaleY, bounds2.centerX() + widthDiff, bounds2.centerY() + heightDiff)
            matrix2.mapRect(bounds2)
            // Update the size of the fill
            fillPaint.textSize = (scaleX + scaleY) * fillPaint.textSize / 2
            strokePaint.textSize = fillPaint.textSize
            // Layouts are rebuilt because both their width and the paint size changed.
            buildLayouts()

            // Update matrix for positioning
            if (!matrix.isIdentity) {
                matrix.reset()
                translationX *= scaleX
                translationY *= scaleY
                matrix.postTranslate(translationX, translationY)
                matrix.postScale(scale, scale, scaleCenterX, scaleCenterY)
                matrix.preRotate(rotation, bounds2.centerX(), bounds2.centerY())
            }
            // Same order as the first pass, so dependent geometry follows the new bounds2.
            updateControlPoints(bounds2)
            transformBounds(bounds2)
            centerIcons()
        }
    }

    /**
     * Shapes 0 and 3 draw the same geometry, as do 1 and 4; they differ only in the fill or stroke
     * style that setStrokeStyle gives borderPaint. Any other value draws nothing.
     */
    fun drawShape(canvas: Canvas, rect: RectF, shape: Int) {
        when (shape) {
            0 -> { // rectangle
                canvas.drawRect(rect, borderPaint)
            }
            1 -> { // rounded rectangle
                // The corner radius is an eighth of the height, so an 80 px tall shape gets 10 px
                // corners.
                val rad = rect.height() / 8f
                canvas.drawRoundRect(rect, rad, rad, borderPaint)
            }
            2 -> { // oval
                // Half the height makes the short ends fully round; an 80 px tall shape gets a 40
                // px radius.
                val rad = rect.height() / 2
                canvas.drawRoundRect(rect, rad, rad, borderPaint)
            }
            3 -> { // sharp corners border
                canvas.drawRect(rect, borderPaint)
            }
            4 -> { // round corners border
                val rad = rect.height() / 8f
                canvas.drawRoundRect(rect, rad, rad, borderPaint)
            }
        }
    }

    /**
     * The shadow goes on one paint only, so it is cast once. With no stroke it goes on the fill.
     * Otherwise it goes on the stroke, which switches to FILL_AND_STROKE so its shadow also covers
     * the glyph interiors.
     */
    fun applyShadow() {
        if (strokeWidth == 0f) {
            strokePaint.setShadowLayer(0f, 0f, 0f, shadowColor)
            fillPaint.setShadowLayer(0f, 0f, 0f, shadowColor)
            fillPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor)
        } else {
            fillPaint.setShadowLayer(0f, 0f, 0f, shadowColor)
            strokePaint.setShadowLayer(0f, 0f, 0f, shadowColor)
            strokePaint.style = Paint.Style.FILL_AND_STROKE
            strokePaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor)
        }
    }

    /**
     * Shifts the layout by contentPadding one way for start alignment and the other way for
     * opposite alignment, and not at all when centered.
     */
    fun getAlignmentOffset(): Float {
        return when (alignment) {
            Layout.Alignment.ALIGN_NORMAL   -> contentPadding
            Layout.Alignment.ALIGN_OPPOSITE -> -contentPadding
            else -> 0f
        }
    }

    /**
     * Styles 0 and 3 use miter joins and butt caps, while 1, 2 and 4 use round ones. Styles 0 to 2
     * fill the shape and 3 and 4 outline it; other values leave the paint unchanged.
     */
    fun setStrokeStyle(strokeStyle: Int) {
        when (strokeStyle) {
            0 -> {
                borderPaint.style = Paint.Style.FILL
                borderPaint.strokeJoin = Paint.Join.MITER
                borderPaint.strokeCap = Paint.Cap.BUTT
            }
            1, 2 -> {
                borderPaint.style = Paint.Style.FILL
                borderPaint.strokeJoin = Paint.Join.ROUND
                borderPaint.strokeCap = Paint.Cap.ROUND
            }
            3 -> {
                borderPaint.style = Paint.Style.STROKE
                borderPaint.strokeJoin = Paint.Join.MITER
                borderPaint.strokeCap = Paint.Cap.BUTT
            }
            4 -> {
                borderPaint.style = Paint.Style.STROKE
                borderPaint.strokeJoin = Paint.Join.ROUND
                borderPaint.strokeCap = Paint.Cap.ROUND
            }
        }
    }

    /**
     * Resizes bounds2 to fit the text while keeping its center. Height is one font line per text
     * line plus lineSpacing between lines; width is the widest line plus letter spacing plus six
     * contentPaddings. For example, two lines with a 50 px line height and lineSpacing 10 give 110
     * plus two contentPaddings.
     */
    fun updateBounds2() {
        val isEmpty = TextUtils.isEmpty(text)
        val lines =  TextUtils.split(text, System.getProperty("line.separator"))
        // We use the font metrics to figure out the bounds
        val fm = fillPaint.fontMetrics
        val cx = bounds2.centerX()
        val cy = bounds2.centerY()

        // At minimum be as big as one line
        var height = (fm.bottom - fm.top) * (if (isEmpty) 1 else lines.size).toFloat()
        var textWidth = 0f
        if (lines.size > 1) {
            height += lineSpacing * (lines.size - 1)
            // And base our width on the longest line
            for (line in lines) {
                fillPaint.getTextBounds(line, 0, line.length, textBounds)
                // The comparison keeps the widest measured line as the text width.
                if (textBounds.width() >= textWidth) {
                    textWidth = textBounds.width().toFloat()
                }
            }
        } else {
            fillPaint.getTextBounds(text, 0, text.length, textBounds)
            textWidth = textBounds.width().toFloat()
        }

        // Extra width for letter spacing
        val letterspacing = letterSpacing * fillPaint.textSize

        bounds2.left = 0f
        bounds2.top = 0f
        // Empty text counts as 1 px wide, so the sticker keeps a width of at least the padding.
        bounds2.right = (if (isEmpty) 1f else textWidth) + letterspacing + contentPadding * 6
        bounds2.bottom = height + contentPadding * 2

        // Moves the resized rectangle back onto the previous center cx and cy.
        bounds2.offset(cx - bounds2.centerX(), cy - bounds2.centerY())
    }

    /**
     * Rebuilds both layouts at bounds2's width truncated to an integer; this must follow any
     * change to the text, the paints or bounds2.
     */
    fun buildLayouts() {
        var layoutText = text

        // innerBounds is refreshed only when a shape is set, since only drawShape uses it.
        if (shapeType != -1) {
            val inset = contentPadding / 2f
            innerBounds.left = bounds2.left + inset
            innerBounds.top = bounds2.top + inset
            innerBounds.right = bounds2.right - inset
            innerBounds.bottom = bounds2.bottom - inset
        }

        // Uses StaticLayout.Builder on API 23 and above and the deprecated constructor below that,
        // both with extra spacing lineSpacing and multiplier 1.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            fillLayout = StaticLayout.Builder
                    .obtain(layoutText, 0, layoutText.length, fillPaint, bounds2.width().toInt())
                    .setLineSpacing(lineSpacing, 1.0f)
                    .setAlignment(alignment)
                    .build()
            // Without a stroke the stroke layout is left empty
            if (strokeWidth <= 0) {
                // The stroke layout is still built with empty text, so draw's null check passes
                // and the fill draws alone.
                layoutText = ""
            }
            strokeLayout = StaticLayout.Builder
                    .obtain(layoutText, 0, layoutText.length, strokePaint, bounds2.width().toInt())
                    .setLineSpacing(lineSpacing, 1.0f)
                    .setAlignment(alignment)
                    .build()
        } else {
            @Suppress("DEPRECATION")
            fillLayout = StaticLayout(layoutText, fillPaint, bounds2.width().toInt(), alignment, 1.0f, lineSpacing, false)
            if (strokeWidth <= 0) {
                layoutText = ""
            }
            @Suppress("DEPRECATION")
            strokeLayout = StaticLayout(layoutText, strokePaint, bounds2.width().toInt(), alignment, 1.0f, lineSpacing, false)
        }
    }
}
