/*
 * Receives a show or hide request as one boolean.
 */
package app.editor;

public interface VisibilityListener {

    void setVisible(boolean visible);

}
