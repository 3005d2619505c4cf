package app.editor.base;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's layer model: the ordered items, the active one, and the listeners told of each
 * change by index range.
 */
public class ImageRequestHolder {
    static final int STATE_ACTIVE = 4;
    static final int STATE_NONE = 0;

    /** Told of each insertion, removal, move and change, by index. */
    public interface Listener {
        void onItemMoved(int fromIndex, int toIndex);

        void onItemChanged(int index, int count);

        void onItemInserted(int index);

        void onItemRemoved(int index, int count);
    }

    public final List<EditorItem> items = new ArrayList<>();
    public final List<Listener> listeners = new ArrayList<>();
    public EditorItem currentItem;
    /** Where the active item is, -1 before one is selected. */
    public int selectedIndex = -1;

    public int size() {
        return items.size();
    }

    public EditorItem getItem(int index) {
        return items.get(index);
    }

    /** Adds item on top (a background under the others); it becomes active only when it is selected. */
    public void addItem(EditorItem item) {
        int index = items.size();
        // A background (type 1) goes under the layers already there, above the other backgrounds.
        if (item.getType() == 1) {
            index = 0;
            while (index < items.size() && items.get(index).getType() == 1) {
                index++;
            }
        }
        items.add(index, item);
        item.state = STATE_NONE;
        if (selectedIndex >= index) {
            selectedIndex++;
        }
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onItemInserted(index);
        }
    }

    /** Where item is in the list, or -1. */
    public int indexOf(EditorItem item) {
        return items.indexOf(item);
    }

    /** Moves the item at fromIndex to toIndex (the list's top is its end); false when there is nothing to move. */
    public boolean move(int fromIndex, int toIndex) {
        if (fromIndex < 0 || fromIndex >= items.size() || toIndex < 0 || toIndex >= items.size() || fromIndex == toIndex) {
            return false;
        }
        items.add(toIndex, items.remove(fromIndex));
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onItemMoved(fromIndex, toIndex);
        }
        if (selectedIndex == fromIndex) {
            selectedIndex = toIndex;
        } else if (fromIndex < selectedIndex && selectedIndex <= toIndex) {
            selectedIndex--;
        } else if (toIndex <= selectedIndex && selectedIndex < fromIndex) {
            selectedIndex++;
        }
        return true;
    }

    /** Makes the item at index the active one; the others lose their active state. */
    public void select(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        currentItem = items.get(index);
        selectedIndex = index;
        for (EditorItem item : items) {
            item.state = item == currentItem ? STATE_ACTIVE : STATE_NONE;
        }
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onItemChanged(0, items.size());
        }
    }

    /** Takes item out of the list; with it goes the active choice, else the active index follows its item. */
    public void removeLayer(EditorItem item) {
        int index = items.indexOf(item);
        if (index < 0) {
            return;
        }
        items.remove(index);
        if (currentItem == item) {
            currentItem = null;
            selectedIndex = -1;
        } else if (selectedIndex > index) {
            selectedIndex--;
        }
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onItemRemoved(index, 1);
        }
    }
}
