/*
 * The base event, carrying its EventType; it is open so subclasses such as ChannelsEvent can add
 * fields.
 */
package events

open class ChannelEvent(val type: EventType)
