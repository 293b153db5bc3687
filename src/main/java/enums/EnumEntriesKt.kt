/*
 * Wraps an enum's values array in an EnumEntries list backed by EnumEntriesList.
 */
package enums

import kotlin.enums.EnumEntries

internal fun <T : Enum<T>> enumEntries(entries: Array<T>): EnumEntries<T> = EnumEntriesList(entries)
