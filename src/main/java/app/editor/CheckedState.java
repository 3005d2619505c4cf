/*
 * Stores and returns the id of the currently checked item.
 */
package app.editor;

public interface CheckedState {

    void setCheckedId(int id);

    int getCheckedId();
}
