/*
 * Extends SavedStateRegistryOwner as the owner type that SavedStateController accepts.
 */
package app.savedstate

import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.SavedStateRegistry

public interface SavedStateOwner : SavedStateRegistryOwner {
    public override val savedStateRegistry: SavedStateRegistry
}
