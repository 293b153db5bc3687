/*
 * Gives implementers an addItem method over the mutable list their items() returns.
 */
package app.support

import java.util.ArrayList

interface ItemCollector<T> {
    fun items(): ArrayList<T>
    fun addItem(item: T) {
        items().add(item)
    }
}
