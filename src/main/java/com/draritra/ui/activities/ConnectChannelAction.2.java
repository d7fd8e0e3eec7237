package com.draritra.ui.activities;

import com.draritra.ui.SeldezoApplication;

import channels.ChannelManager;
import app.channels.Channel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Connect to channel action.
 */
public final class ConnectChannelAction extends Lambda implements Function1 {
    public final Channel channel;

    public final void connectChannel(boolean any) {
        // Connects by channel name only; the flag is not used.
        ChannelManager.Companion.getInstance().connectToChannel(channel.getName(), SeldezoApplication.Companion.getListener());
    }

    @Override
    public Object invoke(Object o) {
        // The argument must be a non-null Boolean, or unboxing throws.
        connectChannel(((Boolean)o).booleanValue());
        return Unit.INSTANCE;
    }

    public ConnectChannelAction(Channel channel) {
        super(1);

        this.channel = channel;
    }
}
