package app.channels

import java.io.Serializable

/**
 * A channel by name. Channels are stored with My channels, and two channels are equal when their
 * names match ignoring case.
 */
class Channel(val name: String, var pictureThumb: String?, private var isInAutoJoin: Boolean) : Serializable {
    fun getImageUrl(): String? = pictureThumb

    fun setIsInAutoJoin(inAutoJoin: Boolean) {
        isInAutoJoin = inAutoJoin
    }

    /**
     * True for a channel in auto-join, that is one of My channels.
     */
    fun isActive(): Boolean = isInAutoJoin

    override fun equals(other: Any?): Boolean = other is Channel && other.name.equals(name, true)

    override fun hashCode(): Int = name.lowercase().hashCode()

    companion object {
        private const val serialVersionUID = 1L
    }
}
