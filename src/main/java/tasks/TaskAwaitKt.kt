/*
 * Suspends a coroutine until a Play Services Task finishes, returning its result or rethrowing its
 * failure. An already completed task is answered at once; otherwise a completion listener, run
 * inline on whichever thread completes the task, resumes the coroutine.
 */
package tasks

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Awaits on the result of the task without blocking a thread.
 */
suspend fun <T> Task<T>.await(): T {
    // Fast path
    if (isComplete) {
        val e = exception
        return when {
            // The exception is checked before isCanceled, so a failed task always rethrows its own
            // exception.
            e != null -> throw e
            isCanceled -> throw CancellationException("Task $this was cancelled normally.")
            else -> result
        }
    }
    return suspendCancellableCoroutine { cont ->
        addOnCompleteListener(DirectExecutor, object : OnCompleteListener<T> {
            override fun onComplete(task: Task<T>) {
                val e = task.exception
                when {
                    e == null -> {
                        if (task.isCanceled) {
                            // A cancelled task cancels the coroutine, so the awaiting caller
                            // receives a CancellationException rather than a result.
                            cont.cancel()
                        } else {
                            cont.resume(task.result)
                        }
                    }
                    else ->
                        cont.resumeWithException(e)
                }
            }
        })
    }
}
