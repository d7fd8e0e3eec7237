/*
 * Provides a Handler that passes its messages to a weakly held MessageTarget, so a queued message
 * does not keep the owner alive. When sanitizeCallbacks is set, a posted runnable is swapped for a
 * WeakRunnable before it is queued. When that wrapper runs, it hands the real runnable to the live
 * owner's postRunnable, or runs it directly if the owner is gone.
 */
package bus

import android.os.Handler
import android.os.Message
import java.lang.ref.WeakReference

class WeakHandler<T : MessageTarget>(owner: T): Handler() {
    val ownerRef = WeakReference(owner)
    var sanitizeCallbacks = false
    // Replaces the message's private callback through reflection and returns the previous one
    fun swapCallback(
        message: Message,
        runnable: Runnable
    ): Runnable? {
        var previous = try {
            var field = Message::class.java.getDeclaredField("callback")
            field.isAccessible = true
            // A missing field, an access failure or a null callback makes this throw, so the catch
            // returns null.
            val callback = field.get(message) as Runnable
            field.set(message, runnable)
            callback
        } catch (e: Throwable) {
            null
        }
        return previous
    }

    override fun handleMessage(message: Message) {
        val obj = ownerRef.get()
        // Once the owner has been collected, the message is dropped without any action.
        obj?.dispatchMessage(message)
    }

    override fun sendMessageAtTime(msg: Message, uptimeMillis: Long): Boolean {
        if (sanitizeCallbacks && msg.callback != null) {
            val wrapper = WeakRunnable(ownerRef)
            val previous = swapCallback(msg, wrapper)
            if (previous != null) {
                wrapper.setDelegate(previous)
            }
            return super.sendMessageAtTime(msg, uptimeMillis)
        }
        return super.sendMessageAtTime(msg, uptimeMillis)
    }

    class WeakRunnable<T : MessageTarget>(var ownerRef: WeakReference<T>): Runnable {
        @JvmField
        var delegate: Runnable? = null
        fun setDelegate(runnable: Runnable) {
            this.delegate = runnable
        }

        override fun run() {
            val obj = ownerRef.get()
            if (obj != null) {
                val delegate = this.delegate
                if (delegate != null) {
                    obj.postRunnable(delegate)
                }
            } else {
                try {
                    delegate?.run()
                } catch (e: Throwable) {
                }
            }
            // Clearing the delegate lets the wrapped runnable be collected and makes a second run
            // do nothing.
            this.delegate = null
        }
    }
}
