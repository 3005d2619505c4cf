/*
 * Stores the parsed splicing templates in the view model's splicingTemplates, so other code can
 * read the last set directly, and posts the same map to liveData's observers.
 */
package collage;

import androidx.collection.SparseArrayCompat;
import androidx.lifecycle.MutableLiveData;

import io.reactivex.functions.Consumer;
import template.LayoutTemplate;

/** Keeps the loaded splicing strips in the view model and hands them to the observer. */
public class SplicingConsumer implements Consumer<SparseArrayCompat<LayoutTemplate>> {
    public final CollageViewModel model;
    public final MutableLiveData<SparseArrayCompat<LayoutTemplate>> liveData;

    public SplicingConsumer(CollageViewModel model, MutableLiveData<SparseArrayCompat<LayoutTemplate>> liveData) {
        this.model = model;
        this.liveData = liveData;
    }

    @Override
    public void accept(SparseArrayCompat<LayoutTemplate> templates) {
        model.splicingTemplates = templates;
        // The field is set before setValue because active observers run inside setValue and may
        // read the model.
        liveData.setValue(templates);
    }
}
