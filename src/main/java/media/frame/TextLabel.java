/*
 * Wraps a single label string taken from the constructor's second argument.
 */
package media.frame;

public final class TextLabel {
    public final String label;

    public TextLabel(String prefix, String label, String suffix, float origFontSize) {
        this.label = label;
    }

}
