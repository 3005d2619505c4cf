package editor2

import com.fenvaro.photos.imageprocs.crop.CropRatio
import com.fenvaro.videoeditor.vo.Audio
import com.fenvaro.videoeditor.vo.Effect
import com.fenvaro.videoeditor.vo.LayerItem
import com.fenvaro.videoeditor.vo.TextLayerItem
import com.fenvaro.videoeditor.vo.Theme
import app.filters.ShaderFilter

/**
 * These are events from the editor panels back to the host. Units follow the parameter names: Ms
 * means milliseconds and Us means microseconds. The effect and audio arguments may be null.
 */
interface EditorCallbacks {
    fun onTabSelected(tab: Int)
    fun onCropChanged(cropRatio: CropRatio)
    fun onPositionChanged(offsetMs: Int, lineIndex: Int)
    fun onItemRemoved(lineIndex: Int)
    fun onTrimChanged(trimStart: Long, trimEnd: Long, lineIndex: Int)
    fun onAlphaChanged(lineIndex: Int, alpha: Float)
    fun onLayerVisibilityChanged(item: LayerItem, visible: Boolean)
    fun onLayerLocked(item: LayerItem, locked: Boolean)
    fun onLayerReordered(item: LayerItem, offsetMs: Int)
    fun onFilterSelected(filterIndex: Int)
    fun onTextLayerEdited(item: TextLayerItem, lineIndex: Int)
    fun onEffectApplied(effect: Effect?, startMs: Int, durationMs: Long, mode: Int)
    fun onOverlayChanged(filter: ShaderFilter, durationUs: Int, positionUs: Int)
    fun onThemeSelected(theme: Theme)
    fun onAudioSelected(audio: Audio?, lineIndex: Int)
    fun onSpeedChanged(speed: Float, lineIndex: Int)
}
