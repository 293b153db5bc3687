package tasks

import app.tasks.impl.Task
import app.tasks.impl.TaskCompletionSource
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class TaskAwaitTest {

    private fun <T> awaited(source: TaskCompletionSource<T>, complete: () -> Unit): Result<T> = runBlocking {
        val waiting = async(start = CoroutineStart.UNDISPATCHED) { runCatching { source.task.await() } }
        assertFalse(waiting.isCompleted)
        complete()
        waiting.await()
    }

    private fun <T> done(task: Task<T>): Result<T> = runBlocking { runCatching { task.await() } }

    @Test
    fun resultFailureAndCancellationReachTheAwaitingCoroutine() {
        val bad = IllegalStateException("bad")
        val ok = TaskCompletionSource<String>()
        assertEquals("done", awaited(ok) { ok.setResult("done") }.getOrThrow())
        assertEquals("done", done(ok.task).getOrThrow())
        val failed = TaskCompletionSource<String>()
        assertEquals(bad, awaited(failed) { failed.setException(bad) }.exceptionOrNull())
        assertEquals(bad, done(failed.task).exceptionOrNull())
        val canceled = TaskCompletionSource<String>()
        assertTrue(awaited(canceled) { canceled.setCanceled() }.exceptionOrNull() is CancellationException)
        assertTrue(done(canceled.task).exceptionOrNull() is CancellationException)
    }

    @Test
    fun listenersAndContinuationsFollowTheOutcome() {
        val direct = Executor { it.run() }
        val seen = mutableListOf<String>()
        fun watch(task: Task<Int>) = task.addOnSuccessListener(direct) { seen += "success $it" }
            .addOnFailureListener(direct) { seen += "failure ${it.message}" }
            .addOnCanceledListener(direct) { seen += "canceled" }
            .addOnCompleteListener(direct) { seen += "complete" }
        val results = listOf(TaskCompletionSource<Int>(), TaskCompletionSource(), TaskCompletionSource())
        val plus = results.map { s -> s.task.continueWith(direct) { it.result + 1 } }
        val chained = results.map { s -> s.task.continueWithTask(direct) { t ->
            TaskCompletionSource<String>().also { it.setResult("n" + t.result) }.task } }
        results.forEach { watch(it.task) }
        results[0].setResult(1)
        results[1].setException(IllegalStateException("bad"))
        results[2].setCanceled()
        watch(results[0].task)
        assertEquals(listOf("success 1", "complete", "failure bad", "complete", "canceled", "complete",
            "success 1", "complete"), seen)
        assertEquals(2, plus[0].result)
        assertEquals("bad", plus[1].exception!!.message)
        assertTrue(plus[2].isCanceled)
        assertEquals("n1", chained[0].result)
        assertEquals("bad", chained[1].exception!!.message)
        val nothing = results[0].task.continueWithTask<String>(direct) { null }
        assertTrue(nothing.exception is NullPointerException)
        val canceledNext = results[0].task.continueWithTask(direct) {
            TaskCompletionSource<String>().also { it.setCanceled() }.task }
        assertTrue(canceledNext.isCanceled)
    }
}
