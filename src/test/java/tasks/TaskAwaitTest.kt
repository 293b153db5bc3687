/*
 * Tests await() on Play services tasks, and the listeners and continuations of the app's own Task.
 * Each Play task is settled with a result, an exception or a token cancel, and is awaited both
 * before and after it settles. Three app tasks are settled in the three possible ways, and the
 * test checks the order of the listener calls and the outcome of each continuation.
 */
package tasks

import app.tasks.impl.Task
import app.tasks.impl.TaskCompletionSource
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.TaskCompletionSource as PlayTaskCompletionSource
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import kotlinx.coroutines.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

// Robolectric: kotlinx's stack-trace recovery loads android.os.Build, which outside the sandbox
// fails and breaks the Robolectric tests run after it.
@RunWith(RobolectricTestRunner::class)
class TaskAwaitTest {

    /**
     * UNDISPATCHED runs the async body at once, up to its first suspension, so the first await
     * starts while the task is still pending. complete then settles the task, and the second await
     * in the list sees a task that has already finished.
     */
    private fun awaited(complete: (PlayTaskCompletionSource<String>, CancellationTokenSource) -> Unit) = runBlocking {
        val cancellation = CancellationTokenSource()
        val source = PlayTaskCompletionSource<String>(cancellation.token)
        val waiting = async(start = CoroutineStart.UNDISPATCHED) { runCatching { source.task.await() } }
        complete(source, cancellation)
        ShadowLooper.idleMainLooper() // the token's cancel reaches the task through the main thread
        // Each outcome becomes its value on success or its exception class on failure, so the two
        // awaits compare as plain list entries.
        listOf(waiting.await(), runCatching { source.task.await() }).map { it.exceptionOrNull()?.javaClass ?: it.getOrNull() }
    }

    @Test // awaited while pending, then once completed
    fun resultFailureAndCancellationReachTheAwaitingCoroutine() {
        assertEquals(listOf("done", "done"), awaited { source, _ -> source.setResult("done") })
        assertEquals(List(2) { IllegalStateException::class.java }, awaited { source, _ -> source.setException(IllegalStateException()) })
        assertEquals(List(2) { CancellationException::class.java }, awaited { _, cancellation -> cancellation.cancel() })
    }

    /**
     * Canceled is checked before exception, and result is read only when neither applies.
     */
    private fun Task<*>.outcome() = if (isCanceled) "canceled" else exception?.let { "failure ${it.message}" } ?: "success $result"

    @Test
    fun listenersAndContinuationsFollowTheOutcome() {
        // Runs each callback on the calling thread, so seen fills in call order and the assertions
        // can follow the set calls directly.
        val direct = Executor { it.run() }
        val seen = mutableListOf<String>()
        fun watch(task: Task<Int>) = task.addOnSuccessListener(direct) { seen += "success $it" }
            .addOnFailureListener(direct) { seen += "failure ${it.message}" }
            .addOnCanceledListener(direct) { seen += "canceled" }
            .addOnCompleteListener(direct) { seen += "complete" }
        fun <T> taskOf(value: T?) = TaskCompletionSource<T>().apply { if (value == null) setCanceled() else setResult(value) }.task
        val sources = List(3) { TaskCompletionSource<Int>() }
        val plus = sources.map { s -> s.task.continueWith(direct) { it.result + 1 } }
        val chained = sources.map { s -> s.task.continueWithTask(direct) { taskOf("n" + it.result) } }
        sources.forEach { watch(it.task) }
        sources[0].setResult(1)
        sources[1].setException(IllegalStateException("bad"))
        sources[2].setCanceled()
        // This is registered after sources[0] has succeeded. The expected list ends with its
        // success and complete entries, so a listener added late fires straight away.
        watch(sources[0].task)
        assertEquals(listOf("success 1", "complete", "failure bad", "complete", "canceled", "complete",
            "success 1", "complete"), seen)
        assertEquals(listOf("success 2", "failure bad", "canceled"), plus.map { it.outcome() })
        assertEquals(listOf("success n1", "failure bad"), chained.take(2).map { it.outcome() })
        // A continuation that returns null instead of a task is expected to fail the resulting
        // task with exactly this message.
        assertEquals("failure Continuation returned null", sources[0].task.continueWithTask<String>(direct) { null }.outcome())
        assertEquals("canceled", sources[0].task.continueWithTask(direct) { taskOf<String>(null) }.outcome())
    }
}
