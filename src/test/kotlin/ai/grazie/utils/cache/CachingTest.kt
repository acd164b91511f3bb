/*
 * Checks the suspendable cache: getOrPut loads a key at most once, writes beyond maxSize evict the
 * oldest write, and entries older than the expiration interval are gone.
 */
package ai.grazie.utils.cache

import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class CachingTest {
    @Test
    fun `getOrPut loads once, the oldest write is dropped past the size, and old entries expire`() = runBlocking {
        val cache = Caching.suspendable<String, List<Int>>(maxSize = 2)
        var loads = 0
        assertEquals(listOf(1), cache.getOrPut("a") { loads++; listOf(1) })
        // The key is already cached, so the second loader never runs.
        assertEquals(listOf(1), cache.getOrPut("a") { loads++; listOf(2) })
        assertEquals(1, loads)
        cache.put("b", listOf(2))
        cache.put("a", listOf(3)) // a re-put moves "a" behind "b"
        // A third key exceeds maxSize 2 and evicts "b", now the oldest write after "a" was put
        // again.
        cache.put("c", listOf(4))
        assertNull(cache.get("b"))
        assertEquals(listOf(3), cache.get("a"))

        val expiring = Caching.suspendable<String, String>(10, expirationInterval = 50)
        expiring.put("old", "x")
        // A 150 ms pause outlasts the interval of 50, so "old" has expired by the time it is read.
        delay(150)
        expiring.put("new", "y")
        assertNull(expiring.get("old"))
        assertEquals("y", expiring.get("new"))
    }
}
