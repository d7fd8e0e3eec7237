package diagnostics

import timber.log.Timber

/**
 * The tree planted in debuggable builds: every log goes to logcat.
 */
class DebugTree : Timber.DebugTree()
