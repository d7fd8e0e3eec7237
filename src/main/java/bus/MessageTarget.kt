/*
 * Accepts an Android Message to dispatch, or a Runnable to post.
 */
package bus

import android.os.Message

interface MessageTarget {
    fun dispatchMessage(message: Message)

    fun postRunnable(runnable: Runnable)
}
