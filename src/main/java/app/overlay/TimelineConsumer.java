/*
 * Callback interface that receives one TimelineView through its single accept method.
 */
package app.overlay;

public interface TimelineConsumer {

    void accept(TimelineView timelineView);
}
