/*
 * Single-method callback with no arguments or result, used to report that an action happened.
 */
package app.editor.callbacks;

public interface ActionCallback {
    void onAction();
}
