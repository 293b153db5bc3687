@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package app.savedstate

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.savedstate.Recreator
import androidx.savedstate.SavedStateRegistry

/**
 * A controller for managing the [SavedStateRegistry] of an instance implementing
 * [SavedStateOwner].
 *
 * Use [create] to instantiate a new [SavedStateController]. Once instantiated, you should
 * call [performAttach] to connect the owner to the `SavedStateController` and then
 * [performRestore] to restore state saved in the attached registry.
 */
public class SavedStateController private constructor(
    private val owner: SavedStateOwner
) {
    /**
     * Returns the [SavedStateRegistry] owned by this object.
     */
    public val savedStateRegistry: SavedStateRegistry = SavedStateRegistry()
    private var restored: Boolean = false

    /**
     * Lifecycle-aware method to restore the state of the [SavedStateRegistry]
     * owned by this object.
     *
     * Calls [performAttach] first if it has not been called yet. This method must be
     * called before the [SavedStateOwner] is in the started state.
     *
     * @param savedState The state previously saved by [performSave], or null.
     */
    public fun performRestore(savedState: Bundle?) {
        // performAttach sets this flag, so an attach done earlier is not repeated; a repeat would
        // add a second Recreator observer.
        if (!restored) {
            performAttach()
        }
        val lifecycle = owner.getLifecycle()
        // Any state below STARTED passes, including CREATED and DESTROYED, so restore may still
        // follow an earlier attach.
        check(!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            "performRestore cannot be called when owner is ${lifecycle.currentState}"
        }
        savedStateRegistry.performRestore(savedState)
    }

    /**
     * Lifecycle-aware method to save the state of the [SavedStateRegistry]
     * owned by this object.
     *
     * @param outBundle The [Bundle] to save the state into.
     */
    public fun performSave(outBundle: Bundle) {
        savedStateRegistry.performSave(outBundle)
    }

    /**
     * Connects the owner's lifecycle to the registry. Must be called while the
     * owner is still in the initialized state.
     */
    public fun performAttach() {
        val lifecycle = owner.getLifecycle()
        // Only INITIALIZED passes, so attaching after the owner reaches CREATED throws
        // IllegalStateException.
        check(lifecycle.currentState == Lifecycle.State.INITIALIZED) {
            "Restarter must be created only during owner's initialization stage"
        }
        lifecycle.addObserver(Recreator(owner))
        savedStateRegistry.performAttach(lifecycle)
        // Records that attachment happened, so a later performRestore skips calling performAttach.
        restored = true
    }

    public companion object Companion {
        /**
         * Instantiate a new [SavedStateController] associated with the
         * passed [SavedStateOwner].
         */
        @JvmStatic
        public fun create(owner: SavedStateOwner): SavedStateController {
            // The constructor is private, so this is the only way in, and each call builds a fresh
            // registry.
            return SavedStateController(owner)
        }
    }
}
