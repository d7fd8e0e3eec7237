// Stand-in for the view holder of a sectioned RecyclerView adapter library that can't be had here:
// a plain ViewHolder whose item view its subclasses reach as `a`.
package k1;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class e_2 extends RecyclerView.ViewHolder {
    public final View a;

    public e_2(View itemView) {
        super(itemView);
        a = itemView;
    }
}
