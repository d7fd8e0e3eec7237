/*
 * Coordinates which channel is selected and which session is live. A connection request fetches a
 * token, turns it into a session ID and hands a ConnectToChannelTask to the caller's TaskListener,
 * and that task installs the session. The selected channel is kept in pendingChannels and the live
 * session in currentSession. Access to currentSession goes through lock, which the task also takes
 * through the static accessors. Results of listing, refresh and search requests go either to the
 * channel store or out as events on eventBus, and disconnect clears the selection and the session
 * together.
 */
package channels;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.TuplesKt;

import kotlin.collections.MapsKt;

import app.channels.Channel;
import app.channels.ChannelsList;
import app.channels.PendingChannels;

import events.ChannelEvent;
import events.ChannelsEvent;
import events.EventBus;
import events.EventListener;
import events.EventType;

import tasks.TaskListener;

import seldezo.api.ApiCallback;
import seldezo.api.SeldezoApiClient;

import analytics.Analytics;

import session.ChannelSession;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import logging.Logger;

import tokens.TokenParser;

/**
 * Manager for channels.
 *
 */
public final class ChannelManager {
	// companion instance
	public static final Companion Companion = new Companion();

	// singleton instance
	public static final ChannelManager INSTANCE = new ChannelManager();

	// channel store for storing channels
	public final ChannelsList channelStore;
	
	// pending channels store
	public final PendingChannels pendingChannels;
	
	// message broker
	public final EventBus eventBus;
	
	// channel API client
	public final SeldezoApiClient requests;
	
	// active session
	public ChannelSession currentSession;
	
	// session change lock
	public final Object lock = new Object();
	
	/**
	 * Returns singleton instance of the manager.
	 */
	public static final ChannelManager getInstance() {
		return INSTANCE;
	}

	/**
	 * These static accessors let ConnectToChannelTask take the same monitor and swap
	 * currentSession while holding it, matching how the instance methods guard currentSession.
	 */
	public static final Object getLock(ChannelManager manager) {
		return manager.lock;
	}

	public static final ChannelSession getCurrentSession(ChannelManager manager) {
		return manager.currentSession;
	}

	public static final void setCurrentSession(ChannelManager manager, ChannelSession session) {
		manager.currentSession = session;
	}

	public ChannelManager() {
		channelStore = new ChannelsList(this);
		pendingChannels = new PendingChannels();
		eventBus = new EventBus();
		requests = new SeldezoApiClient();
	}

	/**
	 * Adds listener of events.
	 */
	public final void addListener(EventListener listener) {
		Intrinsics.checkNotNullParameter(listener, "listener");
		eventBus.addListener(listener);
	}

	/**
	 * Returns channels store.
	 */
	public final ChannelsList getChannelStore() {
		return channelStore;
	}


	/**
	 * Returns session ID for active channel.
	 */
	public final String getSessionIdForChannel(Channel channel) {
		Intrinsics.checkNotNullParameter(channel, "channel");
		// The name match ignores case, and a missing session counts as a null name. So a channel
		// named "News" matches a session on "news", while any channel with a non-null name fails
		// when there is no session.
		synchronized (lock) {
	    	// if not current channel
	    	if (!StringsKt.equals(currentSession != null ? currentSession.getChannelName() : null, channel.getName(), true))
	    		return null;

	    	ChannelSession session = currentSession;
	    	return session != null ? session.getSessionId() : null;
		}
	}

	/**
	 * Returns store of pending channels.
	 */
	public final PendingChannels getPendingChannels() {
		return pendingChannels;
	}

	
	/**
	 * Is currently connected to specified channel?
	 */
	public final boolean isConnected(Channel channel) {
		Intrinsics.checkNotNullParameter(channel, "channel");
		// This uses the same case-insensitive match as getSessionIdForChannel, so a session that
		// is connected on another channel still yields false.
		synchronized (lock) {
	    	// if not current channel
	    	if (!StringsKt.equals(currentSession != null ? currentSession.getChannelName() : null, channel.getName(), true))
				return false;
	    	boolean connected;
	    	if (currentSession != null)
	    		connected = currentSession.isConnected();
	    	else
	    		connected = false;
	    	
	    	return connected;
		}
	}
	
	/**
	 * Is currently listening to specified channel?
	 */
	public final boolean isListeningTo(Channel channel) {
		Intrinsics.checkNotNullParameter(channel, "channel");
		// A pending channel reports true only while no session exists, which covers the gap before
		// the task installs one. Once any session exists, the name match below decides.
		synchronized (lock) {
	    	// for pending channels we return TRUE
			// while no session exists yet
			if (pendingChannels.isPending(channel) && currentSession == null) {
				return true;
			}
	
	    	// if not current channel
	    	if (!StringsKt.equals(currentSession != null ? currentSession.getChannelName() : null, channel.getName(), true))
				return false;
	    	boolean listening;
	    	if (currentSession != null)
	    		listening = currentSession.isListening();
	    	else
	    		listening = false;
	    	
	    	return listening;
		}
	}

	
	/**
	 * Connects to specified channel.
	 */
	public final void connectToChannel(final String name, final TaskListener finishedRunner) {
		Intrinsics.checkNotNullParameter(name, "name");
		Intrinsics.checkNotNullParameter(finishedRunner, "finishedRunner");
		
		// The lookup result is used only after the pending check. A name that is already pending,
		// or that is not in the store, makes the whole call a no-op.
		Channel channel = channelStore.findChannelByName(name);
		
    	// ignore if already pending
    	if (pendingChannels.isPending(name))
    		return;
    	
    	// ignore no channel
    	if (channel == null)
    		return;
    	
		// dismiss previous
		disconnect(null, null);
		// The preceding disconnect(null, null) runs with its defaults, user initiated and not
		// silent, so it sends no SuddenDisconnect. Only then is the new channel selected, which
		// publishes SelectedChannelChanged before the ChannelStatusChanged below.
		setSelectedChannel(channel);
		sendEvent(new ChannelEvent(EventType.ChannelStatusChanged));

		// The token arrives asynchronously. The callback does nothing if the name is no longer
		// pending when the reply arrives.
		requests.requestToken(new ApiCallback() {
			public void onResult(Map<String, ?> params, Exception err) {
				if (!ChannelManager.this.getPendingChannels().isPending(name))
					return;

				// process results
				Object tokenRef = params != null ? params.get("token") : null; //No i18n
				String token = tokenRef instanceof String ? (String) tokenRef : null;
				// Success needs a map, a string token and no error. A token of any other type
				// counts as missing, and every other case falls through to the failure path at the
				// end.
				if (params != null && token != null && err == null) {
					String sessionId = TokenParser.INSTANCE.parse(token);
					// A token that TokenParser cannot turn into a session ID is treated like a
					// failed request: a failure event is logged and disconnect(false, null) runs
					// as a non-user-initiated disconnect.
					if (sessionId == null) {
						Analytics.Companion.getInstance().logEvent("listen_to_channel_failure"); //No i18n
						disconnect(false, null);
						return;
					}

					// The session is not created here. The task creates it later, through the
					// TaskListener, and re-checks the pending state under the lock.
					finishedRunner.dispatchTask(new ConnectToChannelTask(ChannelManager.this, name, sessionId));
					return;
				}

				Analytics.Companion.getInstance().logEvent("listen_to_channel_failure"); //No i18n
				disconnect(false, null);
			}
		});
	}

	public final void fetchActiveChannel() {
		requests.requestChannels(new ApiCallback() {
			public void onResult(Map<String, ?> params,	Exception err) {
				// Errors and results alike go straight to the store.
				ChannelManager.this.getChannelStore().onChannelsRetrieved(params, err);
			}
		});
	}
	
	/**
	 * Requests a refresh for every active channel.
	 */
	public final void listenToAllChannels() {
		// This sends one refresh request per active channel, skips inactive channels, and sends
		// nothing for a null list. Each reply is passed to the store separately, in whatever order
		// the replies arrive.
		List<Channel> channels = channelStore.getAllChannels();
		if (channels == null)
			return;

		// refresh currently active channels
		for(Channel channel : channels) {
			if (!channel.isActive())
				continue;
			
			requests.requestChannelRefresh(channel.getName(), new ApiCallback() {
				public void onResult(Map<String, ?> params, Exception err) {
					ChannelManager.this.getChannelStore().onChannelRefreshed(params, err);
				}
			});
		}
	}
	
	/**
	 * Searches channels based on query.
	 */
	public final void searchChannels(String name) {
		Intrinsics.checkNotNullParameter(name, "name");
		requests.searchChannels(name, new ApiCallback() {
			public void onResult(Map<String, ?> params, Exception err) {
				// The list stays null until an entry with a string name is parsed. Listeners
				// therefore get null for a failed search or one with no named entries, never an
				// empty list.
				ArrayList<Channel> channels = null;
				if (params != null && err == null) {
					try {
						Object channelsRef = params.get("channels"); //No i18n
						ArrayList channelList = channelsRef instanceof ArrayList ? (ArrayList) channelsRef : null;
						Iterator iterator;
						if (channelList != null)
							for (iterator = channelList.iterator(); iterator.hasNext();) {
								Object item = iterator.next();
								// A non-map entry throws ClassCastException here, which is caught
								// below. Channels added before that entry are still published.
								Map result = (Map)item;
								String channelName = null;
								
								Object channelNameRef = result.get("name"); //No i18n
								if (channelNameRef instanceof String)
									channelName = (String) channelNameRef;
								else
									channelName = null;
		
								// For example, the entries {name: "a"}, {id: 1} and {name: "b",
								// pictureThumb: "u"} give two channels: "a" with no picture and
								// "b" with picture "u". The middle entry is skipped.
								if (channelName == null)
									continue;
								
								if (channels == null)
									channels = new ArrayList<>();

								String pictureUrl = null;									
								Object pictureRef = result.get("pictureThumb"); //No i18n
								if (pictureRef instanceof String)
									pictureUrl = (String) pictureRef;
								else
									pictureUrl = null;
								
								channels.add(new Channel(channelName, pictureUrl, false));
							}
		
						// The success event is logged whenever parsing ends without an exception,
						// even when no "channels" list was present.
						Analytics.Companion.getInstance().logEvent("channels_search"); //No i18n
					} catch (Exception e) {
						Logger.error("Failed to parse channels search " + e); //No i18n
						Analytics.Companion.getInstance().logEvent("channels_search_failure"); //No i18n
					}
				} else {
					Analytics.Companion.getInstance().logEvent("channels_search_failure"); //No i18n
				}
				
				// The event is published on every path, so each completed search produces exactly
				// one ChannelsEvent.
				sendEvent(new ChannelsEvent(channels));
			}
		});
	}

	public final void sendEvent(ChannelEvent event) {
		Intrinsics.checkNotNullParameter(event, "event");
		Logger.debug("Sending event %s", event.getType());
		eventBus.publish(event);
	}
	
	// set pending/selected channel
	public final void setSelectedChannel(Channel selected) {
		// Passing null clears the selection, and SelectedChannelChanged is published in either
		// case.
		pendingChannels.setSelected(selected);
		sendEvent(new ChannelEvent(EventType.SelectedChannelChanged));
	}

	/**
	 * Disconnects from selected channel. Can specify if user initiated and if silent
	 */
    public final void disconnect(Boolean userInitiated, Boolean silent) {
    	// ignore if nothing's to disconnect
    	synchronized (lock) {
	    	// Both a session and a selection are required. If either is missing, nothing is
	    	// logged, published or closed.
	    	if (currentSession == null || pendingChannels.getSelected() == null)
	    		return;
	
	    	// try logging this event
	    	boolean isUserInitiated = userInitiated != null ? userInitiated : true;
	    	boolean isSilent = silent != null ? silent : false;
	    	Channel channel = pendingChannels.getSelected();
	    	String channelName = "";
	    	if(channel != null && channel.getName() != null){
	    		channelName = channel.getName();
	    	}
	    	long connectionTime = currentSession != null ? currentSession.getConnectionTime() : 0L;
	    	
	    	// The analytics event carries the connection time, both flags and the channel name,
	    	// which is empty when the selected channel has no name.
	    	Analytics.Companion.getInstance().logEvent("disconnected_from_channel", //No i18n
	    			MapsKt.mapOf(TuplesKt.to("connection_time", connectionTime), TuplesKt.to("user_initiated", Boolean.valueOf(isUserInitiated)), TuplesKt.to("silent", Boolean.valueOf(isSilent)), TuplesKt.to("channel_name", channelName))); //No i18n
	
	    	// dismiss selected channel
			Logger.debug("Disconnecting from selected channel " + channelName +  " after " + connectionTime + 
					" seconds; user initiated: " + isUserInitiated + ", silent: " + isSilent);
			
		    // The selection is cleared before the session is closed, so SelectedChannelChanged
		    // goes out while currentSession is still set. SuddenDisconnect follows only when both
		    // flags are false, as with disconnect(false, null) after a failed token.
		    setSelectedChannel(null);
	
			// if neither user initiated nor silent operation, send appropriate event
		    if (!isUserInitiated && !isSilent)
		    	sendEvent(new ChannelEvent(EventType.SuddenDisconnect));
		    	
	    	// dismiss current session
		    if (currentSession != null)
		    	currentSession.close();
		    
			// currentSession is cleared last and still under the lock, so a ConnectToChannelTask
			// sees either the old session or none.
			currentSession = null;
    	}
    }
    
	public static final class Companion{
		public Companion() {
		}
		
		/**
		 * Delegates to the static singleton.
		 */
		public final ChannelManager getInstance() {
			return ChannelManager.getInstance();
		}
	}
}
