/*
 * Drives the channel list screen through Robolectric against the mock backend. The tests cover the
 * launcher entry, sections for the user's channels and popular channels, the error button on an
 * empty list, pull-to-refresh, tap to connect and tap again to disconnect, scrolling, long-press
 * dialogs to add and remove channels across a recreate, and the search menu item. The helpers read
 * rows from the RecyclerView's attached children and find text anywhere in a view tree.
 */
package com.draritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.draritra.ui.SeldezoApplication;
import com.draritra.ui.activities.ChannelsActivity;
import com.draritra.ui.activities.ChannelsSearchActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import app.channels.ui.ChannelViewHolder;
import channels.ChannelManager;
import events.EventType;

public class ChannelsActivityTest extends AppTestBase {

    ChannelsActivity start() {
        return launch().get();
    }

    /**
     * Returns the controller as well, so a test can recreate the activity later.
     */
    ActivityController<ChannelsActivity> launch() {
        ActivityController<ChannelsActivity> controller = Robolectric.buildActivity(ChannelsActivity.class).setup();
        waitFor(() -> rows(controller.get()).size() > 0);
        return controller;
    }

    /** The header and channel-name texts of the laid-out rows, in order. */
    static List<String> rows(ChannelsActivity activity) {
        // Only rows attached to the RecyclerView are read, so rows scrolled out of view are
        // missing.
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A header row's own id is headerText; any other row shows its text in channelName.
            TextView text = row.findViewById(row.getId() == R.id.headerText ? R.id.headerText : R.id.channelName);
            texts.add(text.getText().toString());
        }
        return texts;
    }

    static View row(ChannelsActivity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Channel rows carry their Channel as the view tag; header rows have none.
            if (name.equals(list.getChildAt(i).getTag() == null ? null : ((app.channels.Channel) list.getChildAt(i).getTag()).getName())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void launcherStartsApplicationAndChannelList() {
        SeldezoApplication app = (SeldezoApplication) RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        // The launcher intent resolves through the manifest to ChannelsActivity.
        assertEquals(ChannelsActivity.class.getName(), info.activityInfo.name);
        ChannelsActivity activity = start();
        assertEquals(app.getString(R.string.channels_list_title), activity.getTitle().toString());
        // A debuggable build runs the debugger wait, which here returns at once.
        waitFor(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("Debugger attached")));
    }

    @Test
    public void listShowsMyChannelsThenPopularChannelsWithThumbnails() {
        ChannelManager.getInstance().getChannelStore().addChannel(listedChannel("Jazz Lounge"), false);
        ChannelsActivity activity = start();
        // Jazz Lounge appears only under My channels and isn't repeated under Popular channels.
        assertEquals(List.of("My channels", "Jazz Lounge", "Popular channels", "Morning News"), rows(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.loadingSpinner).getVisibility());
        // Morning News is the only row whose thumbnail URL points at the backend's /thumbs path,
        // which serves the placeholder image.
        ImageView thumb = row(activity, "Morning News").findViewById(R.id.channelImage);
        waitFor(() -> thumb.getPaddingLeft() == 0);
    }

    @Test
    public void emptyListsShowErrorButtonThatReloads() {
        // The empty list is fetched before the activity exists, so its first layout already sees
        // no channels.
        listed.clear();
        ChannelManager.getInstance().fetchActiveChannel();
        waitFor(() -> events.contains(EventType.ChannelsListChanged));
        ChannelsActivity activity = Robolectric.buildActivity(ChannelsActivity.class).setup().get();
        Button error = activity.findViewById(R.id.errorButton);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(activity.getString(R.string.empty_channels_error), error.getText().toString());

        listed.add(channel("Tech Talk", null));
        // The reload request is on its way when listed gains Tech Talk, so Tech Talk appears in
        // the result.
        error.performClick();
        // The spinner shows as soon as the button is clicked, before any reply arrives.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingSpinner).getVisibility());
        waitFor(() -> rows(activity).contains("Tech Talk"));
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void pullToRefreshReloads() {
        ChannelsActivity activity = start();
        SwipeRefreshLayout pull = activity.findViewById(R.id.pullToRefresh);
        listed.add(channel("Tech Talk", null));
        ChannelsActivity.onRefreshRequested(activity);
        // Refreshing is set before the request returns and cleared once Tech Talk arrives.
        assertTrue(pull.isRefreshing());
        waitFor(() -> rows(activity).contains("Tech Talk"));
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void tapConnectsAndSecondTapDisconnects() {
        ChannelsActivity activity = start();
        row(activity, "Jazz Lounge").performClick();
        // The channel is pending right after the tap, before the token reply.
        assertTrue(ChannelManager.getInstance().getPendingChannels().isPending("Jazz Lounge"));
        waitFor(() -> ChannelManager.getInstance().isConnected(listedChannel("Jazz Lounge")));
        // generateToken falls through to the token branch of the backend's dispatcher.
        assertTrue(requested("generateToken"));
        ChannelViewHolder holder = (ChannelViewHolder) ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildViewHolder(row(activity, "Jazz Lounge"));
        assertTrue(holder.getSpeakerImageVisible());
        // The token is "v1.session-1"; the row shows session-1 as the speaker.
        assertEquals("session-1", ((TextView) row(activity, "Jazz Lounge").findViewById(R.id.speakerName)).getText().toString());

        row(activity, "Jazz Lounge").performClick();
        waitFor(() -> !holder.getSpeakerImageVisible());
        assertNull(ChannelManager.getInstance().getPendingChannels().getSelected());
        assertNull(ChannelManager.getInstance().currentSession);
    }

    @Test
    public void rowScrolledPastTheAttachedViewsIsFound() {
        // Twenty more channels make 22 listed. Position 0 is the Popular channels header, 1 and 2
        // are Morning News and Jazz Lounge, so Channel 19 sits at position 22.
        for (int i = 0; i < 20; i++) {
            listed.add(channel("Channel " + i, null));
        }
        ChannelManager.getInstance().fetchActiveChannel();
        // Waits until the store holds the longer list, so the activity starts with all 22
        // channels.
        waitFor(() -> listedChannel("Channel 19") != null);
        ChannelsActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.scrollToPosition(22);
        waitFor(() -> rows(activity).contains("Channel 19"));
        // Channel 19's row was outside the attached rows at first, yet its position is still
        // found.
        assertEquals(Integer.valueOf(22), activity.findChannelPosition(listedChannel("Channel 19")));
    }

    @Test
    public void longPressOptionsAddAndRemoveMyChannel() {
        ActivityController<ChannelsActivity> controller = launch();
        ChannelsActivity first = controller.get();
        assertTrue(row(first, "Morning News").performLongClick());
        pickOnlyOption("Morning News", first.getString(R.string.add_to_my_channels));
        // The My channels header moves to the top once an own channel exists.
        waitFor(() -> rows(first).get(0).equals("My channels"));
        // Morning News moves from Popular channels to My channels; only Jazz Lounge stays popular.
        assertEquals(List.of("My channels", "Morning News", "Popular channels", "Jazz Lounge"), rows(first));
        assertTrue(shows(first.getWindow().getDecorView(), first.getString(R.string.added_channel)));

        assertTrue(row(first, "Morning News").performLongClick());
        // Waits for the dialog to open before the activity is recreated.
        shownDialog();
        // A rotation recreates the open dialog, which keeps its channel.
        ChannelsActivity activity = controller.recreate().get();
        pickOnlyOption("Morning News", activity.getString(R.string.remove_from_my_channels));
        // With no own channel left, the My channels header goes and Popular channels comes first.
        waitFor(() -> rows(activity).size() > 0 && rows(activity).get(0).equals("Popular channels"));
        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.removed_channel)));
    }

    /**
     * Searches the view tree depth-first for a TextView with exactly this text.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Waits for the most recent dialog to be showing, then casts it to the AppCompat AlertDialog
     * the screen uses.
     */
    static AlertDialog shownDialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Checks that the dialog names the channel and that its first option is the expected one, then
     * picks it.
     */
    static void pickOnlyOption(String title, String expected) {
        AlertDialog dialog = shownDialog();
        assertTrue(shows(dialog.getWindow().getDecorView(), title));
        assertEquals(expected, dialog.getListView().getAdapter().getItem(0));
        dialog.getListView().performItemClick(null, 0, 0);
    }

    @Test
    public void addItemOpensSearch() {
        ChannelsActivity activity = start();
        // The add menu item should start the search screen.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.add));
        assertEquals(ChannelsSearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
