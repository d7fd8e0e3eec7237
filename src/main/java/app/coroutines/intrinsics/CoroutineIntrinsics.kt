/*
 * Builds raw continuations that run a suspend block with a receiver, so callers can start or
 * intercept coroutines themselves. createCoroutine hands compiled suspend lambdas to their own
 * create, and wraps any other function in one of two small state-machine classes, picking the
 * restricted one when the context is empty. Resuming the returned continuation once starts the
 * block, whose result then flows back through the same object to the completion. intercepted
 * routes a continuation through its context's interceptor when it has one.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.coroutines.intrinsics

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.intercepted as interceptedByContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

/**
 * probeCoroutineCreated lets debug probes wrap the completion before anything else sees it. The
 * returned continuation does not run until it is resumed with Unit.
 */
fun <R, T> createCoroutine(
    block: (R, Continuation<T>) -> Any?,
    receiver: R,
    completion: Continuation<T>
): Continuation<Unit> {
    val wrapperCompletion = probeCoroutineCreated(completion)
    return if (block is BaseContinuationImpl)
        block.create(receiver, wrapperCompletion)
    else {
        val context = wrapperCompletion.context
        // An empty context has no interceptor, so the restricted variant is enough
        if (context === EmptyCoroutineContext)
            UninterceptedCoroutine(
                wrapperCompletion as Continuation<Any?>,
                block as (Any?, Continuation<Any?>) -> Any?,
                receiver
            )
        else
            InterceptedCoroutine(
                wrapperCompletion as Continuation<Any?>,
                context,
                block as (Any?, Continuation<Any?>) -> Any?,
                receiver
            )
    }
}

/**
 * Only ContinuationImpl carries the interceptor lookup, so any other continuation is returned
 * unchanged.
 */
fun <T> Continuation<T>.intercepted(): Continuation<T> =
    ((this as? ContinuationImpl)?.interceptedByContext() ?: this) as Continuation<T>

private class UninterceptedCoroutine(
    completion: Continuation<Any?>,
    private val block: (Any?, Continuation<Any?>) -> Any?,
    private val receiver: Any?
) : RestrictedContinuationImpl(completion) {
    // 0 means not started, 1 means the block is running and 2 means finished. Each resume advances
    // it once.
    private var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        return when (label) {
            0 -> {
                label = 1
                result.getOrThrow() // Rethrow exceptions that were delivered to the coroutine the first time
                // Passing this as the continuation makes the block's later result come back into
                // invokeSuspend with label 1. If the block returns without suspending, that value
                // completes the coroutine directly.
                block(receiver, this)
            }
            1 -> {
                label = 2
                result.getOrThrow() // This is the result of the first invocation
            }
            else -> error("This coroutine had already completed")
        }
    }
}

/**
 * Follows the same steps as UninterceptedCoroutine, but keeps the full context so a dispatcher can
 * be applied through intercepted.
 */
private class InterceptedCoroutine(
    completion: Continuation<Any?>,
    context: CoroutineContext,
    private val block: (Any?, Continuation<Any?>) -> Any?,
    private val receiver: Any?
) : ContinuationImpl(completion, context) {
    private var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        return when (label) {
            0 -> {
                label = 1
                result.getOrThrow() // Rethrow exceptions that were delivered to the coroutine the first time
                block(receiver, this)
            }
            1 -> {
                label = 2
                result.getOrThrow() // This is the result of the first invocation
            }
            else -> error("This coroutine had already completed")
        }
    }
}
