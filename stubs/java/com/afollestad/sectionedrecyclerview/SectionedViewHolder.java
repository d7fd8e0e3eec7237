// Stand-in for the view holder of a sectioned RecyclerView adapter library that can't be had here:
// a plain ViewHolder.
package com.afollestad.sectionedrecyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SectionedViewHolder extends RecyclerView.ViewHolder {

    public SectionedViewHolder(View itemView) {
        super(itemView);
    }
}
