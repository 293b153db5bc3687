/*
 * Starts a coroutine through its context's dispatcher in cancellable mode by resuming it with
 * Unit. Both entry points catch anything thrown while creating, intercepting or dispatching. They
 * hand it to dispatcherFailure, which fails the given continuation and then rethrows, so the
 * caller still sees the error.
 */
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted

import kotlinx.coroutines.internal.resumeCancellableWith

// Hands the failure to the continuation, then rethrows it to the caller.
private fun Continuation<*>.dispatcherFailure(exception: Throwable) {
    resumeWith(Result.failure(exception))
    throw exception
}

fun <R, T> (suspend R.() -> T).startCoroutineCancellable(
    receiver: R, completion: Continuation<T>, onCancellation: ((cause: Throwable) -> Unit)? = null
) {
    try {
        // onCancellation is passed to resumeCancellableWith as is.
        createCoroutineUnintercepted(receiver, completion).intercepted().resumeCancellableWith(Result.success(Unit), onCancellation)
    } catch (e: Throwable) {
        completion.dispatcherFailure(e)
    }
}

/**
 * Resumes an already created continuation, but any failure goes to exceptionContinuation instead
 * of to this one.
 */
fun Continuation<Unit>.startCoroutineCancellable(exceptionContinuation: Continuation<*>) {
    try {
        this.intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        exceptionContinuation.dispatcherFailure(e)
    }
}
