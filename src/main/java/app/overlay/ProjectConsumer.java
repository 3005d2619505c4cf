/*
 * Callback interface that receives one AexMetadata through its single accept method.
 */
package app.overlay;

public interface ProjectConsumer {

    void accept(AexMetadata timelineView);
}
