/*
 * Base class for an editable sticker on a canvas. It holds the transform, the handle rectangles
 * and the selection mode, and turns touch events into drags, pinch or handle scale-rotate, and
 * taps on the close and edit handles. Subclasses supply the content rectangle through
 * updateBounds, which is expected to call updateControlPoints, transformBounds and centerIcons in
 * that order so the corner values, mapped bounds and handle rectangles agree. onTouchEvent changes
 * matrix directly during a gesture and folds the per-gesture rotation and scale deltas into
 * rotation and scale when a pointer lifts. Each bounds refresh through notifyChanged is reported
 * to the listener.
 */
package app.sticker2

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Region
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import app.util.AngleUtils
import compat.ColorUtils.DrawableLoader
import videoeditor.trimmer.videoeffects.glitch.R
import kotlin.math.atan2
import kotlin.math.pow
import kotlin.math.sqrt

abstract class StickerLayer(val context: Context) {

    /**
     * The creation time is the layer's identity: equals and hashCode use only this value, so two
     * layers created in the same millisecond compare equal.
     */
    val createdTime: Long = System.currentTimeMillis()
    var enabled: Boolean = true

    var touchable: Boolean = true

    var listener: StickerLayerListener? = null

    open var locked = false

    /**
     * While locked, assignments are ignored and the mode keeps its current value.
     */
    open var mode: Int = MODE_MOVE
        set(mode) {
            if (this.locked) return
            if (field != mode) {
                field = mode
            }
        }

    /**
     * Accumulated rotation in degrees and scale factor. They change only when a gesture ends, and
     * subclasses use them to rebuild the matrix after a resize.
     */
    var rotation = 0f

    var scale = 1f

    /**
     * Total drag offset, increased on each single-pointer move while the matrix is translated by
     * the same amount.
     */
    var translationX: Float = 0f

    var translationY: Float = 0f

    var matrix = Matrix()

    var bounds = RectF()
        protected set
    open val borderPaint: Paint by lazy(LazyThreadSafetyMode.NONE) {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeWidth = context.resources.getDimension(R.dimen.layer_border_stroke_width)
        }
    }
    var closeIcon: Drawable = DrawableLoader.getDrawable(context, R.drawable.ic_sticker_close)!!
        private set
    var editIcon: Drawable = DrawableLoader.getDrawable(context, R.drawable.ic_sticker_edit)!!
        private set
    var scaleIcon: Drawable = DrawableLoader.getDrawable(context, R.drawable.ic_sticker_amplify)!!
        private set
    open val editIcon2: Drawable
        get() {
            return editIcon
        }

    private var hitTestRegion = Region()
    private var tempRegion = Region()
    protected var startMatrix: Matrix = Matrix()

    var editRect: RectF = RectF()

    /**
     * Sized to the close icon here; updateControlPoints resets its position and size on every
     * bounds refresh.
     */
    var closeRect = RectF(0f, 0f, closeIcon.intrinsicWidth.toFloat(), closeIcon.intrinsicHeight.toFloat())

    var scaleRect: RectF = RectF()

    var outlinePath = Path()

    /**
     * Unmapped corners as x,y pairs in the order top-left, top-right, bottom-left, bottom-right;
     * transformedPoints holds the same corners after the matrix is applied.
     */
    protected var cornerPoints: FloatArray = FloatArray(8)
    var transformedPoints: FloatArray = FloatArray(8)

    var contentPadding: Float = context.resources.getDimension(R.dimen.layer_content_padding)
        protected set

    private var startDistance = 0f
    private var startAngle = 0f
    /**
     * True while a drag that started on the scale handle is in progress; cleared on ACTION_UP.
     */
    private var scaling = false

    /**
     * Cleared when a second pointer goes down, which blocks single-pointer drags and close or edit
     * taps until ACTION_UP.
     */
    private var tapAllowed = true

    private var downX = 0f
    private var downY = 0f

    private var lastTouchX = 0f
    private var lastTouchY = 0f

    private var rotationDelta = 0f
    private var scaleDelta = 1f

    private var isMultiTouching: Boolean = false

    override fun equals(other: Any?): Boolean {
        if (other !is StickerLayer) {
            return false
        }
        val lhs = this
        val rhs = other
        return lhs.createdTime == rhs.createdTime
    }

    fun isCloseHit(localX: Float, localY: Float): Boolean {
        return this.closeRect.contains(localX, localY)
    }

    fun isEditHit(localX: Float, localY: Float): Boolean {
        return this.editRect.contains(localX, localY)
    }

    fun isBodyHit(localX: Float, localY: Float): Boolean {
        // Clips the outline path to the bounds truncated to ints; the touch point is also
        // truncated before the region test.
        tempRegion[bounds.left.toInt(), bounds.top.toInt(), bounds.right.toInt()] = bounds.bottom.toInt()
        hitTestRegion.setPath(outlinePath, tempRegion)
        return hitTestRegion.contains(localX.toInt(), localY.toInt())
    }

    abstract fun draw(canvas: Canvas)

    override fun hashCode(): Int {
        val createdTime = this.createdTime
        // Folds the high 32 bits of the creation time into the low bits, matching the time-only
        // equality in equals.
        return (createdTime xor (createdTime ushr 32)).toInt()
    }

    abstract fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int)

    open fun notifyChanged() {
        updateBounds()
        listener?.onLayerUpdated()
    }

    abstract fun updateBounds(): RectF

    fun updateControlPoints(contentRect: RectF) {
        cornerPoints[0] = contentRect.left
        cornerPoints[1] = contentRect.top
        cornerPoints[2] = contentRect.right
        cornerPoints[3] = cornerPoints[1]
        cornerPoints[4] = contentRect.left
        cornerPoints[5] = contentRect.bottom
        cornerPoints[6] = cornerPoints[2]
        cornerPoints[7] = cornerPoints[5]
        // Each handle takes its icon's intrinsic size and is centred on a content corner: close at
        // top-left, edit at top-right, scale at bottom-right. shr 1 halves the size, so a 48 px
        // icon starts 24 px before the corner.
        closeRect.left = cornerPoints[0] - (this.closeIcon.intrinsicWidth shr 1)
        closeRect.top = contentRect.top - (this.closeIcon.intrinsicHeight shr 1)
        closeRect.right = closeRect.left + closeIcon.intrinsicWidth
        closeRect.bottom = closeRect.top + closeIcon.intrinsicHeight
        editRect.left = contentRect.right - (editIcon2.intrinsicWidth shr 1)
        editRect.top = contentRect.top - (editIcon2.intrinsicHeight shr 1)
        editRect.right = editRect.left + editIcon2.intrinsicWidth
        editRect.bottom = editRect.top + editIcon2.intrinsicHeight
        scaleRect.left = contentRect.right - (this.scaleIcon.intrinsicWidth shr 1)
        scaleRect.top = contentRect.bottom - (this.scaleIcon.intrinsicHeight shr 1)
        scaleRect.right = scaleRect.left + scaleIcon.intrinsicWidth
        scaleRect.bottom = scaleRect.top + scaleIcon.intrinsicHeight
    }

    fun transformBounds(contentRect: RectF) {
        // The bounds become the axis-aligned box around the mapped rectangle, so under rotation
        // they are larger than the content.
        matrix.mapRect(bounds, contentRect)
        matrix.mapPoints(transformedPoints, cornerPoints)
    }

    fun centerIcons() {
        // Moves each handle onto its mapped corner so the handles follow rotation and scale;
        // transformBounds must have filled transformedPoints first.
        closeRect.offset(transformedPoints[0] - closeRect.centerX(), transformedPoints[1] - closeRect.centerY())
        editRect.offset(transformedPoints[2] - editRect.centerX(), transformedPoints[3] - editRect.centerY())
        scaleRect.offset(transformedPoints[6] - scaleRect.centerX(), transformedPoints[7] - scaleRect.centerY())
    }

    open fun onTouchEvent(ev: MotionEvent): Boolean {
        if (!enabled || !touchable) {
            return false
        }
        try {
            when (ev.actionMasked) {
                // Action 0 is ACTION_DOWN. The starting matrix and touch point are saved so later
                // moves can be measured from the start of the gesture.
                0 -> {
                    startMatrix.set(matrix)
                    val x = ev.x
                    downX = x
                    lastTouchX = x
                    val y = ev.y
                    downY = y
                    lastTouchY = y
                    // A down on the scale handle of a selected layer starts handle scaling and
                    // leaves the mode unchanged.
                    if (mode == MODE_MOVE && scaleRect.contains(ev.x, ev.y)) {
                        scaling = true
                    } else {
                        // A tap outside the selected layer deselects it; a tap on an unselected layer selects it
                        if (mode == MODE_MOVE) {
                            if (!isCloseHit(ev.x, ev.y) && !isEditHit(ev.x, ev.y) && !isBodyHit(ev.x, ev.y)) {
                                mode = MODE_STICKER
                            }
                        } else if (isBodyHit(ev.x, ev.y)) {
                            mode = MODE_MOVE
                        }
                        notifyChanged()
                    }
                }
                MotionEvent.ACTION_POINTER_DOWN -> {
                    startMatrix.set(matrix)
                    this.isMultiTouching = true
                    this.tapAllowed = false
                    // Distance and angle between the first two pointers at gesture start
                    val px = ev.getX(0) - ev.getX(1)
                    val py = ev.getY(0) - ev.getY(1)
                    startDistance = sqrt(px.toDouble().pow(2.0).toFloat() + py.toDouble().pow(2.0).toFloat())
                    startAngle = Math.toDegrees(atan2(px.toDouble(), py.toDouble()).toFloat().toDouble()).toFloat()
                }
                MotionEvent.ACTION_POINTER_UP -> {
                    // Folds the pinch deltas into rotation and scale and resets them, so ACTION_UP
                    // does not add them a second time.
                    if (isMultiTouching) {
                        rotation += rotationDelta
                        scale *= scaleDelta
                        rotationDelta = 0f
                        scaleDelta = 1f
                    }
                    this.isMultiTouching = false
                }
                MotionEvent.ACTION_MOVE -> {
                    // An unselected layer consumes moves without changing.
                    if (mode == MODE_STICKER) {
                        return true
                    }
                    if (isMultiTouching) {
                        val originCache = updateBounds()
                        val px = ev.getX(0) - ev.getX(1)
                        val py = ev.getY(0) - ev.getY(1)
                        // Scale is the current pointer distance over the start distance, so a
                        // spread from 50 to 75 px gives 1.5; the rotation delta is the start angle
                        // minus the current one.
                        scaleDelta = sqrt(px.toDouble().pow(2.0).toFloat() + py.toDouble().pow(2.0).toFloat()) / startDistance
                        rotationDelta = startAngle - Math.toDegrees(atan2(px.toDouble(), py.toDouble()).toFloat().toDouble()).toFloat()
                        // Each move rebuilds from startMatrix, so deltas are measured from the
                        // gesture start rather than added up per event. Bounds are remapped
                        // between steps because the scale pivot is the current bounds centre.
                        matrix.set(startMatrix)
                        transformBounds(originCache)
                        matrix.postScale(scaleDelta, scaleDelta, bounds.centerX(), bounds.centerY())
                        transformBounds(originCache)
                        matrix.preRotate(rotationDelta, originCache.centerX(), originCache.centerY())
                        transformBounds(originCache)
                        centerIcons()
                        notifyChanged()
                    } else if (ev.getPointerId(ev.actionIndex) == 0 && tapAllowed) {
                        val rawX = ev.x
                        val rawY = ev.y
                        val deltaX = rawX - lastTouchX
                        val deltaY = rawY - lastTouchY
                        val originCache = updateBounds()
                        if (scaling) {
                            // Dragging the scale handle scales and rotates around the layer center
                            matrix.set(startMatrix)
                            transformBounds(originCache)
                            val centerX = bounds.centerX()
                            val centerY = bounds.centerY()
                            // Scale and rotation come from the down point and the current point,
                            // both measured about the mapped bounds centre, and start from
                            // startMatrix on every move.
                            val scaleDelta = AngleUtils.calculateScale(centerX, centerY, downX, downY, rawX, rawY)
                            this.scaleDelta = scaleDelta
                            matrix.postScale(scaleDelta, scaleDelta, centerX, centerY)
                            transformBounds(originCache)
                            val rotationDelta = AngleUtils.calculateRotation(centerX, centerY, downX, downY, rawX, rawY)
                            this.rotationDelta = rotationDelta
                            matrix.preRotate(rotationDelta, originCache.centerX(), originCache.centerY())
                            transformBounds(originCache)
                        } else {
                            // Drags are incremental: the movement since the last event is posted
                            // onto the current matrix.
                            translationX += deltaX
                            translationY += deltaY
                            matrix.postTranslate(deltaX, deltaY)
                            transformBounds(originCache)
                        }
                        centerIcons()
                        lastTouchX = rawX
                        lastTouchY = rawY
                        notifyChanged()
                    }
                }
                MotionEvent.ACTION_UP -> {
                    // Close and edit fire only when both the down point and the up point hit the
                    // same handle; close is checked first.
                    if (tapAllowed && isCloseHit(downX, downY) && isCloseHit(ev.x, ev.y)) {
                        listener?.onDelete(this)
                    } else if (tapAllowed && isEditHit(downX, downY) && isEditHit(ev.x, ev.y)) {
                        listener?.onEdit(this)
                    }
                    // Folds in deltas from a scale-handle drag, or from a pinch whose second
                    // pointer was still down when the gesture ended.
                    if (scaling || isMultiTouching) {
                        rotation += rotationDelta
                        scale *= scaleDelta
                        rotationDelta = 0f
                        scaleDelta = 1f
                    }
                    lastTouchX = ev.x
                    lastTouchY = ev.y
                    scaling = false
                    tapAllowed = true
                }
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    companion object {
        // Selected layer: handles shown, can be moved
        const val MODE_MOVE = 4318
        // Unselected layer
        const val MODE_STICKER = -4318
    }
}
