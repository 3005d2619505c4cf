package app.action;

/**
 * The app's handler for actions that a screen can't do itself; a handler that opens other screens
 * also implements {@link ActivityLauncher}.
 */
public interface ActionHandler {
}
