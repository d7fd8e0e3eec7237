/*
 * Feeds a flat RecyclerView of channel search results, building each row as a search-mode
 * ChannelViewHolder from the channel layout and binding it with a weakly held click listener and
 * no long-click listener.
 */
package app.channels.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.draritra.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.channels.Channel;

public final class SearchResultAdapter extends RecyclerView.Adapter<ChannelViewHolder> {

    /**
     * setResults replaces this reference with the caller's list and does not notify the
     * RecyclerView itself.
     */
    public List<Channel> results = new ArrayList();

    public WeakReference<View.OnClickListener> clickListener;

    public SearchResultAdapter(View.OnClickListener onClickListener) {
        this.clickListener = new WeakReference<>(onClickListener);
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel, parent,
                false);
        return new ChannelViewHolder(item, true);
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder holder, int position) {
        // If the weak listener has been collected, get() yields null and the row ends up with no
        // click handling.
        holder.bind(results.get(position), clickListener.get(), null);
    }

    public final void setResults(List<Channel> list) {
        results = list;
    }
}
