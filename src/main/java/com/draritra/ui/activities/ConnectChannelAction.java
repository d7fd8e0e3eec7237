/*
 * A one-argument Kotlin function object. When it is invoked with a Boolean, it asks the
 * ChannelManager to connect to the held channel's name using the shared application instance.
 */
package com.draritra.ui.activities;

import channels.ChannelManager;

import com.draritra.ui.SeldezoApplication;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import app.channels.Channel;

public final class ConnectChannelAction extends Lambda implements Function1 {
    public final Channel channel;

    public ConnectChannelAction(Channel channel) {
        // Declares an arity of one to Lambda.
        super(1);
        this.channel = channel;
    }

    public final void connect(boolean granted) {
        ChannelManager.Companion companion = ChannelManager.Companion;
        companion.getInstance().connectToChannel(channel.getName(), SeldezoApplication.Companion.getShared());
    }

    @Override
    public Object invoke(Object p1) {
        // p1 must be a Boolean: another type throws ClassCastException, and null fails on
        // unboxing.
        connect(((Boolean) p1).booleanValue());
        return Unit.INSTANCE;
    }

}
