/*
 * Shared harness for the app's Robolectric tests. One MockWebServer per JVM answers from mutable
 * static fixtures: the listed channels, a wider catalog, a token, a latch that delays the token
 * reply and a status for the channel list. Every request's endpoint is recorded so tests can check
 * what the app asked for. Before each test the app's singletons are cleared, a listener records
 * event types, and the test begins only after the new app's first list fetch. After each test the
 * fixtures are restored. waitFor drives the main looper while the server threads answer.
 */
package com.draritra;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.squareup.picasso.PicassoProvider;
import com.draritra.ui.SeldezoApplication;
import com.draritra.ui.services.Svc;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.channels.Channel;
import bus.EventObserver;
import channels.ChannelManager;
import events.ChannelEvent;
import events.EventType;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Runs the app in Robolectric against a MockWebServer backend whose answers are computed from
 * {@link #listed} and {@link #catalog}; each test starts once the app's own first fetch has landed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static and started once, so every test class in the JVM shares the server and the URL
     * published under the system property.
     */
    static MockWebServer backend;
    /** Channels the backend lists; search and refresh read the catalog, which holds these too. */
    static List<Map<String, String>> listed, catalog;
    /**
     * Handed out by any request that isn't for thumbnails, channels, search or refreshChannel.
     */
    static String token;
    /** The token reply waits for this, so a test can act before the session exists. */
    static CountDownLatch tokenReply;
    /**
     * Any value other than 200 makes the channel list request fail with that status and no body.
     */
    static int channelsStatus;
    /**
     * Written on the server's dispatcher threads and read on the test thread, so every access
     * locks the list.
     */
    static final List<String> requests = new ArrayList<>();
    /**
     * Per instance, so each test starts with an empty record.
     */
    final List<EventType> events = new ArrayList<>();

    @BeforeClass
    public static void startBackend() throws Exception {
        // @BeforeClass runs once for each subclass; the guard keeps later classes on the server
        // already started.
        if (backend != null) {
            return;
        }
        backend = new MockWebServer();
        backend.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // For "/api/v1/channels" the segments are api, v1, channels, so index 2 is the
                // endpoint name.
                List<String> segments = request.getRequestUrl().pathSegments();
                // Every thumbnail URL gets the same placeholder image from the project's
                // resources; if the file can't be read, the reply is a 404.
                if (segments.get(0).equals("thumbs")) {
                    try {
                        return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(Paths.get("src/main/res/drawable/channel_placeholder.png"))));
                    } catch (IOException e) {
                        return new MockResponse().setResponseCode(404);
                    }
                }
                // Any path under the API prefix has at least three segments, which this index
                // relies on.
                String path = segments.get(2);
                String name = request.getRequestUrl().queryParameter("name");
                Map<String, Object> response = new LinkedHashMap<>();
                synchronized (requests) {
                    requests.add(path);
                }
                if (path.equals("channels")) {
                    response.put("channels", listed);
                    // The list is put in first, but a non-200 status returns before any body is
                    // built.
                    if (channelsStatus != 200) {
                        return new MockResponse().setResponseCode(channelsStatus);
                    }
                } else if (path.equals("search")) {
                    List<Map<String, String>> found = new ArrayList<>();
                    for (Map<String, String> c : catalog) {
                        // An entry with no name matches every query. A query of "n" matches
                        // Morning News and Jazz Lounge but not Tech Talk.
                        if (c.get("name") == null || c.get("name").toLowerCase().contains(name.toLowerCase())) {
                            found.add(c);
                        }
                    }
                    response.put("channels", found);
                } else if (path.equals("refreshChannel")) {
                    for (Map<String, String> c : catalog) {
                        // Case-insensitive; if two catalog entries share a name, the later one is
                        // the reply.
                        if (name.equalsIgnoreCase(c.get("name"))) {
                            response.put("channel", c);
                        }
                    }
                } else {
                    // A latch with count 0 returns at once; a test can raise the count to hold the
                    // token reply until it counts down.
                    tokenReply.await();
                    response.put("token", token);
                }
                // Every body has the shape {"meta":{"code":200},"response":{...}}, whatever the
                // endpoint.
                return new MockResponse().setBody(new Gson().toJson(Map.of("meta", Map.of("code", 200), "response", response)));
            }
        });
        backend.start();
        System.setProperty("seldezo.api.url", backend.url("/api/v1/").toString());
        // Sets the fixtures before the first test of the class.
        resetBackend();
    }

    /** Runs after each test too, so the next app's first fetch gets these answers. */
    @After
    public void afterTest() {
        resetBackend();
    }

    static void resetBackend() {
        // Morning News carries a thumbnail URL served by this server; Jazz Lounge has none.
        listed = new ArrayList<>(List.of(channel("Morning News", backend.url("/thumbs/news.png").toString()), channel("Jazz Lounge", null)));
        // Holds the same map objects as listed. Removing from listed leaves the catalog alone, but
        // editing a shared map changes both.
        catalog = new ArrayList<>(listed);
        catalog.add(channel("Tech Talk", null));
        token = "v1.session-1";
        // Count 0, so the token reply doesn't wait.
        tokenReply = new CountDownLatch(0);
        channelsStatus = 200;
    }

    /**
     * A null thumbnail leaves the key out of the map rather than storing null.
     */
    static Map<String, String> channel(String name, String thumb) {
        Map<String, String> c = new LinkedHashMap<>();
        c.put("name", name);
        if (thumb != null) {
            c.put("pictureThumb", thumb);
        }
        return c;
    }

    /**
     * Resets what the previous test left in the app's singletons, then waits for this app's first
     * fetch.
     */
    @Before
    public void resetApp() {
        // Robolectric creates manifest providers only on first use; Picasso.get() needs its provider
        Robolectric.setupContentProvider(PicassoProvider.class, "com.draritra.com.squareup.picasso");
        // ChannelManager keeps its session, selection and store across tests in one process, so
        // they are cleared here by hand.
        ChannelManager manager = ChannelManager.getInstance();
        manager.currentSession = null;
        manager.getPendingChannels().setSelected(null);
        Svc.Companion.setInstance(null);
        SeldezoApplication.Companion.getListeners().clear();
        // Registered after the old listeners are cleared, so only this test's instance records
        // events.
        SeldezoApplication.Companion.addListener(new EventObserver() {
            @Override
            public void onEvent(ChannelEvent event) {
                events.add(event.getType());
            }
        });
        // The new app starts a fetch by itself; clearing afterwards leaves only the events the
        // test causes.
        waitFor(() -> events.contains(EventType.ChannelsListChanged));
        events.clear();
        synchronized (requests) {
            requests.clear();
        }
    }

    /** Runs the main looper until the condition holds, while the backend answers on its threads. */
    static void waitFor(BooleanSupplier condition) {
        // Gives up with an assertion failure after ten seconds of wall-clock time.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            // Advances the paused main looper by 20 ms of its own clock, then sleeps so the server
            // threads can reply.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs another 100 ms after the condition holds, so follow-up posts land. waitFor(() ->
        // true) is used for just this settling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Matches whole endpoint names such as "search", "refreshChannel" or "generateToken".
     */
    static boolean requested(String path) {
        synchronized (requests) {
            return requests.contains(path);
        }
    }

    static Channel listedChannel(String name) {
        return ChannelManager.getInstance().getChannelStore().findChannelByName(name);
    }
}
