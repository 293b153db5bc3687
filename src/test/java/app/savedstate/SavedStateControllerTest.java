/*
 * Robolectric test of SavedStateController and of the view-tree owner setter. A state provider
 * registered on one owner is written out by performSave and read back by a second owner after
 * performRestore. The controller rejects attach and restore with IllegalStateException when they
 * come too late in the lifecycle.
 */
package app.savedstate;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.savedstate.SavedStateRegistry;
import androidx.savedstate.ViewTreeSavedStateRegistryOwner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SavedStateControllerTest {

    /**
     * A minimal owner whose controller is built in a field initializer, so it exists before any
     * lifecycle event. The registry getter delegates to that controller.
     */
    static class Owner implements SavedStateOwner {
        final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
        final SavedStateController controller = SavedStateController.create(this);
        public Lifecycle getLifecycle() { return lifecycle; }
        public SavedStateRegistry getSavedStateRegistry() { return controller.getSavedStateRegistry(); }
    }

    @Test
    public void stateSavedByOneOwnerIsRestoredInTheNext() {
        Owner first = new Owner();
        // The first owner attaches and then restores with no prior state before its provider is
        // registered.
        first.controller.performAttach();
        first.controller.performRestore(null);
        Bundle state = new Bundle();
        state.putString("v", "1");
        first.getSavedStateRegistry().registerSavedStateProvider("k", () -> state);
        Bundle saved = new Bundle();
        first.controller.performSave(saved);

        Owner next = new Owner();
        // Restore runs before ON_CREATE, and the restored bundle is then read by key.
        next.controller.performRestore(saved);
        next.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        assertEquals("1", next.getSavedStateRegistry().consumeRestoredStateForKey("k").getString("v"));
        // After ON_CREATE, attaching is rejected, so attach has to come before any lifecycle
        // event.
        try { next.controller.performAttach(); fail(); } catch (IllegalStateException e) {
            assertEquals("Restarter must be created only during owner's initialization stage", e.getMessage());
        }
        next.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
        // Once the owner is STARTED, restoring is rejected as well.
        try { next.controller.performRestore(null); fail(); } catch (IllegalStateException e) {
            assertEquals("performRestore cannot be called when owner is STARTED", e.getMessage());
        }
    }

    @Test
    public void viewSetStoresAndClearsTheOwner() {
        View view = new View(RuntimeEnvironment.getApplication());
        Owner owner = new Owner();
        ViewTreeSavedStateOwnerKt.setViewTreeSavedStateOwner(view, owner);
        assertSame(owner, ViewTreeSavedStateRegistryOwner.get(view));
        // Setting null removes the owner, so the lookup returns null rather than the earlier
        // owner.
        ViewTreeSavedStateOwnerKt.setViewTreeSavedStateOwner(view, null);
        assertNull(ViewTreeSavedStateRegistryOwner.get(view));
    }
}
