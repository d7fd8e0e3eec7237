/*
 * Drives the search screen against the mock backend. The tests check that the search field keeps
 * focus while typing and that an empty query doesn't replace shown results. They also check that
 * tapping a result adds the channel, connects to it and closes the screen, and that a query with
 * no match shows the empty-results text.
 */
package com.draritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.draritra.ui.activities.ChannelsSearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import channels.ChannelManager;

public class ChannelsSearchActivityTest extends AppTestBase {

    static SearchView searchView(ChannelsSearchActivity activity) {
        // The toolbar's menu may be built after setup, so the search item is awaited before its
        // view is taken.
        waitFor(() -> ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search) != null);
        return (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
    }

    @Test
    public void typingKeepsFocusAndEmptyTextDoesNotSearch() {
        ChannelsSearchActivity activity = Robolectric.buildActivity(ChannelsSearchActivity.class).setup().get();
        SearchView search = searchView(activity);
        // The user taps the search icon: the field opens empty and focused.
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).expandActionView();
        assertTrue(search.hasFocus());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searchLayout).getVisibility());
        // "T" matches only Tech Talk in the catalog, so results appear.
        search.setQuery("T", false);
        assertTrue(search.hasFocus());
        waitFor(() -> activity.findViewById(R.id.resultsLayout).getVisibility() == View.VISIBLE);
        // An empty query starts no search; the earlier results stay visible.
        search.setQuery("", false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.resultsLayout).getVisibility());
    }

    @Test
    public void tappingAResultAddsItConnectsAndCloses() {
        ChannelsSearchActivity activity = Robolectric.buildActivity(ChannelsSearchActivity.class).setup().get();
        // The search layout shows from the start, before any query.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searchLayout).getVisibility());
        // The backend matches names case-insensitively, so "TECH" finds exactly Tech Talk.
        searchView(activity).setQuery("TECH", false);
        RecyclerView results = activity.findViewById(R.id.recyclerView);
        waitFor(() -> results.getChildCount() == 1);
        assertTrue(requested("search"));

        results.getChildAt(0).performClick();
        // The screen finishes and the channel is stored at once on the tap; only the connection
        // waits for the token reply.
        assertTrue(activity.isFinishing());
        assertTrue(ChannelManager.getInstance().getChannelStore().containsMyChannel("Tech Talk"));
        waitFor(() -> ChannelManager.getInstance().isConnected(listedChannel("Tech Talk")));
    }

    @Test
    public void noMatchShowsEmptyResultsText() {
        ChannelsSearchActivity activity = Robolectric.buildActivity(ChannelsSearchActivity.class).setup().get();
        // "opera" matches no catalog name, so the results layout shows with its empty text and no
        // list.
        searchView(activity).setQuery("opera", false);
        waitFor(() -> activity.findViewById(R.id.resultsLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyResultsTextView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerView).getVisibility());
    }
}
