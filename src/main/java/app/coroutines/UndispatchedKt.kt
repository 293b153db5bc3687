package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

import m9.x1_2
import m9.z_2
import r9.c0_2
import r9.k0_2

// Runs the block in the current thread with the thread context of the completion applied.
@Suppress("UNCHECKED_CAST", "INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
fun <R, T> (suspend R.() -> T).startCoroutine(receiver: R, completion: Continuation<T>) {
    val safe = probeCoroutineCreated(completion)
    val result = try {
        val context = completion.context
        val oldValue = k0_2.c(context, null)
        try {
            startCoroutineUninterceptedOrReturn(receiver, safe)
        } finally {
            // The value saved from k0_2.c is restored in finally, even when the block throws.
            k0_2.a(context, oldValue)
        }
    } catch (e: Throwable) {
        safe.resumeWith(Result.failure(e))
        return
    }
    // A suspended block resumes completion itself later; only an immediate result is delivered
    // here.
    if (result !== COROUTINE_SUSPENDED)
        safe.resumeWith(Result.success(result as T))
}

// Runs the block in place and completes this coroutine with its result unless it suspended.
fun <T, R> c0_2<in T>.invokeWithContinuation(receiver: R, block: suspend R.() -> T): Any? {
    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        // A throw is wrapped as z_2 so it follows the same path as a returned result.
        z_2(e)
    }
    if (result === COROUTINE_SUSPENDED) {
        return COROUTINE_SUSPENDED
    }
    val state = o0(result)
    if (state === x1_2.b) {
        return COROUTINE_SUSPENDED
    }
    if (state is z_2) {
        throw state.a
    }
    return x1_2.h(state)
}
