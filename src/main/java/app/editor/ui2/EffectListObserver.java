/*
 * Takes each new list of background groups, hands it to the fragment's tab adapter and updates the
 * selected key from the stored selectPosition. It then subscribes a ResultObserver to the view
 * model's effects for every group name, tied to the fragment's view lifecycle.
 */
package app.editor.ui2;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.fenvaro.lib.photos.editor.background.BackgroundGroup;

import java.util.List;

public class EffectListObserver implements Observer {
    public final BackgroundFragment fragment;

    public EffectListObserver(BackgroundFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object o) {
        // The unchecked cast expects the LiveData to carry a list of BackgroundGroup; a null
        // emission is ignored entirely.
        List<BackgroundGroup> filterItems = (List<BackgroundGroup>) o;
        if (filterItems != null) {
            fragment.tabItems = filterItems;
            fragment.tabAdapter.setItems(fragment.tabItems);
            int position = fragment.selectPosition;
            // A selectPosition past the end of the list leaves selectedKey as it was.
            if (position>=0 && position < filterItems.size()){
                // A null group at that index also leaves selectedKey unchanged.
                if (filterItems.get(position) != null) {
                    fragment.selectedKey = filterItems.get(fragment.selectPosition).name;
                }
            }

            for (int i = 0; i < filterItems.size(); i++) {
                String key = filterItems.get(i).name;
                LiveData effectsForKey = fragment.viewModel.getEffectsFor(key);
                ResultObserver observer = new ResultObserver(fragment,key);
                effectsForKey.observe(fragment.getViewLifecycleOwner(), observer);
            }
        }

    }
}
