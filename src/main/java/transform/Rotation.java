package transform;

/** A quarter turn of the picture, clockwise. */
public enum Rotation {
    ZERO(0), NINETY(90), ONE_EIGHTY(180), TWO_SEVENTY(270);

    public final int degrees;

    Rotation(int degrees) {
        this.degrees = degrees;
    }
}
