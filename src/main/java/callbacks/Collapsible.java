package callbacks;

/**
 * A panel that its host can fold away.
 */
public interface Collapsible {
    void collapsePanel();
}
