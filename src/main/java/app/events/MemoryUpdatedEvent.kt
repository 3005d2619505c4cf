package app.events

/**
 * Posted on EventBus when the gallery's in-memory media lists have changed, so the open screens
 * reload what they show.
 */
class MemoryUpdatedEvent
