/*
 * Backs a sectioned RecyclerView of channels with up to two sections, the user's channels and
 * popular channels, each with a header row. getSectionCount counts only the non-empty lists, and
 * getItemCount, onBindHeaderViewHolder and onBindViewHolder all use the same rule to map a section
 * index to a list: section 0 is "my channels" only while that list is non-empty, otherwise every
 * section reads the popular list. Header rows get a HeaderViewHolder and all other rows get a
 * non-search ChannelViewHolder. The click listeners given to the constructor are held weakly and
 * handed to each row as it is bound.
 */
package app.channels.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.afollestad.sectionedrecyclerview.SectionedViewHolder;
import com.draritra.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.channels.Channel;

public final class ChannelListAdapter extends SectionedRecyclerViewAdapter<SectionedViewHolder> {

    public static final Companion Companion = new Companion();

    /**
     * Both lists are replaced by reference through the setters and must stay non-null, because
     * hasMyChannels and hasPopularChannels call isEmpty on them.
     */
    public List<Channel> myChannels;
    public List<Channel> popularChannels;

    /**
     * Weak references mean get() returns null once the listener is collected; onBindViewHolder
     * then passes null to the row, which removes its click handling.
     */
    public WeakReference<View.OnClickListener> clickListener;
    public WeakReference<View.OnLongClickListener> longClickListener;

    public ChannelListAdapter(View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener) {
        myChannels = new ArrayList();
        popularChannels = new ArrayList();

        clickListener = new WeakReference<>(onClickListener);
        longClickListener = new WeakReference<>(onLongClickListener);
    }

    @Override
    public SectionedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SectionedViewHolder viewHolder;
        // The header view type gets the header layout; every other type gets a channel row.
        if (viewType == VIEW_TYPE_HEADER) {
            View sectionHeaderView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.header, parent, false);

            viewHolder = new HeaderViewHolder(sectionHeaderView);
        } else {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel,
                    parent, false);

            // Rows built here are never in search mode, so bind shows the speaker, connecting and
            // speaker-image indicators.
            viewHolder = new ChannelViewHolder(item, false);
        }

        return viewHolder;
    }

    /**
     * Footers are left unbound.
     */
    @Override
    public void onBindFooterViewHolder(SectionedViewHolder holder, int section) {
    }

    @Override
    public void onBindHeaderViewHolder(SectionedViewHolder holder, int section, boolean expanded) {
        // Any holder other than a HeaderViewHolder leaves header null, and then no text is set.
        HeaderViewHolder header = holder instanceof HeaderViewHolder ? (HeaderViewHolder) holder : null;
        // Same section rule as in onBindViewHolder and getItemCount: section 0 is "my channels" only
        // while that list is non-empty.
        if (section == 0 && hasMyChannels()) {
            if (header != null) {
                header.bindHeaderText(holder.itemView.getResources().getString(R.string.my_channels));
            }
        } else {
            if (header != null) {
                header.bindHeaderText(holder.itemView.getResources().getString(R.string.popular_channels));
            }
        }
    }

    @Override
    public void onBindViewHolder(SectionedViewHolder holder, int section, int row, int absolutePosition) {
        // Header holders can also reach this method; they are skipped here.
        ChannelViewHolder channelHolder = holder instanceof ChannelViewHolder ? (ChannelViewHolder) holder : null;
        if (channelHolder == null) {
            return;
        }

        Channel channel;
        // Example: myChannels empty and popular holding five channels gives one section, and
        // section 0, row 4 reads popularChannels.get(4). With both lists non-empty, section 1
        // falls to the else branch and reads the popular list.
        if (section == 0 && hasMyChannels()) {
            channel = myChannels.get(row);
        } else {
            channel = popularChannels.get(row);
        }

        channelHolder.bind(channel, clickListener.get(), longClickListener.get());
    }

    @Override
    public int getItemCount(int section) {
        List<Channel> channelToUse;

        if (section == 0 && hasMyChannels()) {
            channelToUse = myChannels;
        } else {
            channelToUse = popularChannels;
        }
        return channelToUse.size();
    }

    public final void setMyChannels(List<Channel> list) {
        myChannels = list;
    }

    public final void setPopularChannels(List<Channel> list) {
        popularChannels = list;
    }

    @Override
    public final int getSectionCount() {
        // Yields 0, 1 or 2; with both lists empty there are no sections and so no headers.
        int infoItem = 0;
        if (hasMyChannels()) {
            infoItem++;
        }
        if (hasPopularChannels()) {
            infoItem++;
        }
        return infoItem;
    }

    public final boolean hasMyChannels() {
        return !myChannels.isEmpty();
    }

    public final boolean hasPopularChannels() {
        return !popularChannels.isEmpty();
    }

    public static final class Companion {

        private Companion() {
        }
    }
}
