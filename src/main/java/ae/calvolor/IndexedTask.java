/*
 * A Task that defers a call to the owning model's handleIndex with the stored int. Kind is fixed
 * at construction. The constructor's branches store the same fields, and every kind reaches the
 * same call when run.
 */
package ae.calvolor;

public final class IndexedTask implements Task {
    public final int kind;
    public CompositionModel owner;
    public int value;

    public IndexedTask(CompositionModel model, int i, int panelKind) {
        this.kind = panelKind;
        if (panelKind != 1) {
            this.owner = model;
            this.value = i;
            return;
        }
        this.owner = model;
        this.value = i;
    }

    @Override
    public final void run() {
        // Kind 0 and every other kind both end in owner.handleIndex(value).
        switch (kind) {
            case 0: {
                CompositionModel target = owner;
                int index = value;
                target.handleIndex(index);
                return;
            }
            default: {
                CompositionModel other = owner;
                int otherIndex = value;
                other.handleIndex(otherIndex);
                return;
            }
        }
    }
}
