package events

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands every published event to each listener, on the publishing thread.
 */
class EventBus {
    private val listeners = CopyOnWriteArrayList<EventListener>()

    fun addListener(listener: EventListener) {
        listeners.addIfAbsent(listener)
    }

    fun publish(event: ChannelEvent) {
        listeners.forEach { it.sendEvent(event) }
    }
}
