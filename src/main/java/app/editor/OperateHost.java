package app.editor;

/**
 * The free collage's cell operations (replace, flip, rotate, zoom), run by FreeOperateFragment on
 * the editor's selected cell.
 */
public interface OperateHost {
}
