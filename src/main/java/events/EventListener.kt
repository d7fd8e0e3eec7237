/*
 * EventBus.publish passes each published event to every added listener here.
 */
package events

interface EventListener {
    fun sendEvent(event: ChannelEvent)
}
