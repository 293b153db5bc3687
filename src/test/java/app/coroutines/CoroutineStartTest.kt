/*
 * Tests the coroutine start helpers from kotlinx internals; the file-level suppression is what
 * lets the test reach internal members such as ScopeCoroutine. A small Continuation stores the
 * result it is resumed with, so each test can inspect the outcome right after starting a block.
 * The cases cover immediate completion, failure, a dispatcher that throws, thread-local context,
 * later resumption, and a scope that waits for its children.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package app.coroutines

import kotlin.coroutines.*
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.*
import kotlinx.coroutines.internal.ScopeCoroutine
import org.junit.Assert.*
import org.junit.Test

class CoroutineStartTest {

    /**
     * Only the last result is kept, and tests reuse one instance, so each assertion reads the most
     * recent start. The context parameter lets a test attach a dispatcher or a thread-local
     * element.
     */
    private class Done<T>(override val context: CoroutineContext = EmptyCoroutineContext) : Continuation<T> {
        var result: Result<T>? = null
        override fun resumeWith(result: Result<T>) { this.result = result }
    }

    private val bad = IllegalStateException("bad")
    private val echo: suspend String.() -> String = { "got $this" }
    private val thrown: suspend String.() -> String = { throw bad }

    @Test
    fun startCoroutineCancellableFromABlockAndFromAContinuation() {
        val done = Done<String>()
        // With an empty context there is no dispatcher, so the block runs before the call returns
        // and the result is already set.
        echo.startCoroutineCancellable("x", done)
        assertEquals("got x", done.result!!.getOrThrow())
        thrown.startCoroutineCancellable("x", done)
        assertSame(bad, done.result!!.exceptionOrNull())
        // This dispatcher throws from dispatch. The exception escapes the start call and is also
        // delivered to the completion as a failure.
        val refused = Done<String>(object : CoroutineDispatcher() {
            override fun dispatch(context: CoroutineContext, block: Runnable) = throw bad
        })
        assertSame(bad, runCatching { echo.startCoroutineCancellable("x", refused) }.exceptionOrNull())
        assertSame(bad, refused.result!!.exceptionOrNull())
        val unit = Done<Unit>()
        // A coroutine that was created first and then started through its continuation completes
        // the Unit block successfully.
        suspend { }.createCoroutine(unit).startCoroutineCancellable(unit)
        assertTrue(unit.result!!.isSuccess)
    }

    @Test
    fun startCoroutineUndispatchedRunsInPlaceWithTheCompletionsThreadContext() {
        val local = ThreadLocal<String>()
        // The completion's context carries a thread-local element. Running in place installs the
        // value inside for the block and restores the previous value afterward, which is why the
        // thread-local reads null once the call returns.
        val done = Done<String>(local.asContextElement("inside"))
        val read: suspend String.() -> String = { this + local.get() }
        read.startCoroutineUndispatched("got ", done)
        assertEquals("got inside", done.result!!.getOrThrow())
        assertNull(local.get())
        thrown.startCoroutineUndispatched("x", done)
        assertSame(bad, done.result!!.exceptionOrNull())
        var resume: Continuation<String>? = null
        // The block captures its continuation and reports suspension, so starting it leaves no
        // result yet. Resuming that continuation later completes the completion with the resumed
        // value.
        val suspending: suspend String.() -> String = { suspendCoroutineUninterceptedOrReturn { resume = it; COROUTINE_SUSPENDED } }
        val later = Done<String>()
        suspending.startCoroutineUndispatched("x", later)
        assertNull(later.result)
        resume!!.resume("later")
        assertEquals("later", later.result!!.getOrThrow())
    }

    // as kotlinx's coroutineScope
    private suspend fun <T> scope(block: suspend CoroutineScope.() -> T): T = suspendCoroutineUninterceptedOrReturn { uCont ->
        val coroutine = ScopeCoroutine(uCont.context, uCont)
        // Runs the block in place and returns its value directly when it finishes without
        // suspending. Otherwise it returns COROUTINE_SUSPENDED, and the caller is resumed later.
        coroutine.startUndispatchedOrReturn(coroutine, block)
    }

    @Test
    fun startUndispatchedOrReturnReturnsThrowsOrWaitsForChildren() = runBlocking {
        assertEquals(5, scope { 5 })
        // The yield suspends, so the 7 arrives through the resumed continuation rather than as a
        // direct return.
        assertEquals(7, scope { yield(); 7 })
        assertEquals("bad", runCatching { scope { throw bad } }.exceptionOrNull()!!.message)
        var childDone = false
        // The scope does not finish until the launched child completes, so childDone is already
        // true when the scope returns.
        assertEquals(1, scope { launch { delay(20); childDone = true }; 1 })
        assertTrue(childDone)
    }
}
