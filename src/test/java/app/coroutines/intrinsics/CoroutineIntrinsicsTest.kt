/*
 * Checks that a coroutine built from a two-argument block runs the block with its receiver and
 * hands the result to the completion. With no interceptor in the context, interception returns the
 * same object. With Dispatchers.Unconfined in the context, interception gives a distinct
 * continuation that still delivers the result.
 */
package app.coroutines.intrinsics

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test

class CoroutineIntrinsicsTest {
    private var result: Result<String>? = null
    private fun completion(context: CoroutineContext = EmptyCoroutineContext) = Continuation<String>(context) { result = it }
    /**
     * Ignores its continuation and returns at once, so the completion receives "v" followed by the
     * receiver.
     */
    private val block: (Int, Continuation<String>) -> Any? = { r, _ -> "v$r" }

    @Test
    fun plainCoroutineRunsTheBlockAndIsItsOwnInterception() {
        val coroutine = createCoroutine(block, 7, completion())
        // EmptyCoroutineContext holds no ContinuationInterceptor, so interception has nothing to
        // wrap with.
        assertSame(coroutine, coroutine.intercepted())
        coroutine.resumeWith(Result.success(Unit))
        assertEquals("v7", result!!.getOrThrow())
    }

    @Test
    fun interceptedCoroutineRunsThroughTheInterceptor() {
        // Dispatchers.Unconfined is a ContinuationInterceptor and resumes in the calling thread,
        // so the result is already set when the assertion below runs.
        val coroutine = createCoroutine(block, 8, completion(Dispatchers.Unconfined))
        val intercepted = coroutine.intercepted()
        assertNotSame(coroutine, intercepted)
        intercepted.resumeWith(Result.success(Unit))
        assertEquals("v8", result!!.getOrThrow())
    }
}
