package app.editor;

/**
 * The collage's cell operations (replace, swap, flip, rotate, zoom), run by EditorOperateFragment
 * on the editor's selected cell.
 */
public interface StickerPanel {
}
