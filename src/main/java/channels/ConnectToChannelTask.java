/*
 * Installs and starts a ChannelSession for a channel whose token has already been parsed, as
 * dispatched by ChannelManager.connectToChannel. The whole run holds the manager's lock. No
 * disconnect can therefore run between the pending check and the replacement of the session.
 */
package channels;

import kotlin.TuplesKt;

import kotlin.collections.MapsKt;

import tasks.Task;

import session.ChannelSession;

import analytics.Analytics;

import logging.Logger;

/**
 * Task for connecting to specified channel.
 *
 */
public final class ConnectToChannelTask extends Task {
	public final ChannelManager manager;

	public final String channelName;

	public final String sessionId;

	
	public ConnectToChannelTask(ChannelManager manager,
	                            String channelName, String sessionId) {
		super("connect to channel"); //No i18n
		this.manager = manager;
		this.channelName = channelName;
		this.sessionId = sessionId;
	}

	@Override
	public void run() {
		Object lock = ChannelManager.getLock(manager);
		// If the channel stopped being pending between dispatch and run, nothing is logged or
		// created.
		synchronized (lock) {
			// ignore if not pending
			if (!manager.getPendingChannels().isPending(channelName))
				return;
			
			Analytics.Companion.getInstance().logEvent("listen_to_channel", //No i18n
					MapsKt.mapOf(TuplesKt.to("channel_name", channelName)));
			
			// we are now connecting to active channel
			Logger.debug("Connecting to selected channel " + channelName); //No i18n
			ChannelManager.setCurrentSession(manager, new ChannelSession(sessionId, channelName));

			ChannelSession session = ChannelManager.getCurrentSession(manager);
	    	if (session != null)
	    		session.start();
		}
	}
}
