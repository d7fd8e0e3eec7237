package session

import android.os.SystemClock
import channels.ChannelManager
import events.ChannelEvent
import events.EventType

/**
 * A channel's live session. It listens from start to close and is connected once open; with no
 * server protocol to speak, it opens at once.
 */
class ChannelSession(val sessionId: String, val channelName: String) {
    private var startedAt = 0L

    @Volatile
    var isListening = false
        private set

    @Volatile
    var isConnected = false
        private set

    fun start() {
        startedAt = SystemClock.elapsedRealtime()
        isListening = true
        isConnected = true
        ChannelManager.getInstance().sendEvent(ChannelEvent(EventType.ChannelStatusChanged))
        ChannelManager.getInstance().sendEvent(ChannelEvent(EventType.MessageStateChanged))
    }

    /**
     * Seconds since start; 0 before it.
     */
    fun getConnectionTime(): Long = if (startedAt == 0L) 0L else (SystemClock.elapsedRealtime() - startedAt) / 1000

    fun close() {
        isListening = false
        isConnected = false
        ChannelManager.getInstance().sendEvent(ChannelEvent(EventType.ChannelStatusChanged))
        ChannelManager.getInstance().sendEvent(ChannelEvent(EventType.MessageStateChanged))
    }
}
