package hashing;

/**
 * The hash step that the value classes share: a string's hash added to the hash so far, then
 * scaled by the multiplier.
 */
public final class HashHelper {

    private HashHelper() {
    }

    /** (value.hashCode() + hash) * multiplier; a null value throws NullPointerException. */
    public static int combineHash(String value, int hash, int multiplier) {
        return (value.hashCode() + hash) * multiplier;
    }
}
