package i8;

/** Builds an editor's layers from a saved project; provider is what renders them for a save. */
public abstract class EditorFactory {
    public BitmapProvider provider;
}
