/*
 * Throws ClassCastException for any non-null argument and returns normally only when given null.
 */
package app.editor.ui3;

public final class NullGuard {
    public static void requireNull(Object o) {
        if (o != null) {
            throw new ClassCastException();
        }
    }
}
