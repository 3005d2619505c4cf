/*
 * Exposes a one-element array of resource identifiers as a public constant.
 */
package app.resources;

public final class ResourceIds {
    public static final int[] IDS = {2130969868};
}
