// Stand-in for ExoPlayer's BinarySearchSeeker timestamp converter (protected there): maps a seek time to the stream's own position unit.
package extractor;

public final class Seeker {
    private Seeker() {
    }

    /** Maps a time in microseconds to the value that the seeker searches for, such as a sample number. */
    public interface TimeConverter {
        long adjustTime(long timeUs);
    }
}
