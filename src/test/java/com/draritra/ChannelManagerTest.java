/*
 * Drives the channel manager against the mock backend. The tests cover a malformed token, a failed
 * list fetch, search results with nameless entries, thumbnail refresh of the user's own channels,
 * disconnection when a selected channel drops off the list, and reading the stored own-channel
 * list from disk. fetch() triggers a reload and returns only after the list-changed event.
 */
package com.draritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draritra.ui.SeldezoApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import app.channels.Channel;
import app.channels.ChannelsList;
import bus.EventObserver;
import channels.ChannelManager;
import events.ChannelEvent;
import events.ChannelsEvent;
import events.EventType;

public class ChannelManagerTest extends AppTestBase {
    final ChannelManager manager = ChannelManager.getInstance();
    final ChannelsList store = manager.getChannelStore();

    /**
     * Settles leftover work first, so an earlier event can't satisfy the wait below.
     */
    void fetch() {
        waitFor(() -> true);
        events.clear();
        manager.fetchActiveChannel();
        waitFor(() -> events.contains(EventType.ChannelsListChanged));
    }

    void connect(String name) {
        manager.connectToChannel(name, SeldezoApplication.Companion.getShared());
    }

    @Test
    public void malformedTokenStartsNoSession() {
        // Served by the token reply; connecting should log a failure and leave no session.
        token = "not a token";
        connect("Jazz Lounge");
        waitFor(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("listen_to_channel_failure")));
        assertNull(manager.currentSession);
        assertFalse(manager.isConnected(listedChannel("Jazz Lounge")));
    }

    @Test
    public void failedFetchKeepsOnlyMyChannels() {
        store.addChannel(new Channel("Poetry Hour", null, false), false);
        // The list request fails with a 500, so only the entry added here should remain.
        channelsStatus = 500;
        fetch();
        // Every channel is kept, yet none is visible.
        assertEquals(List.of(new Channel("Poetry Hour", null, false)), store.getAllChannels());
        assertEquals(List.of(), store.getVisibleChannels());
    }

    @Test
    public void searchSkipsEntriesWithoutAName() {
        // The backend returns a nameless entry for every query, so the app must drop it itself.
        catalog.add(channel(null, "x"));
        ChannelsEvent[] result = new ChannelsEvent[1];
        SeldezoApplication.Companion.addListener(new EventObserver() {
            @Override
            public void onEvent(ChannelEvent event) {
                if (event instanceof ChannelsEvent) {
                    result[0] = (ChannelsEvent) event;
                }
            }
        });
        // "n" matches Morning News and Jazz Lounge at the backend, plus the nameless entry. The
        // expected list holds only the two named channels, in catalog order.
        manager.searchChannels("n");
        waitFor(() -> result[0] != null);
        assertEquals(List.of(new Channel("Morning News", null, false), new Channel("Jazz Lounge", null, false)), result[0].getChannels());
    }

    @Test
    public void fetchRefreshesMyChannelsAndStoresAChangedThumbnail() {
        store.addChannel(listedChannel("Jazz Lounge"), false);
        // Index 1 of the catalog is Jazz Lounge; the new map gives refreshChannel a different
        // thumbnail to report.
        catalog.set(1, channel("Jazz Lounge", "http://thumbs/jazz.png"));
        fetch();
        // The refresh is its own request after the list fetch, so both the request and the stored
        // thumbnail are awaited.
        waitFor(() -> requested("refreshChannel") && "http://thumbs/jazz.png".equals(listedChannel("Jazz Lounge").getPictureThumb()));
        assertEquals("http://thumbs/jazz.png", store.loadMyChannels().get(0).getPictureThumb());
    }

    @Test
    public void refreshWithSameThumbnailChangesNothing() {
        Channel news = listedChannel("Morning News");
        store.addChannel(news, false);
        waitFor(() -> true);
        events.clear();
        // The reply differs from the stored channel only in the case of the name; the thumbnail is
        // the same.
        store.onChannelRefreshed(java.util.Map.of("channel", java.util.Map.of("name", "morning news", "pictureThumb", news.getPictureThumb())), null);
        waitFor(() -> true);
        assertFalse(events.contains(EventType.ChannelsListChanged));
    }

    @Test
    public void pendingChannelNoLongerListedIsDisconnected() {
        connect("Morning News");
        waitFor(() -> manager.isConnected(listedChannel("Morning News")));
        // Removes Morning News from the list only; the catalog still holds it.
        listed.remove(0);
        fetch();
        assertNull(manager.getPendingChannels().getSelected());
        assertNull(manager.currentSession);
    }

    @Test
    public void myChannelsAreReadBackByANewProcess() throws Exception {
        store.addChannel(listedChannel("Morning News"), false);
        // The own-channel list is stored by Java serialization in storage/channels under the app's
        // files directory.
        File file = new File(SeldezoApplication.Companion.getShared().getFilesDir(), "storage/channels");
        List<Channel> written;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            written = (List<Channel>) in.readObject();
        }
        // The list comparison holds even though the stored channel has a thumbnail, so the
        // thumbnail is checked on its own below.
        assertEquals(List.of(new Channel("Morning News", null, false)), written);
        assertTrue(written.get(0).getPictureThumb().endsWith("/thumbs/news.png"));

        // What a new process finds on disk is what it loads.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            // Written with the third argument true, so the load below can be checked for isActive.
            out.writeObject(new ArrayList<>(List.of(new Channel("Jazz Lounge", null, true))));
        }
        List<Channel> stored = new ChannelsList(manager).loadMyChannels();
        assertEquals(List.of(new Channel("Jazz Lounge", null, false)), stored);
        // The equality above held against a channel built with false, so the flag is checked
        // separately.
        assertTrue(stored.get(0).isActive());
    }
}
