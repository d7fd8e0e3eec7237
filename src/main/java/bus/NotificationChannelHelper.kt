package bus

import app.channels.Channel
import channels.ChannelManager

/**
 * Text for a channel's live session, as ChannelManager reports it; null while the channel has none.
 */
object NotificationChannelHelper {
    /**
     * The notification's text line.
     */
    fun channelId(channel: Channel): String? = ChannelManager.getInstance().getSessionIdForChannel(channel)

    /**
     * The row's speaker line.
     */
    fun getSpeakerName(channel: Channel): String? = channelId(channel)
}
