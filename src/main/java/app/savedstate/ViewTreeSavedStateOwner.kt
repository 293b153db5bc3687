package app.savedstate

import android.view.View
import androidx.savedstate.R

/**
 * Sets the [SavedStateOwner] associated with this [View].
 *
 * @param viewTreeOwner The owner to associate with this [View], or null
 */
public fun View.setViewTreeSavedStateOwner(viewTreeOwner: SavedStateOwner?) {
    // Passing null clears the tag, removing any owner from this view.
    setTag(R.id.view_tree_saved_state_registry_owner, viewTreeOwner)
}
