/*
 * Activity where the user types a channel search, sees a spinner while it runs, then gets a list
 * of matching channels or an empty-results message. Each text change in the toolbar SearchView
 * stores the query in searchQuery, sets channels to null, shows the loading layout and asks
 * ChannelManager to search. Results come back later through onEvent as a ChannelsSearch event;
 * their list is stored in channels and showResults switches to the results layout. Exactly one of
 * the search, loading and results layouts is visible at a time. Tapping a result may connect to
 * that channel, and the screen then closes.
 */
package com.draritra.ui.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.devspark.robototextview.widget.RobotoTextView;
import com.draritra.R;

import actions.ActionDispatcher;
import app.channels.ui.SearchDividerDecoration;
import app.channels.ui.SearchResultAdapter;
import channels.ChannelManager;
import events.ChannelEvent;
import events.ChannelsEvent;
import ids.ViewIds;
import app.channels.Channel;
import views.ViewHider;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

/**
 * Searching for channels interface.
 */
public final class ChannelsSearchActivity extends SeldezoActivity implements View.OnClickListener {
    /**
     * Receives the current result list in refreshAdapter.
     */
    public SearchResultAdapter adapter = new SearchResultAdapter(this);

    /**
     * Last query sent to ChannelManager, compared with new text so a repeat of it is not searched
     * again.
     */
    public String searchQuery;
    /**
     * Results of the last search, or null while a search is running or when the event carried no
     * list.
     */
    public List<Channel> channels;

    public final ActionDispatcher dispatcher = new ActionDispatcher(this);

    public Map<Integer, View> viewCache = new LinkedHashMap<Integer, View>();

    /**
     * Looks in the map first and falls back to findViewById, caching only non-null hits so a
     * missing view is looked up again next time; calls made before setContentView find nothing and
     * cache nothing.
     */
    public View findCachedView(int id) {
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                viewCache.put(id, view);
            }
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(this.getResources().getString(R.string.channels_search_title));
        setContentView(R.layout.activity_channels_search);
        // The toolbar must be the support action bar before enableHomeButton runs, because that
        // method does nothing when getSupportActionBar returns null.
        setSupportActionBar((Toolbar)findCachedView(ViewIds.toolbar));
        enableHomeButton();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        ((RecyclerView) findCachedView(ViewIds.recyclerView)).setHasFixedSize(true);
        ((RecyclerView) findCachedView(ViewIds.recyclerView)).setLayoutManager(layoutManager);
        ((RecyclerView) findCachedView(ViewIds.recyclerView)).addItemDecoration(new SearchDividerDecoration());
        ((RecyclerView) findCachedView(ViewIds.recyclerView)).setAdapter(adapter);

        ((RobotoTextView) findCachedView(ViewIds.searchTextView)).setText(this.getResources().getString(R.string.channels_search));
        ((RobotoTextView) findCachedView(ViewIds.searchDisclaimerTextView)).setText(this.getResources().getString(R.string.channels_search_disclaimer));
        ((RobotoTextView) findCachedView(ViewIds.emptyResultsTextView)).setText(this.getResources().getString(R.string.channels_search_empty_results));

        // The search prompt stays visible until the first non-empty query.
        showSearchLayout();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The base class inflates the options menu here, so the search item exists only after this
        // call.
        super.onCreateOptionsMenu(menu);

        MenuItem item = menu.findItem(R.id.search);
        item.setVisible(true);

        View actionView = item.getActionView();
        // When the action view is not a SearchView, the item is still shown but gets no hint and
        // no listener.
        SearchView searchView = (actionView instanceof SearchView) ? (SearchView) actionView : null;

        if (searchView != null) {
            searchView.setQueryHint(this.getResources().getString(R.string.search_title));
        }

        if (searchView != null) {
            final SearchView searchViewFinal = searchView;
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submitting only leaves the field, because every text change already starts
                    // a search.
                    searchViewFinal.clearFocus();
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    // Clearing the field starts no search and keeps the current layout and
                    // results.
                    if (query == null || query.isEmpty())
                        return false;

                    // Skip the search when the same query already has results.
                    if (!(Intrinsics.areEqual(query, searchQuery) && channels != null)) {
                        searchQuery = query;
                        channels = null;
                        showLoading();
                        // The answer arrives asynchronously through onEvent.
                        ChannelManager.Companion.getInstance().searchChannels(query);
                        return true;
                    }

                    return false;
                }
            });
        }

        return true;
    }

    public final void updateResultsVisibility() {
        // The list is shown only for a non-null, non-empty result; null and empty both show the
        // empty-results text.
        if (channels != null && (channels == null || !channels.isEmpty())) {
            ViewHider.show((RecyclerView) findCachedView(ViewIds.recyclerView));
            ViewHider.hide((RobotoTextView) findCachedView(ViewIds.emptyResultsTextView));
            refreshAdapter();
        } else {
            ViewHider.hide((RecyclerView) findCachedView(ViewIds.recyclerView));
            ViewHider.show((RobotoTextView) findCachedView(ViewIds.emptyResultsTextView));
        }
    }

    public final void showLoading() {
        ViewHider.show((RelativeLayout) findCachedView(ViewIds.loadingLayout));
        ViewHider.hide((RelativeLayout) findCachedView(ViewIds.resultsLayout));
        ViewHider.hide((RelativeLayout) findCachedView(ViewIds.searchLayout));
    }

    public final void showResults() {
        ViewHider.show((RelativeLayout) findCachedView(ViewIds.resultsLayout));
        ViewHider.hide((RelativeLayout) findCachedView(ViewIds.loadingLayout));
        ViewHider.hide((RelativeLayout) findCachedView(ViewIds.searchLayout));
        updateResultsVisibility();
    }

    public final void showSearchLayout() {
        ViewHider.show((RelativeLayout) findCachedView(ViewIds.searchLayout));
        ViewHider.hide((RelativeLayout) findCachedView(ViewIds.resultsLayout));
        ViewHider.hide((RelativeLayout) findCachedView(ViewIds.loadingLayout));
    }

    public final void refreshAdapter() {
        // With no results the adapter keeps whatever it showed before.
        if (channels == null)
            return;
        adapter.setResults(channels);
        ((RecyclerView)findCachedView(ViewIds.recyclerView)).setFocusable(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onEvent(ChannelEvent event) {
        // All other event types are ignored.
        switch (event.getType()) {
            case ChannelsSearch: {
                // A ChannelsSearch event that is not a ChannelsEvent leaves channels null, which
                // shows the empty-results text.
                ChannelsEvent channelsEvent = (event instanceof ChannelsEvent) ? (ChannelsEvent)event : null;
                channels = channelsEvent != null ? channelsEvent.getChannels() : null;
                showResults();
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Rows are expected to carry their Channel as the view tag; a click on any other view does
        // nothing.
        Channel channel = (view != null && (view.getTag() instanceof Channel)) ? (Channel)view.getTag() : null;

        if (channel == null)
            return;

        // The connect action is dispatched only when the channel store allows it, but the screen
        // closes either way.
        if (ChannelManager.Companion.getInstance().getChannelStore().canConnect(channel, true))
            dispatcher.dispatch(new ConnectChannelAction(channel));

        // Goes through SeldezoActivity.finish, which slides back when the home button was enabled
        // in onCreate.
        finish();
    }
}
