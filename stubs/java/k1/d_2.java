// Stand-in for a sectioned RecyclerView adapter library that can't be had here: each section is a
// header (view type -2) followed by its rows; positions are mapped to sections and handed to the
// subclass's create and bind methods.
package k1;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class d_2<VH extends e_2> extends RecyclerView.Adapter<VH> {

    /** Creates the holder for a view type. */
    public abstract VH q(ViewGroup parent, int viewType);

    /** Binds a section footer; this stand-in shows no footers. */
    public abstract void K(VH holder, int section);

    /** Binds a section header. */
    public abstract void L(VH holder, int section, boolean expanded);

    /** Binds a row by its section, its position in the section and its adapter position. */
    public abstract void N(VH holder, int section, int relativePosition, int absolutePosition);

    /** Number of sections. */
    public abstract int c();

    /** Number of rows in a section. */
    public abstract int d(int section);

    @Override
    public int getItemCount() {
        int count = 0;
        for (int section = 0; section < c(); section++) {
            count += 1 + d(section);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return sectionAndRow(position)[1] < 0 ? -2 : 0;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return q(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        int[] sectionAndRow = sectionAndRow(position);
        if (sectionAndRow[1] < 0) {
            L(holder, sectionAndRow[0], true);
        } else {
            N(holder, sectionAndRow[0], sectionAndRow[1], position);
        }
    }

    /**
     * Returns the section of an adapter position and the row in it; row -1 is the section's header.
     */
    public final int[] sectionAndRow(int position) {
        int start = 0;
        for (int section = 0; section < c(); section++) {
            int rows = d(section);
            if (position <= start + rows) {
                return new int[] {section, position - start - 1};
            }
            start += 1 + rows;
        }
        throw new IndexOutOfBoundsException("No item at position " + position);
    }
}
