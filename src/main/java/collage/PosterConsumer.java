/*
 * Stores the loaded poster map in the view model's posterLayouts, so other code can read it
 * directly, then publishes the same map to liveData's observers.
 */
package collage;

import androidx.collection.SparseArrayCompat;
import androidx.lifecycle.MutableLiveData;

import io.reactivex.functions.Consumer;
import poster.PosterLayout;

/** Keeps the loaded posters in the view model and hands them to the observer. */
public class PosterConsumer implements Consumer<SparseArrayCompat<PosterLayout>> {
    public final CollageViewModel model;
    public final MutableLiveData<SparseArrayCompat<PosterLayout>> liveData;

    public PosterConsumer(CollageViewModel model, MutableLiveData<SparseArrayCompat<PosterLayout>> liveData) {
        this.model = model;
        this.liveData = liveData;
    }

    @Override
    public void accept(SparseArrayCompat<PosterLayout> posters) {
        model.posterLayouts = posters;
        // LiveData.setValue must run on the main thread, so this consumer has to be subscribed
        // there.
        liveData.setValue(posters);
    }
}
