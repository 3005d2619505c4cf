/*
 * Holds a run of text items with its separator character, the full text and its language.
 */
package media.frame;

import java.util.List;

import hashing.HashHelper;
import app.editor.layer.TextItem;

public final class TextBlock {
    public final List<TextItem> items;
    public final char separator;
    public final String text;
    public final String language;

    public TextBlock(List<TextItem> items, char separator, double space_above, double space_right_below, String text, String language) {
        this.items = items;
        this.separator = separator;
        this.text = text;
        this.language = language;
    }

    /**
     * Mixes language and separator through HashHelper, then adds the text's own hash, so a null
     * text throws.
     */
    public int hashCode() {
        int hash = HashHelper.combineHash(this.language, this.separator * 31, 31);
        return this.text.hashCode() + hash;
    }
}
