/*
 * Checks that enumEntries exposes an enum's values array as a list in array order, where size,
 * indexing, membership and both index searches follow the array. An index past the end must throw,
 * and a value of a different enum type is simply not found.
 */
package enums

import org.junit.Assert.*
import org.junit.Test

class EnumEntriesTest {
    private enum class Color { RED, GREEN, BLUE }
    private enum class Other { FIRST }

    @Test
    fun listFollowsTheArray() {
        val list = enumEntries(Color.values())
        assertEquals(3, list.size)
        assertEquals(listOf(Color.RED, Color.GREEN, Color.BLUE), list.toList())
        assertEquals(Color.GREEN, list[1])
        assertTrue(Color.BLUE in list)
        assertEquals(2, list.indexOf(Color.BLUE))
        assertEquals(2, list.lastIndexOf(Color.BLUE))
        // list[3] must throw IndexOutOfBoundsException; reaching the throw fails the test.
        try { list[3]; throw AssertionError() } catch (e: IndexOutOfBoundsException) { }
        val first = enumEntries(arrayOf(Color.RED))
        assertFalse(Color.GREEN in first)
        assertEquals(-1, first.indexOf(Color.GREEN))
        // Viewed as List<Any>, contains and the index searches accept another enum's value, which
        // the typed list would reject when compiling.
        val any = list as List<Any>
        assertFalse(any.contains(Other.FIRST))
        assertEquals(-1, any.indexOf(Other.FIRST))
        assertEquals(-1, any.lastIndexOf(Other.FIRST))
    }
}
