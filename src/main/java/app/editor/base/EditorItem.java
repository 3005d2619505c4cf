package app.editor.base;

/** One entry of the editor's layer list: a title to show and its row state (4 active, 0 not). */
public abstract class EditorItem {
    int state;

    public abstract String getTitle();

    public int getState() {
        return state;
    }
}
