package collage;

import androidx.collection.SparseArrayCompat;
import androidx.lifecycle.MutableLiveData;

import io.reactivex.functions.Consumer;
import layout.LayoutPage;

/** Keeps the loaded collage layouts in the view model and hands them to the observer. */
public class CollageConsumer implements Consumer<SparseArrayCompat<LayoutPage>> {
    public final CollageViewModel model;
    public final MutableLiveData<SparseArrayCompat<LayoutPage>> liveData;

    public CollageConsumer(CollageViewModel model, MutableLiveData<SparseArrayCompat<LayoutPage>> liveData) {
        this.model = model;
        this.liveData = liveData;
    }

    @Override
    public void accept(SparseArrayCompat<LayoutPage> pages) {
        model.layoutPages = pages;
        liveData.setValue(pages);
    }
}
