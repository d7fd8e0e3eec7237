package app.channels.ui;

import android.view.View;
import android.widget.TextView;

import com.draritra.R;

public final class HeaderViewHolder extends k1.e_2 {

    public HeaderViewHolder(View view) {
        super(view);
    }

    /**
     * The header layout must contain headerText, or this throws.
     */
    public final void bindHeaderText(String str) {
        ((TextView) a.findViewById(R.id.headerText)).setText(str);
    }
}
