package z0;

/** A unit of background work: the data it was built from and its kind. */
public abstract class Task {
    public final String data;
    public final int kind;

    protected Task(String data, int kind) {
        this.data = data;
        this.kind = kind;
    }
}
