/*
 * Holds a stack of StickerLayer objects over one canvas and routes touches to them. Later entries
 * in layers are drawn on top and hit-tested first. activeLayer holds at most one layer, and adding
 * a layer or tapping another one resets the previous layer's mode. Each ACTION_DOWN picks the
 * topmost touched layer, and the rest of that gesture goes to activeLayer. Layers report updates,
 * delete requests and edit requests through layerCallbacks, which either redraws the view or
 * forwards the event to the LayerListener together with the layer's current index.
 */
package com.fenvaro.videoeditor.widget.view.layerview

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.sticker2.StickerLayer
import app.sticker2.StickerLayerListener

class LayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    View(context, attrs, defStyle) {
    /**
     * Index 0 is drawn first, at the bottom; onTouchEvent searches from the end, so where layers
     * overlap the last one takes the tap.
     */
    private val layers = mutableListOf<StickerLayer>()
    var activeLayer: StickerLayer? = null
    private var layerListener: LayerListener? = null

    init {
        layoutDirection = LAYOUT_DIRECTION_LTR
    }

    private val layerCallbacks = object : StickerLayerListener {
        override fun onLayerUpdated() {
            invalidate()
        }

        // This only notifies the listener and does not take the layer out of layers; indexOf gives
        // -1 if the layer is no longer there.
        override fun onDelete(layer: StickerLayer) {
            if (layers.isEmpty()) return
            layerListener?.onLayerReleased(layer, layers.indexOf(layer))
        }

        override fun onEdit(layer: StickerLayer) {
            if (layers.isEmpty()) return
            layerListener?.onLayerTouched(layer, layers.indexOf(layer))
        }
    }

    /**
     * A negative index appends the layer on top; any other index inserts it there and shifts later
     * layers up, and an index past the size throws IndexOutOfBoundsException. The layer is sized
     * to the view's current width and height, which are 0 before the first layout; onSizeChanged
     * resizes it later. The new layer's own mode is left as it was.
     */
    fun addLayer(layer: StickerLayer, index: Int = -1, notifyInvalidate: Boolean = true) {
        layer.onSizeChanged(width, height, width, height)
        layer.listener = layerCallbacks
        // mode -4318 marks a layer as inactive, 4318 as active
        activeLayer?.let {
            it.mode = -4318
            activeLayer = null
        }
        activeLayer = layer
        if (index < 0) layers.add(layer) else layers.add(index, layer)
        if (notifyInvalidate) invalidate()
    }

    /**
     * An empty list returns early; activeLayer is cleared only when it is the layer being removed.
     */
    fun removeLayer(layer: StickerLayer, notifyInvalidate: Boolean) {
        if (layers.isEmpty()) return
        activeLayer?.let {
            if (it == layer) {
                it.mode = -4318
                activeLayer = null
            }
        }
        layers.remove(layer)
        if (notifyInvalidate) invalidate()
    }

    /**
     * This returns the live list, so any change a caller makes to it affects drawing and hit
     * testing directly.
     */
    fun getAllLayers(): MutableList<StickerLayer> {
        return layers
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        layers.forEach { layer ->
            if (!layer.touchable) return@forEach
            val saveCount = canvas.save()
            canvas.concat(layer.matrix)
            layer.draw(canvas)
            // Restoring means the border and icons below are drawn in view
            // coordinates, from points that are already transformed.
            canvas.restoreToCount(saveCount)
            // transformedPoints is read as four x,y pairs, and the lines join them in the order
            // first, second, fourth, third and back to the first, which closes a four-sided
            // outline.
            if (layer.mode != -4318 && layer.enabled) {
                val points = layer.transformedPoints
                canvas.drawLine(
                    points[0],
                    points[1],
                    points[2],
                    points[3],
                    layer.borderPaint
                )
                canvas.drawLine(
                    points[2],
                    points[3],
                    points[6],
                    points[7],
                    layer.borderPaint
                )
                canvas.drawLine(
                    points[6],
                    points[7],
                    points[4],
                    points[5],
                    layer.borderPaint
                )
                canvas.drawLine(
                    points[4],
                    points[5],
                    points[0],
                    points[1],
                    layer.borderPaint
                )
                // The path is rebuilt here with the same four pairs, so it follows the latest
                // transform, but only while the border is being drawn.
                layer.outlinePath.reset()
                layer.outlinePath.moveTo(points[0], points[1])
                layer.outlinePath.lineTo(points[2], points[3])
                layer.outlinePath.lineTo(points[6], points[7])
                layer.outlinePath.lineTo(points[4], points[5])
                layer.outlinePath.lineTo(points[0], points[1])
                layer.outlinePath.close()
                layer.closeIcon.setBounds(
                    layer.closeRect.left.toInt(),
                    layer.closeRect.top.toInt(),
                    layer.closeRect.right.toInt(),
                    layer.closeRect.bottom.toInt()
                )
                layer.closeIcon.draw(canvas)
                layer.editIcon.setBounds(
                    layer.editRect.left.toInt(),
                    layer.editRect.top.toInt(),
                    layer.editRect.right.toInt(),
                    layer.editRect.bottom.toInt()
                )
                if (!layer.locked) {
                    layer.editIcon.draw(canvas)
                }
                layer.scaleIcon.setBounds(
                    layer.scaleRect.left.toInt(),
                    layer.scaleRect.top.toInt(),
                    layer.scaleRect.right.toInt(),
                    layer.scaleRect.bottom.toInt()
                )
                layer.scaleIcon.draw(canvas)
            }
        }
    }

    /**
     * Every layer receives the same old and new size as the view.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        for (layer in layers) {
            layer.onSizeChanged(w, h, oldw, oldh)
        }
        invalidate()
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // While the view is disabled, layers receive no events and the default View handling
        // applies.
        if (!isEnabled) return super.onTouchEvent(ev)
        return if (ev.action == MotionEvent.ACTION_DOWN) {

            var topLayer: StickerLayer? = null
            // The first touchable layer in layers.reversed() whose body, close, edit or scale area is
            // hit becomes topLayer.
            val allLayers = layers.reversed()
            for (layer in allLayers) {
                // Checking touchable only after a hit means a non-touchable layer on top does not
                // block a touchable layer beneath it.
                if (layer.isBodyHit(ev.x, ev.y)
                    || layer.isCloseHit(ev.x, ev.y) || layer.isEditHit(ev.x, ev.y)
                    || layer.scaleRect.contains(ev.x, ev.y)
                ) {
                    if (!layer.touchable) continue
                    topLayer = layer
                    break
                }
            }

            // Tapping the layer that is already active sends the DOWN only to that layer, and its
            // result is returned.
            if (activeLayer != null && topLayer != null && activeLayer == topLayer) {
                activeLayer!!.onTouchEvent(ev)

            } else {
                // For example, with layers [A, B], B active and a tap on A alone: B is set to
                // -4318 and gets the DOWN only if the tap is outside its body, A is set to 4318
                // and its result decides handled, and A becomes activeLayer. A tap on empty space
                // leaves activeLayer null, so the rest of that gesture goes to the default
                // handling.
                var handled = false
                activeLayer?.let {
                    it.mode = -4318
                    layerListener?.onLayerStateChanged(it, layers.indexOf(it), -4318)
                    if (!it.isBodyHit(ev.x, ev.y)) {
                        handled = it.onTouchEvent(ev)
                    }
                }
                topLayer?.let {
                    it.mode = 4318
                    layerListener?.onLayerStateChanged(it, layers.indexOf(it), 4318)
                    handled = it.onTouchEvent(ev)
                }
                activeLayer = topLayer
                // If this returns false for the DOWN, Android sends no further events of that
                // gesture to this view.
                return handled || super.onTouchEvent(ev)
            }
        } else {
            // MOVE, UP and other later events go only to activeLayer, and its result is returned;
            // super handles them only when no layer is active.
            activeLayer?.run {
                onTouchEvent(ev)
            } ?: super.onTouchEvent(ev)
        }

    }

    fun setOnLayerListener(listener: LayerListener) {
        layerListener = listener
    }

    /**
     * The index is the layer's position in layers at the time of the callback, or -1 if it is
     * absent; onTouchEvent passes mode as -4318 or 4318.
     */
    interface LayerListener {
        fun onLayerStateChanged(layer: StickerLayer, index: Int, mode: Int)
        fun onLayerTouched(layer: StickerLayer, index: Int)
        fun onLayerReleased(layer: StickerLayer, index: Int)
    }
}
