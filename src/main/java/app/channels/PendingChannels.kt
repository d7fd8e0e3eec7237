package app.channels

/**
 * The one selected (pending) channel, set when a connect starts and cleared on disconnect.
 */
class PendingChannels {
    @Volatile
    var selected: Channel? = null

    fun isPending(name: String): Boolean = selected?.name.equals(name, true)

    fun isPending(channel: Channel): Boolean = isPending(channel.name)
}
