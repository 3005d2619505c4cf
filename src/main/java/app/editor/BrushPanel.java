package app.editor;

/**
 * The poster's cell operations (replace, swap, flip, rotate, zoom), run by OperateFragment on the
 * editor's selected cell.
 */
public interface BrushPanel {
}
