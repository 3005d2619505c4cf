/*
 * Handles the list of background groups for a CutoutFragment: a non-empty list is stored on the
 * fragment, shown by the head adapter, and the group at colorIndex becomes the selected key. For
 * each group name it subscribes an ItemResultObserver to the view model's per-group effects, tied
 * to the fragment's view lifecycle.
 */
package app.editor.ui2;

import androidx.lifecycle.Observer;

import java.util.List;

import com.fenvaro.lib.photos.editor.background.BackgroundGroup;
import app.editor.viewmodel.BackgroundViewModel;

public class ItemListObserver implements Observer<List<BackgroundGroup>> {
    public final CutoutFragment owner;

    public ItemListObserver(CutoutFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onChanged(List<BackgroundGroup> bgItems) {
        if (bgItems != null) {
            if (bgItems.size() > 0) {
                owner.bgItems = bgItems;
                owner.headAdapter.setItems(bgItems);
                if (owner.colorIndex >= 0) {
                    // colorIndex must be below the list size here, or get throws.
                    BackgroundGroup item = bgItems.get(owner.colorIndex);
                    if (item != null) {
                        owner.selectedKey = item.name;
                    }
                }

                for (int i = 0; i < bgItems.size(); i++) {
                    String id = bgItems.get(i).name;

                    BackgroundViewModel effectSource = owner.viewModel;
                    // Each list change registers one new observer for every group.
                    effectSource.getEffectsFor(id).observe(owner.getViewLifecycleOwner(), new ItemResultObserver(owner, id));
                }
            }
        }
    }
}
