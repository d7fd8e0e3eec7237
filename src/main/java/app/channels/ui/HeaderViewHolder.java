/*
 * Holds a section header row and sets its title text, looking up the header TextView again on
 * every bind.
 */
package app.channels.ui;

import android.view.View;
import android.widget.TextView;

import com.afollestad.sectionedrecyclerview.SectionedViewHolder;
import com.draritra.R;

public final class HeaderViewHolder extends SectionedViewHolder {

    public HeaderViewHolder(View view) {
        super(view);
    }

    public final void bindHeaderText(String str) {
        ((TextView) itemView.findViewById(R.id.headerText)).setText(str);
    }
}
