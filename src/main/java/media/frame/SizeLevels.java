/*
 * Lists size levels 1 to 3; getLevels hands out a copy, so changing it leaves LEVELS intact.
 */
package media.frame;

public final class SizeLevels {
    public static final int MAX_LEVEL = 3;
    public static final int[] LEVELS = new int[]{1, 2, 3};

    public static int[] getLevels() {
        return LEVELS.clone();
    }

    protected SizeLevels() {
    }
}
