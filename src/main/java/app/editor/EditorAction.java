package app.editor;

/**
 * The splicing strip's cell operations (replace, swap, flip, rotate, zoom), run by OperateFragment2
 * on the editor's selected cell.
 */
public interface EditorAction {
}
