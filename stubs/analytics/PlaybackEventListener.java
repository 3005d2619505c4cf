// Stand-in for the ExoPlayer analytics listener as the merged callbacks call it (which of its events these are can't be told from the code).
package analytics;

public interface PlaybackEventListener {
    /** An error happened at the event's time. */
    void onErrorEvent();

    /** Media was loaded at the event's time. */
    void onLoadEvent();
}
