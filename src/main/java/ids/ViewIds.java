/*
 * Copies view ids from the app's R.id into one class of named int fields.
 */
package ids;

import com.draritra.R;

/**
 * View ids that the screens look up.
 */
public final class ViewIds {
    /**
     * Each field holds the R.id value of the same name, so passing either one to findViewById
     * finds the same view.
     */
    public static final int toolbar = R.id.toolbar;
    public static final int recyclerView = R.id.recyclerView;
    public static final int pullToRefresh = R.id.pullToRefresh;
    public static final int errorButton = R.id.errorButton;
    public static final int loadingSpinner = R.id.loadingSpinner;
    public static final int searchLayout = R.id.searchLayout;
    public static final int searchTextView = R.id.searchTextView;
    public static final int searchDisclaimerTextView = R.id.searchDisclaimerTextView;
    public static final int loadingLayout = R.id.loadingLayout;
    public static final int resultsLayout = R.id.resultsLayout;
    public static final int emptyResultsTextView = R.id.emptyResultsTextView;
}
