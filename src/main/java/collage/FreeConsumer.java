package collage;

import androidx.collection.SparseArrayCompat;
import androidx.lifecycle.MutableLiveData;

import io.reactivex.functions.Consumer;
import splicing.EffectSplicer;

/** Keeps the loaded free-collage layouts in the view model and hands them to the observer. */
public class FreeConsumer implements Consumer<SparseArrayCompat<EffectSplicer>> {
    public final CollageViewModel model;
    public final MutableLiveData<SparseArrayCompat<EffectSplicer>> liveData;

    public FreeConsumer(CollageViewModel model, MutableLiveData<SparseArrayCompat<EffectSplicer>> liveData) {
        this.model = model;
        this.liveData = liveData;
    }

    @Override
    public void accept(SparseArrayCompat<EffectSplicer> layouts) {
        model.freeLayouts = layouts;
        liveData.setValue(layouts);
    }
}
