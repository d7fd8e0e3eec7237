// Stand-in for a sectioned RecyclerView adapter library that can't be had here: each section is a
// header (view type -2) followed by its rows; positions are mapped to sections and handed to the
// subclass's bind methods.
package com.afollestad.sectionedrecyclerview;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SectionedRecyclerViewAdapter<VH extends SectionedViewHolder> extends RecyclerView.Adapter<VH> {

    protected static final int VIEW_TYPE_HEADER = -2;

    /** Binds a section footer; this stand-in shows no footers. */
    public abstract void onBindFooterViewHolder(VH holder, int section);

    /** Binds a section header. */
    public abstract void onBindHeaderViewHolder(VH holder, int section, boolean expanded);

    /** Binds a row by its section, its position in the section and its adapter position. */
    public abstract void onBindViewHolder(VH holder, int section, int relativePosition, int absolutePosition);

    /** Number of sections. */
    public abstract int getSectionCount();

    /** Number of rows in a section. */
    public abstract int getItemCount(int section);

    @Override
    public int getItemCount() {
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            count += 1 + getItemCount(section);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return sectionAndRow(position)[1] < 0 ? VIEW_TYPE_HEADER : 0;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        int[] sectionAndRow = sectionAndRow(position);
        if (sectionAndRow[1] < 0) {
            onBindHeaderViewHolder(holder, sectionAndRow[0], true);
        } else {
            onBindViewHolder(holder, sectionAndRow[0], sectionAndRow[1], position);
        }
    }

    /**
     * Returns the section of an adapter position and the row in it; row -1 is the section's header.
     */
    public final int[] sectionAndRow(int position) {
        int start = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            int rows = getItemCount(section);
            if (position <= start + rows) {
                return new int[] {section, position - start - 1};
            }
            start += 1 + rows;
        }
        throw new IndexOutOfBoundsException("No item at position " + position);
    }
}
