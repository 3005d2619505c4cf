package app.editor;

/**
 * The filter panel as the editor holds it (FilterEditorFragment).
 */
public interface FilterFxListener {
}
