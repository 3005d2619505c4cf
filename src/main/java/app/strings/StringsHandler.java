/*
 * SAX handler that copies the text of elements named summary, summary1, summary2 and so on into
 * StringStore's static strings map. Each match moves summaryIndex on to the next name. Text that
 * arrives in several characters calls within one element is joined under the same key.
 */
package app.strings;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import localization.StringStore;

public class StringsHandler extends DefaultHandler {

    public String currentElement;
    public String currentKey;
    public StringStore store;
    public int summaryIndex = 0;
    private String appendKey;
    private String appendText;

    public StringsHandler(StringStore store) {
        this.store = store;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);

        String value = new String(ch, start, length);
        if (appendKey != null) {
            // SAX may split one element's text into several chunks; each chunk extends the stored
            // value until the next tag.
            appendText = appendText + value;
            StringStore.strings.put(appendKey, appendText);
            return;
        }
        if (summaryIndex == 0) {
            currentKey = "summary";
        } else {
            currentKey = "summary" + summaryIndex;
        }
        // Only the next expected name matches: after summary and summary1, only summary2 is taken,
        // and summary3 is ignored.
        if (currentElement.equals(currentKey)) {
            summaryIndex++;
            if (StringStore.strings.get(currentKey) != null) {
                StringStore.strings.remove(currentKey);
            }
            StringStore.strings.put(currentKey, value);
            appendKey = currentKey;
            appendText = value;
        }
        currentKey = null;
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {
        currentElement = localName;
        // Stops appending at every tag boundary so later text is not added to the previous key.
        appendKey = null;
    }

    @Override
    public void endElement(String uri, String localName, String name) {
        appendKey = null;
    }
}
