package app.action;

/**
 * Hands the shop and the editor panels the app's handler for outside actions (picking photos).
 */
public interface ActionProvider {

    ActionHandler getActionHandler();
}
