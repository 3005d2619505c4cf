/*
 * One-method callback through which the dialogs return a chosen value to their caller.
 */
package app.dialog;

public interface ValueCallback<T> {

    void accept(T t);

}
