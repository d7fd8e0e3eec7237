/*
 * Shows the user's channels and the visible channels from the ChannelManager's store in one
 * RecyclerView, and switches among three mutually exclusive view states: the list, a loading
 * spinner and an error button. onCreate wires the toolbar, list, pull-to-refresh and error button,
 * then calls loadChannels. From then on, ChannelEvent callbacks in onEvent either reload both
 * lists or show a snackbar. A tap on a row connects to or disconnects from the Channel stored in
 * the row's tag, and a long press opens an options dialog. Views are looked up through
 * findViewCached, which stores each successful findViewById result in viewCache.
 */
package com.draritra.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import actions.ActionDispatcher;

import app.channels.ui.ChannelListAdapter;
import app.channels.ui.ChannelViewHolder;
import app.channels.ui.InsetDividerDecoration;

import analytics.Analytics;

import channels.ChannelManager;

import com.draritra.R;

import dialogs.ChannelOptionsDialog;

import events.ChannelEvent;

import ids.ViewIds;

import kotlin.jvm.internal.Intrinsics;

import bus.SnackbarMessenger;

import app.channels.Channel;

import views.ViewHider;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ChannelsActivity extends SeldezoActivity implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Maps view ids to views already found; only non-null lookups are stored, so a view that was
     * missing is searched for again on the next call.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<Integer, View>();

    /**
     * This activity is passed as both constructor arguments; it implements both the click and the
     * long-click listener interfaces.
     */
    public ChannelListAdapter adapter = new ChannelListAdapter(this, this);
    /**
     * Visible channels from the store; null until loadChannels runs, and handed to the adapter as
     * its popular channels.
     */
    public List<Channel> channels;
    /**
     * Channels from getMyChannelsCopy, handed to the adapter as its own channels; null until
     * loadChannels runs.
     */
    public List<Channel> recentChannels;
    /**
     * Used only by onClick, to run a ConnectChannelAction for a tapped channel that is not
     * pending.
     */
    public final ActionDispatcher actionDispatcher = new ActionDispatcher(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channels);

        setTitle(getResources().getString(R.string.channels_list_title));

        // Lookups through findViewCached only work after setContentView; an earlier call would
        // return null and cache nothing.
        setSupportActionBar((Toolbar) findViewCached(ViewIds.toolbar));

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        ((RecyclerView) findViewCached(ViewIds.recyclerView)).setHasFixedSize(true);
        ((RecyclerView) findViewCached(ViewIds.recyclerView)).setLayoutManager(layoutManager);
        ((RecyclerView) findViewCached(ViewIds.recyclerView)).addItemDecoration(new InsetDividerDecoration());

        ((RecyclerView) findViewCached(ViewIds.recyclerView)).setAdapter(adapter);
        ((SwipeRefreshLayout) findViewCached(ViewIds.pullToRefresh)).setOnRefreshListener(() -> onRefreshRequested(this));
        findViewCached(ViewIds.errorButton).setOnClickListener((view) -> onErrorButtonClicked(this, view));

        loadChannels();

        // If both lists are non-null and empty, the error is shown. If either is null, the spinner
        // is shown until a later event reloads. If at least one list has entries, loadChannels has
        // already switched to the list.
        if (channels != null && recentChannels != null) {
            if (channels.isEmpty() && recentChannels.isEmpty()) {
                showErrorMessage(getResources().getString(R.string.empty_channels_error));
            }
        } else {
            showLoadingState();
        }
    }

    /**
     * Static entry points used by the lambdas registered in onCreate.
     */
    public static final void onRefreshRequested(ChannelsActivity activity) {
        activity.refreshChannels();
    }

    /**
     * The spinner stays until loadChannels finds channels or a ChannelsListChanged event arrives.
     */
    public static final void onErrorButtonClicked(ChannelsActivity activity, View view) {
        Analytics.Companion.getInstance().track("error_button_pressed");
        activity.showLoadingState();
        activity.reconnect();
    }

    /**
     * Shared by the error button and pull-to-refresh; it only asks the manager to fetch and never
     * touches the views.
     */
    public final void reconnect() {
        ChannelManager.Companion.getInstance().fetchActiveChannel();
    }

    /**
     * A null list counts the same as an empty one.
     */
    public final boolean hasRecentChannels() {
        List<Channel> list = recentChannels;
        if (list == null) {
            return false;
        }
        return !list.isEmpty();
    }

    public final boolean hasChannels() {
        List<Channel> list = channels;
        if (list == null) {
            return false;
        }
        return !list.isEmpty();
    }

    /**
     * showChannelList, showErrorMessage and showLoadingState each show one of pullToRefresh,
     * errorButton and loadingSpinner and hide the other two.
     */
    public final void showChannelList() {
        ViewHider.show(findViewCached(ViewIds.pullToRefresh));
        ViewHider.hide(findViewCached(ViewIds.errorButton));
        ViewHider.hide(findViewCached(ViewIds.loadingSpinner));
    }

    /**
     * The refresh indicator set here is cleared only by a ChannelsListChanged event in onEvent.
     */
    public final void refreshChannels() {
        ((SwipeRefreshLayout) findViewCached(ViewIds.pullToRefresh)).setRefreshing(true);
        Analytics.Companion.getInstance().track("pull_to_refresh");
        reconnect();
    }

    /**
     * Asks the RecyclerView for the holder at each adapter position, starting from 0. Positions
     * without a bound ChannelViewHolder give null and are skipped, so only rows currently laid out
     * can match. Intrinsics.areEqual compares with equals and tolerates null. Example: if the
     * channel is bound at position 1, position 0 is checked and 1 is returned. With no match, the
     * result is null.
     */
    public final Integer findChannelPosition(Channel channel) {
        int itemCount = adapter.getItemCount();
        if (itemCount >= 0) {
            int i = 0;
            while (true) {
                RecyclerView.ViewHolder view = ((RecyclerView) findViewCached(ViewIds.recyclerView)).findViewHolderForAdapterPosition(i);
                ChannelViewHolder holder = view instanceof ChannelViewHolder ? (ChannelViewHolder) view : null;
                if (holder != null && Intrinsics.areEqual(holder.getBoundChannel(), channel)) {
                    return i;
                }
                // The loop ends after the position equal to itemCount has been checked.
                if (i == itemCount) {
                    break;
                } else {
                    i++;
                }
            }
        }
        return null;
    }

    /**
     * Re-reads both lists from the store on every call, so every event that calls it rebuilds the
     * adapter contents.
     */
    public final void loadChannels() {
        channels = ChannelManager.Companion.getInstance().getChannelStore().getVisibleChannels();
        recentChannels = ChannelManager.Companion.getInstance().getChannelStore().getMyChannelsCopy();
        updateAdapter();
        // With both lists empty or null, the current state stays as it is; callers decide whether
        // to show the error.
        if (hasChannels() || hasRecentChannels()) {
            showChannelList();
        }
    }

    /**
     * The message is written onto the error button itself, and tapping that button retries.
     */
    public final void showErrorMessage(String message) {
        ViewHider.hide(findViewCached(ViewIds.pullToRefresh));
        ViewHider.hide(findViewCached(ViewIds.loadingSpinner));
        ViewHider.show(findViewCached(ViewIds.errorButton));
        ((Button) findViewCached(ViewIds.errorButton)).setText(message);

    }

    public final void showLoadingState() {
        ViewHider.hide(findViewCached(ViewIds.pullToRefresh));
        ViewHider.hide(findViewCached(ViewIds.errorButton));
        ViewHider.show(findViewCached(ViewIds.loadingSpinner));
    }

    @Override
    public void onEvent(ChannelEvent event) {
        switch (event.getType()) {
            // Both kinds of change are handled by a full reload of the two lists.
            case SelectedChannelChanged:
            case MessageStateChanged:
                loadChannels();
                return;
            // Reloads only when the selected pending channel has an on-screen row whose indicators
            // disagree with the manager; other status events leave the list untouched.
            case ChannelStatusChanged:
                Channel active = ChannelManager.Companion.getInstance().getPendingChannels().getSelected();
                if (active == null) {
                    return;
                }
                Integer index = findChannelPosition(active);
                if (index != null) {
                    int channelIndex = index.intValue();
                    // The holder is looked up again at the index found, because
                    // findChannelPosition returns only a position.
                    RecyclerView.ViewHolder viewHolder = ((RecyclerView) findViewCached(ViewIds.recyclerView)).findViewHolderForAdapterPosition(channelIndex);
                    ChannelViewHolder channelViewHolder = null;
                    if (viewHolder instanceof ChannelViewHolder) {
                        channelViewHolder = (ChannelViewHolder) viewHolder;
                    }
                    if (channelViewHolder == null) {
                        return;
                    }
                    Channel channel = channelViewHolder.getBoundChannel();
                    if (channel == null) {
                        return;
                    }
                    boolean pending = ChannelManager.Companion.getInstance().isListeningTo(channel);
                    boolean connected = ChannelManager.Companion.getInstance().isConnected(channel);

                    // Example: if the connecting indicator is shown but isListeningTo returns
                    // false, the states differ and the list is reloaded.
                    if (channelViewHolder.getConnectingVisible() != pending || channelViewHolder.getSpeakerImageVisible() != connected) {
                        loadChannels();
                    }
                    return;
                }
                return;
            case SuddenDisconnect:
                SnackbarMessenger.INSTANCE.show(findViewById(android.R.id.content),
                        getResources().getString(R.string.sudden_disconnect_error));
                return;
            case AddedChannel:
                SnackbarMessenger.INSTANCE.show(findViewById(android.R.id.content),
                        getResources().getString(R.string.added_channel));
                return;
            // The list is shown before reloading. If both lists then come back non-null and empty,
            // the error replaces it; a null list leaves the list view showing with no rows.
            case ChannelsListChanged:
                ((SwipeRefreshLayout) findViewCached(ViewIds.pullToRefresh)).setRefreshing(false);
                showChannelList();
                loadChannels();
                if (channels != null && channels.isEmpty()
                        && recentChannels != null && recentChannels.isEmpty()) {
                    showErrorMessage(getResources().getString(R.string.empty_channels_error));
                }
                return;
            case RemovedChannel:
                SnackbarMessenger.INSTANCE.show(findViewById(android.R.id.content),
                        getResources().getString(R.string.removed_channel));
                return;
            default:
                return;
        }
    }

    /**
     * Null lists become empty lists, so the adapter never receives null. notifyDataSetChanged then
     * rebinds every row.
     */
    public final void updateAdapter() {
        adapter.setMyChannels(recentChannels != null ? recentChannels : new ArrayList<Channel>());
        adapter.setPopularChannels(channels != null ? channels : new ArrayList<Channel>());
        ((RecyclerView) findViewCached(ViewIds.recyclerView)).setFocusable(false);
        adapter.notifyDataSetChanged();
    }

    public View findViewCached(int id) {
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                viewCache.put(id, view);
            }
        }
        return view;
    }

    /**
     * Rows carry their Channel in the view tag; a null view or a tag that is not a Channel is
     * ignored. A pending channel is disconnected, and any other channel is connected through the
     * dispatcher.
     */
    @Override
    public void onClick(View view) {
        Object obj;
        if (view != null) {
            obj = view.getTag();
        } else {
            obj = null;
        }
        Channel channel = obj instanceof Channel ? (Channel) obj : null;
        if (channel == null) {
            return;
        }
        if (ChannelManager.Companion.getInstance().getPendingChannels().isPending(channel)) {
            ChannelManager.Companion.getInstance().disconnect(null, null);
        } else {
            actionDispatcher.dispatch(new ConnectChannelAction(channel));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // R.id.add must exist in the menu built by the superclass, because findItem's result is
        // used without a null check.
        menu.findItem(R.id.add).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.add) {
            // Opens the search screen, but the superclass result is still returned for every item.
            startActivityWithAnimation(new Intent(this, ChannelsSearchActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true to consume the long press only when the tag holds a Channel; otherwise it
     * returns false and the event is not handled here.
     */
    @Override
    public boolean onLongClick(View view) {
        Object obj;
        if (view != null) {
            obj = view.getTag();
        } else {
            obj = null;
        }
        Channel channel = obj instanceof Channel ? (Channel) obj : null;
        if (channel == null) {
            return false;
        }
        ChannelOptionsDialog dialog = new ChannelOptionsDialog();
        dialog.setChannel(channel);
        dialog.show(getSupportFragmentManager(), dialog.getTag());
        return true;
    }
}
