/*
 * A single-method callback that receives a ChannelEvent.
 */
package bus

import events.ChannelEvent

interface EventObserver {
    fun onEvent(event: ChannelEvent)
}
