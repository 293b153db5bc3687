package app.savedstate

import androidx.lifecycle.LifecycleOwner
import androidx.savedstate.SavedStateRegistry

/**
 * The controller reads the lifecycle through getLifecycle() and checks its state before attaching.
 */
public interface SavedStateOwner : LifecycleOwner {
    public val savedStateRegistry: SavedStateRegistry
}
