/*
 * Suspends a coroutine on a Guava ListenableFuture; Runnable::run makes the listener resume the
 * coroutine on the thread that completes the future, or at once if it is already done.
 */
package com.norbero.videshorts.extension

import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.ExecutionException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/** Suspends until this future completes. Cancelling the coroutine does not cancel the future. */
suspend fun <V> ListenableFuture<V>.awaitKeep(): V = suspendCancellableCoroutine { cont ->
    addListener({
        // After cancellation the result is dropped and the future keeps running.
        if (!cont.isActive) return@addListener
        try {
            cont.resume(get())
        } catch (e: ExecutionException) {
            // Unwraps the failure so callers catch the original exception rather than
            // ExecutionException.
            cont.resumeWithException(e.cause ?: e)
        } catch (e: Throwable) {
            cont.resumeWithException(e)
        }
    }, Runnable::run)
}
