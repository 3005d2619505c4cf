package element;

/**
 * An element on the canvas that is a tool's working surface rather than a picked item (the
 * cut-out view): touching it leaves no sticker picked.
 */
public interface ToolPanel {
}
