package logging;

import timber.log.Timber;

/**
 * App logging over Timber; nothing is logged until a tree is planted.
 */
public final class Logger {
    public static void plant(Timber.Tree tree) {
        Timber.plant(tree);
    }

    /**
     * The message is formatted with args only when args are given.
     */
    public static void debug(String format, Object... args) {
        Timber.d(format, args);
    }

    public static void error(String message) {
        Timber.e(message);
    }
}
