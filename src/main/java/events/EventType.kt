/*
 * The kinds of ChannelEvent; ChannelsEvent always uses ChannelsSearch.
 */
package events

enum class EventType {
    SelectedChannelChanged,
    MessageStateChanged,
    ChannelStatusChanged,
    SuddenDisconnect,
    AddedChannel,
    ChannelsListChanged,
    RemovedChannel,
    ChannelsSearch
}
