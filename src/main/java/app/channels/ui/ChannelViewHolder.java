/*
 * Fills one channel row from a Channel: it stores the channel, sets the click listeners and view
 * tag, picks the ripple background by mode, sets the name and loads the image. In search mode the
 * speaker name, connecting spinner and speaker image are hidden. Otherwise their visibility comes
 * from ChannelManager's session, listening and connected state for that channel, and the last two
 * results are kept in fields that the getters expose.
 */
package app.channels.ui;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import com.github.ybq.android.spinkit.SpinKitView;
import com.afollestad.sectionedrecyclerview.SectionedViewHolder;
import com.draritra.R;

import app.channels.Channel;
import bus.NotificationChannelHelper;
import channels.ChannelManager;
import logging.Logger;
import util.StringUtils;
import views.ProgressViewHider;
import views.ViewHider;

public final class ChannelViewHolder extends SectionedViewHolder {

    /**
     * Last channel passed to bind; it stays null until the first bind.
     */
    public Channel boundChannel;

    /**
     * Set only by a non-search bind, so in search mode both flags keep their initial false.
     */
    public boolean speakerImageVisible;
    public boolean connectingVisible;

    public final boolean searchMode;

    public ChannelViewHolder(View view, boolean searchMode) {
        super(view);

        this.searchMode = searchMode;
    }

    @SuppressLint("InflateParams")
    public final void bind(Channel channel, View.OnClickListener clickListener,
                           View.OnLongClickListener longClickListener) {
        boundChannel = channel;

        itemView.setOnClickListener(clickListener);
        itemView.setOnLongClickListener(longClickListener);
        // Lets a listener shared by every row recover the channel from the clicked view through
        // getTag.
        itemView.setTag(channel);

        ((ConstraintLayout) itemView.findViewById(R.id.parentLayout)).setBackgroundDrawable(
                itemView.getResources().getDrawable(searchMode ? R.drawable.channel_search_ripple
                : R.drawable.channel_ripple));

        TextView tv = itemView.findViewById(R.id.channelName);
        if (tv != null) {
            tv.setText(channel.getName());
        }

        ImageView iv = itemView.findViewById(R.id.channelImage);
        int padding = itemView.getResources().getDimensionPixelSize(R.dimen.channel_small_margin);

        String imageUrl = channel.getImageUrl();
        // Recycled holders still show the previous row's image, so the placeholder and its padding
        // are restored before any load starts.
        iv.setImageDrawable(itemView.getResources().getDrawable(R.drawable.channel_placeholder));
        iv.setPadding(padding, padding, padding, padding);
        // An empty URL skips the request, leaving the padded placeholder in place.
        if (!StringUtils.INSTANCE.isEmpty(imageUrl)) {
            // The error drawable is the same placeholder, so a failed load still shows it and only
            // logs.
            Picasso.get().load(imageUrl).error(R.drawable
                    .channel_placeholder).into(iv, new Callback() {

                @Override
                public void onError(Exception e) {
                    Logger.error("Failed to load channel image " + e);
                }

                @Override
                public void onSuccess() {
                    // On success the progress view is hidden and the padding is removed so the
                    // loaded image fills the view.
                    if (iv != null) {
                        ProgressViewHider.hide(iv);
                    }
                    if (iv != null) {
                        iv.setPadding(0, 0, 0, 0);
                    }
                }
            });
        }

        TextView sn = itemView.findViewById(R.id.speakerName);
        SpinKitView cs = itemView.findViewById(R.id.connectingSpinner);
        ImageView si = itemView.findViewById(R.id.speakerImage);
        // Search results show no live state, so all three indicators are hidden.
        if (searchMode) {
            if (sn != null) {
                ViewHider.hide(sn);
            }
            if (cs != null) {
                ViewHider.hide(cs);
            }
            if (si != null) {
                ViewHider.hide(si);
            }
        } else {
            ChannelManager cm = ChannelManager.Companion.getInstance();
            String session = cm.getSessionIdForChannel(channel);

            if (sn != null) {
                sn.setText(NotificationChannelHelper.INSTANCE.getSpeakerName(channel));
            }
            if (sn != null) {
                // Visibility is changed only when it differs: the speaker name shows while a
                // session id exists for the channel and is gone when the session is empty.
                if (sn.getVisibility() != View.VISIBLE && !StringUtils.INSTANCE.isEmpty(session)) {
                    sn.setVisibility(View.VISIBLE);
                } else if (sn.getVisibility() != View.GONE && StringUtils.INSTANCE.isEmpty
                        (session)) {
                    sn.setVisibility(View.GONE);
                }
            }

            // The spinner follows isListeningTo, and the flag is recorded even when the view is
            // missing from the layout.
            connectingVisible = ChannelManager.Companion.getInstance().isListeningTo(channel);
            if (cs != null) {
                if (cs.getVisibility() != View.VISIBLE && connectingVisible) {
                    cs.setVisibility(View.VISIBLE);
                } else if (cs.getVisibility() != View.GONE && !connectingVisible) {
                    cs.setVisibility(View.GONE);
                }
            }

            // The speaker image follows isConnected, using the same only-if-different update as
            // the other indicators.
            speakerImageVisible = ChannelManager.Companion.getInstance().isConnected(channel);
            if (si != null) {
                if (si.getVisibility() != View.VISIBLE && speakerImageVisible) {
                    si.setVisibility(View.VISIBLE);
                } else if (si.getVisibility() != View.GONE && !speakerImageVisible) {
                    si.setVisibility(View.GONE);
                }
            }
        }
    }

    public final Channel getBoundChannel() {
        return boundChannel;
    }

    public final boolean getSpeakerImageVisible() {
        return speakerImageVisible;
    }

    public final boolean getConnectingVisible() {
        return connectingVisible;
    }
}
