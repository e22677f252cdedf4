package app.event

/**
 * Enumeration of event types dispatched through the event bus.
 */
enum class EventType {
    /**
     * This is the only constant, and GlobalEventReceiver answers it by refreshing the session.
     */
    LOGIN_SUCCESS
}
