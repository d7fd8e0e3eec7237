package seldezo.api;

import java.util.Map;

public interface ApiCallback {
    /**
     * In SeldezoApiClient's calls, exactly one of result and exception is non-null.
     */
    void onResult(Map<String, ? extends Object> result, Exception exception);
}
