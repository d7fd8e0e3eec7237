/*
 * Keeps two lists of channels under one lock: the user's own channels, persisted through
 * Initializer under the "channels" key, and the channels last fetched from the server. Server
 * callbacks onChannelsRetrieved and onChannelRefreshed fill or patch these lists, while addChannel
 * and removeChannel edit the user's list, save it, log analytics and notify the ChannelManager
 * with events. Lookups compare names case-insensitively, and a user's channel hides a fetched
 * channel of the same name. Until onChannelsRetrieved or setMyChannels sets them, both lists are
 * null, so adds fail and lookups return null or false.
 */
package app.channels

import analytics.Analytics
import channels.ChannelManager
import events.ChannelEvent
import events.EventType
import kotlinx.coroutines.runBlocking
import logging.Logger
import storage.Initializer

class ChannelsList(private val client: ChannelManager) {
    companion object {

    }

    /**
     * Fetched server channels. This is null until the first retrieval, then a fresh list for each
     * retrieval, and empty when parsing fails.
     */
    private var channels: ArrayList<Channel>? = null
    /**
     * The user's channels as loaded from storage. Each edit here is followed by saveMyChannels.
     */
    private var myChannels: ArrayList<Channel>? = null

    /**
     * Every public read and write takes this lock. Nested calls, such as canConnect calling
     * addChannel, work because synchronized is reentrant.
     */
    private val lock = Any()

    /**
     * Returns false when the user's list is unloaded or already holds an equal channel. Otherwise
     * it marks the channel for auto-join, stores and saves it, then fires AddedChannel followed by
     * ChannelsListChanged.
     */
    fun addChannel(channel: Channel, fromSearch: Boolean) : Boolean {
        synchronized(lock) {
            if (myChannels != null && !(myChannels!!.contains(channel))) {
                channel.setIsInAutoJoin(true)
                myChannels?.add(channel)
                client.sendEvent(ChannelEvent(EventType.AddedChannel))
                saveMyChannels()
                Analytics.getInstance().logEventWithParams(
                "added_channel",
                mapOf<String, Any>("from_search" to fromSearch)
                )
                client.sendEvent(ChannelEvent(EventType.ChannelsListChanged))
            } else {
                return false
            }
        }
        return true
    }

    /**
     * True when the channel is already listed. Otherwise it is added to my channels, and the
     * answer is whether that happened.
     */
    fun canConnect(channel: Channel, fromSearch: Boolean) : Boolean {
        synchronized(lock) {
            // Short-circuits, so a name already present in either list, in any letter case, is
            // never added again.
            return hasChannel(channel.name) || addChannel(channel, fromSearch)
        }
    }

    fun findChannelByName(name: String) : Channel? {
        synchronized(lock) {
            // Stops at the first case-insensitive match. The user's channels come first, so their
            // entry wins over a fetched one.
            getAllChannels()?.forEach { c ->
                if (c.name.equals(name, true)) {
                    return c
                }
            }
            return null
        }
    }

    /**
     * Null when either list is null. Example: my [Music] and fetched [music, News] give [Music,
     * News], because the fetched duplicate is filtered out.
     */
    fun getAllChannels() : List<Channel>? {
        synchronized(lock) {
            return myChannels?.plus(getVisibleChannels() ?: return null)
        }
    }

    fun getVisibleChannels() : List<Channel>? {
        synchronized(lock) {
            // Copies before filtering, so callers get a snapshot that later fetches do not change.
            return channels?.toList()?.filterNot { c -> containsMyChannel(c.name) }
        }
    }

    fun getMyChannelsCopy() : List<Channel>? {
        synchronized(lock) {
            return myChannels?.toList()
        }
    }

    fun hasChannel(name: String) : Boolean {
        synchronized(lock) {
            getAllChannels()?.forEach { c ->
                if (c.name.equals(name, true))
                    return true
            }
            return false
        }
    }

    fun containsMyChannel(name: String) : Boolean {
        synchronized(lock) {
            myChannels?.forEach { c ->
                if (c.name.lowercase() == name.lowercase())
                    return true
            }
            return false
        }
    }

    fun containsChannel(name: String) : Boolean {
        synchronized(lock) {
            channels?.forEach { c ->
                if (c.name.lowercase() == name.lowercase())
                    return true
            }
            return false
        }
    }

    /**
     * Runs after a fetch of all channels, where a non-null e or null data counts as failure. It
     * first reloads the user's list from storage and saves it back, then rebuilds the fetched list
     * from data["channels"].
     */
    fun onChannelsRetrieved(data: Map<String, Any>?, e: Exception?) {
        synchronized(lock) {
            setMyChannels(loadMyChannels())

            // Reset before parsing, so a failed parse leaves an empty list rather than stale
            // entries.
            channels = ArrayList()
            val success = if (data != null && e == null) {
                try {
                    (data["channels"] as? ArrayList<Map<String, Any>>)?.forEach { ch ->
                        (ch["name"] as? String)?.apply {
                            // Entries without a string name are skipped, while a missing thumbnail
                            // becomes null.
                            channels?.add(Channel(this, ch["pictureThumb"] as? String, false))
                        } ?: return@forEach
                    }

                    // If the pending channel is no longer listed, disconnect
                    client.pendingChannels.selected?.apply {
                        // hasChannel re-enters the lock and already sees the rebuilt list.
                        if (!hasChannel(name))
                            client.disconnect(false, true)
                    }

                    Analytics.getInstance().logEvent(
                        "channels_fetched"
                    )

                    true
                } catch (e: Exception) {
                    Logger.error("Failed to parse channels $e")
                    false
                }
            } else {
                false
            }

            if (!success) {
                Analytics.getInstance().logEvent(
                    "channels_fetched_failure"
                )
            }

            // Runs on success and failure alike, so listeners always get ChannelsListChanged after
            // a fetch.
            client.listenToAllChannels()
            client.sendEvent(ChannelEvent(EventType.ChannelsListChanged))
        }
    }

    /**
     * Updates only the thumbnail of one of the user's channels from data["channel"] and leaves
     * fetched channels untouched. It saves and fires ChannelsListChanged only when the picture
     * differs; a stored null against a new non-null thumbnail counts as changed.
     */
    fun onChannelRefreshed(data: Map<String, Any>?, e: Exception?) {
        synchronized(lock) {
            val success = if (data != null && e == null) {
                try {
                    var changed = false
                    (data["channel"] as? Map<String, Any>)?.apply channelData@{
                        (get("name") as? String)?.apply {
                            // Looks up a Channel built from the name alone, so the match rests on
                            // Channel's equality. A negative index, meaning not found, leaves
                            // changed false.
                            myChannels?.indexOf(Channel(this, null, false))?.takeIf { it >= 0 }?.apply {
                                val pic = this@channelData["pictureThumb"] as? String
                                val myChannelPic = myChannels?.get(this)?.pictureThumb
                                changed = myChannelPic != pic
                                if (changed) {
                                    myChannels?.get(this)?.pictureThumb = pic
                                    saveMyChannels()
                                }
                            }
                        }
                    }

                    if (changed) {
                        client.sendEvent(ChannelEvent(EventType.ChannelsListChanged))
                    }
                    Analytics.getInstance().logEventWithParams(
                        "channel_refresh",
                        mapOf<String, Any>("changed" to changed)
                    )

                    true
                } catch (e: Exception) {
                    Logger.error("Failed to parse channel refresh $e")
                    false
                }
            } else {
                false
            }

            if (!success) {
                Analytics.getInstance().logEvent(
                    "channel_refresh_error"
                )
            }
        }
    }

    /**
     * Mirrors addChannel: it returns false when the list is unloaded or lacks the channel. If the
     * channel is pending and absent from the fetched list, the manager is disconnected first,
     * since after removal no list would still hold it.
     */
    fun removeChannel(channel: Channel) : Boolean {
        synchronized(lock) {
            if (myChannels != null && myChannels!!.contains(channel)) {
                if (ChannelManager.getInstance().pendingChannels.isPending(channel) && !containsChannel(channel.name)) {
                    ChannelManager.getInstance().disconnect(null, null)
                }
                channel.setIsInAutoJoin(false)
                myChannels?.remove(channel)
                client.sendEvent(ChannelEvent(EventType.RemovedChannel))
                saveMyChannels()
                Analytics.getInstance().logEvent("removed_channel")
                client.sendEvent(ChannelEvent(EventType.ChannelsListChanged))
            } else {
                return false
            }
        }
        return true
    }

    /**
     * Blocks the calling thread until storage answers. Any Throwable, including a failed cast,
     * yields an empty list.
     */
    fun loadMyChannels() : ArrayList<Channel> {
        var ret = ArrayList<Channel>()
        runBlocking {
            Logger.debug("Retrieving my channels")
            ret = try {
                Initializer.read("channels", ArrayList<Channel>()) as ArrayList<Channel>
            } catch (e: Throwable) {
                Logger.error("Error retrieving channels $e")
                ArrayList<Channel>()
            }
        }
        return ret
    }

    /**
     * Writes an empty list when the user's list is null. Errors are only logged, so the in-memory
     * list can drift from storage.
     */
    fun saveMyChannels() {
        runBlocking {
            Logger.debug("Saving my channels")
            try {
                Initializer.write("channels", myChannels ?: ArrayList<Channel>())
            } catch (e: Throwable) {
                Logger.error("Error saving channels $e")
            }
        }
    }

    /**
     * Takes no lock itself, and the shown caller already holds it. Replacing the list also saves
     * it at once.
     */
    fun setMyChannels(chs: ArrayList<Channel>?) {
        myChannels = chs
        saveMyChannels()
    }
}
