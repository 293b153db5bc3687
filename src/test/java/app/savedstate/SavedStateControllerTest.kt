package app.savedstate

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.findViewTreeSavedStateRegistryOwner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SavedStateControllerTest {

    private class Owner : SavedStateOwner {
        val registry = LifecycleRegistry(this)
        val controller = SavedStateController.create(this)
        override fun getLifecycle(): Lifecycle = registry
        override val savedStateRegistry: SavedStateRegistry get() = controller.savedStateRegistry
    }

    @Test
    fun stateSavedByOneOwnerIsRestoredInTheNext() {
        val first = Owner()
        first.controller.performAttach()
        first.controller.performRestore(null)
        first.savedStateRegistry.registerSavedStateProvider("k") { Bundle().apply { putString("v", "1") } }
        val saved = Bundle()
        first.controller.performSave(saved)
        val next = Owner()
        next.controller.performRestore(saved)
        next.registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        assertEquals("1", next.savedStateRegistry.consumeRestoredStateForKey("k")!!.getString("v"))
        try { next.controller.performAttach(); fail() } catch (e: IllegalStateException) { }
        val started = Owner()
        started.controller.performAttach()
        started.registry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        try { started.controller.performRestore(null); fail() } catch (e: IllegalStateException) { }
    }

    @Test
    fun viewSetStoresAndClearsTheOwner() {
        val view = View(RuntimeEnvironment.getApplication())
        val owner = Owner()
        view.set(owner)
        assertSame(owner, view.findViewTreeSavedStateRegistryOwner())
        view.set(null)
        assertNull(view.findViewTreeSavedStateRegistryOwner())
    }
}
