/*
 * Holds four resource ids in a fixed order; callers read them by index.
 */
package app.resources2;

public final class ViewStyleables {
    public static final int[] resourceIds = new int[]{
            2130968786,
            2130968789,
            2130968956,
            2130968957
    };
}
