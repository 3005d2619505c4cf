/*
 * Holds three public integer arrays of attribute IDs, one each under the slider, chip and card
 * names, for other code to read.
 */
package app.action;

public final class AttrIdGroups {
    public static final int[] sliderAttrs = {2130968709, 2130968710, 2130968711, 2130968712, 2130968713, 2130968714, 2130968715,
            2130968716, 2130968717, 2130969621};
    public static final int[] chipAttrs = {2130968645, 2130968646, 2130969317, 2130969394, 2130969416, 2130969543, 2130969560};
    public static final int[] cardAttrs = {2130968818, 2130969395, 2130969408, 2130969689};
}
