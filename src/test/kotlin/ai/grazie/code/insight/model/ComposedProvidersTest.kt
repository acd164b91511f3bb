/*
 * Checks how ComposedReferenceProvider and ComposedReferenceByRequestProvider merge a list of
 * providers. References are concatenated from the providers that apply to the path, in list order.
 * Text comes from the first applicable provider that has text for the reference.
 */
package ai.grazie.code.insight.model

import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse

class ComposedProvidersTest {
    /**
     * A provider applies when the path ends with suffix, so the empty suffix applies to every
     * path. Collecting by request keeps only references greater than the request, and text is null
     * for a reference missing from texts.
     */
    private class Fake(val suffix: String, val refs: List<Int>, val texts: Map<Int, String>) :
        ReferenceProvider<String, Int>, ReferenceByRequestProvider<String, Int, Int> {
        override suspend fun isApplicable(path: String) = path.endsWith(suffix)
        override suspend fun collectReferences(path: String) = refs.asFlow()
        override suspend fun collectReferences(path: String, request: Int) = refs.filter { it > request }.asFlow()
        override suspend fun text(path: String, reference: Int) = texts[reference]
    }

    private val kotlinOnly = Fake(".kt", listOf(1, 2), mapOf(1 to "one"))
    private val any = Fake("", listOf(3), mapOf(1 to "uno", 2 to "two"))

    @Test
    fun `references come from applicable providers in list order, text from the first that has one`() = runBlocking {
        val composed = ComposedReferenceProvider(listOf(kotlinOnly, any))
        assertEquals(listOf(1, 2, 3), composed.collectReferences("a.kt").toList())
        assertEquals(listOf(3), composed.collectReferences("a.py").toList())
        // For "a.kt" kotlinOnly answers first with "one"; for "a.py" kotlinOnly does not apply, so
        // any answers with "uno".
        assertEquals("one", composed.text("a.kt", 1))
        assertEquals("uno", composed.text("a.py", 1))
        // kotlinOnly applies but has no text for 2, so the lookup falls through to any.
        assertEquals("two", composed.text("a.kt", 2))

        val byRequest = ComposedReferenceByRequestProvider(listOf(kotlinOnly, any))
        // Request 1 keeps references above 1: 2 from kotlinOnly, then 3 from any.
        assertEquals(listOf(2, 3), byRequest.collectReferences("a.kt", 1).toList())
        assertEquals(listOf(3), byRequest.collectReferences("a.py", 1).toList())
        // A composition is applicable only if some member is; kotlinOnly alone rejects a ".py"
        // path.
        assertFalse(ComposedReferenceProvider(listOf(kotlinOnly)).isApplicable("a.py"))
    }
}
