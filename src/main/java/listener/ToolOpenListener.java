package listener;

/** Told when a tool panel is opened, so that the tool's layer can be set up for it. */
public interface ToolOpenListener {
    void onOpen();
}
