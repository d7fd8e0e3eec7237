package events

import app.channels.Channel

/**
 * Search results; null when the search failed or found no named channel.
 */
class ChannelsEvent(val channels: List<Channel>?) : ChannelEvent(EventType.ChannelsSearch)
