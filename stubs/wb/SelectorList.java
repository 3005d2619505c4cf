// Stand-in for the minified style-sheet library class wb.SelectorList (the library is not served here): an ordered list of selectors that can take in another list.
package wb;

import java.util.ArrayList;
import java.util.List;

public class SelectorList {
    private final List<Object> selectors = new ArrayList<>();

    /** Appends every selector of [other]; a null list adds nothing. */
    public void a(SelectorList other) {
        if (other != null) {
            selectors.addAll(other.selectors);
        }
    }
}
