package util;

/** Two values that the holder may change in place (the selected handle of a collage cell: its type and itself). */
public class Pair<F, S> {
    public F first;
    public S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
