package app.refresh.listener;

/**
 * Gets the state changes of a refresh host.
 */
public interface RefreshStateListener {
}
