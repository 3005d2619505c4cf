package app.editor;

/**
 * The single-image tool (crop, white balance, vignette, focus) that a panel drives.
 */
public interface ToolController {
}
