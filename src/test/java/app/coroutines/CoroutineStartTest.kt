@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package app.coroutines

import app.coroutines.startCoroutine
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.createCoroutine
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asContextElement
import kotlinx.coroutines.delay
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

class CoroutineStartTest {

    private class Completion<T>(override val context: CoroutineContext = EmptyCoroutineContext) : Continuation<T> {
        var result: Result<T>? = null
        override fun resumeWith(result: Result<T>) { this.result = result }
    }

    private val bad = IllegalStateException("bad")

    @Test
    fun startCancellableAndStartUndispatchedCompleteOrPassFailuresOn() {
        val done = Completion<String>()
        val block: suspend String.() -> String = { "got $this" }
        block.startCancellable("x", done)
        assertEquals("got x", done.result!!.getOrThrow())
        val thrown: suspend String.() -> String = { throw bad }
        thrown.startCancellable("x", done)
        assertSame(bad, done.result!!.exceptionOrNull())
        val refusing = Completion<String>(object : CoroutineDispatcher() {
            override fun dispatch(context: CoroutineContext, block: Runnable) = throw bad
        })
        try { block.startCancellable("x", refusing); fail() } catch (e: IllegalStateException) { assertSame(bad, e) }
        assertSame(bad, refusing.result!!.exceptionOrNull())
        val unit = Completion<Unit>()
        var ran = false
        suspend { ran = true }.createCoroutine(unit).startUndispatched(unit)
        assertTrue(ran)
        assertTrue(unit.result!!.isSuccess)
    }

    @Test
    fun startCoroutineRunsInPlaceWithTheCompletionsThreadContext() {
        val local = ThreadLocal<String>()
        val done = Completion<String>(local.asContextElement("inside"))
        val block: suspend Int.() -> String = { "$this " + local.get() }
        block.startCoroutine(1, done)
        assertEquals("1 inside", done.result!!.getOrThrow())
        assertNull(local.get())
        val thrown: suspend Int.() -> String = { throw bad }
        thrown.startCoroutine(1, done)
        assertSame(bad, done.result!!.exceptionOrNull())
        var resume: Continuation<String>? = null
        val suspending: suspend Int.() -> String = { suspendCoroutineUninterceptedOrReturn { resume = it; kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED } }
        val later = Completion<String>()
        suspending.startCoroutine(1, later)
        assertNull(later.result)
        resume!!.resumeWith(Result.success("later"))
        assertEquals("later", later.result!!.getOrThrow())
    }

    private suspend fun <T> scope(block: suspend CoroutineScope.() -> T): T = suspendCoroutineUninterceptedOrReturn { uCont ->
        val coroutine = ScopeCoroutine(uCont.context, uCont)
        coroutine.invokeWithContinuation(coroutine, block)
    }

    @Test
    fun invokeWithContinuationReturnsThrowsOrWaitsForChildren() = runBlocking {
        assertEquals(5, scope { 5 })
        assertEquals(7, scope { yield(); 7 })
        try { scope { throw bad }; fail() } catch (e: IllegalStateException) { assertEquals("bad", e.message) }
        var childDone = false
        assertEquals(1, scope { launch { delay(20); childDone = true }; 1 })
        assertTrue(childDone)
    }
}
