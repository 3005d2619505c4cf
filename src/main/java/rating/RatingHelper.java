package rating;

/**
 * Asks the user to rate the app.
 */
public class RatingHelper {
    /** Hears the user's answer. */
    public interface Listener {
    }
}
