/*
 * Runs the gateway API clients end to end against a StandInGateway that each test instance starts
 * and that is closed after the test. All clients share one SuspendableHTTPClient and point at
 * gateway.url. The quota, task roster, attributes and registered repositories the gateway keeps
 * last for one test only, because JUnit 5 by default creates a fresh instance for each test
 * method. The Embark tests register a directory under a repository and revision before querying
 * it. The last test shows the 404 that an unregistered repository gives.
 */
package ai.grazie.api.gateway

import ai.grazie.api.gateway.client.DefaultUrlResolver
import ai.grazie.api.gateway.client.PlatformConfigurationUrl
import ai.grazie.api.gateway.client.ResolutionResult
import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.api.gateway.client.api.QuotaAPIClient
import ai.grazie.api.gateway.client.api.llm.ChatEventCollector
import ai.grazie.api.gateway.client.api.llm.SSEEventCollector
import ai.grazie.api.gateway.client.api.meta.EmbAPIClient
import ai.grazie.api.gateway.client.api.meta.NerAPIClient
import ai.grazie.api.gateway.client.api.task.TasksAPIClient
import ai.grazie.api.gateway.client.api.user.AttributeUserAPIClient
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.logging.AnnotationLogger
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.features.embark.EmbarkQuery
import ai.grazie.code.features.embark.context.extractor.EmbarkContextExtractor
import ai.grazie.code.features.embark.context.extractor.EmbarkSearchQueryByFullTextProvider
import ai.grazie.code.features.embark.tool.EmbarkTools
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.model.cloud.AuthType
import ai.grazie.model.cloud.exceptions.HTTPStatusException
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEException
import ai.grazie.model.cloud.sse.continuous.DataEvent
import ai.grazie.model.task.api.TaskCall
import ai.grazie.llm.api.model.ChatModels
import ai.grazie.llm.api.model.ResponsesModels
import ai.grazie.ner.model.NERAnnotation
import ai.grazie.nlp.langs.Language
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.json.JSON
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import ai.solromex.rag.base.files.JVMFileSystemProvider
import standin.gateway.StandInGateway
import java.nio.file.Path
import kotlin.io.path.writeText
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertIs
import kotlin.test.assertNull

class GatewayStandInClientsTest {
    /**
     * Started when the instance is constructed, so every test method gets its own gateway with
     * empty state.
     */
    private val gateway = StandInGateway.start()
    private val http = SuspendableHTTPClient()
    private val log = AnnotationLogger.None

    /**
     * Closes the gateway started for this test, so the next instance's gateway starts from
     * scratch.
     */
    @AfterEach
    fun stop() = gateway.close()

    /**
     * Builds a new client on each call; anything a later call sees, such as the roster, therefore
     * lives in the gateway and not in the client.
     */
    private fun tasks() = TasksAPIClient(gateway.url, AuthType.User, http, log)

    @Test
    fun `quota is spent by calls and reset by the refill`() = runBlocking {
        // One NER call with one sentence spends 1 unit. The refill then reports an amount of 1 and
        // brings spent back to 0.
        val quota = QuotaAPIClient(gateway.url, AuthType.User, http, JSON.Default, log)
        NerAPIClient(gateway.url, AuthType.User, null, http, JSON.Default, log).annotate(Language("en"), listOf("Hi"))
        assertEquals(1, quota.get().spent)
        assertEquals(1, quota.refill().amount)
        assertEquals(0, quota.get().spent)
    }

    @Test
    fun `embeddings come back as CBOR, one vector per text`() = runBlocking {
        // The returned list keeps the order of the input texts. Each double is compared exactly,
        // including the repeating 1.0 / 3.
        val vectors = EmbAPIClient(gateway.url, AuthType.User, http, JSON.Default).embed(listOf("Hello world", "abc"), null)
        assertEquals(listOf(listOf(11.0, 2.0, 0.3), listOf(3.0, 1.0, 1.0 / 3)), vectors)
    }

    @Test
    fun `NER annotates each sentence`() = runBlocking {
        // Offsets count characters within the sentence, start inclusive and end exclusive:
        // "Yesterday " is 10 characters, so Alice spans 10 to 15, and 42 spans 21 to 23.
        val result = NerAPIClient(gateway.url, AuthType.User, "1", http, JSON.Default, log)
            .annotate(Language("en"), listOf("Yesterday Alice paid 42 dollars"))
        // single() holds because one result comes back for the one input sentence.
        assertEquals(listOf(NERAnnotation("NAME", 10, 15), NERAnnotation("NUMBER", 21, 23)), result.single().annotations)
    }

    @Test
    fun `a task streams its parameters and joins the roster`() = runBlocking {
        // The echo task streams one "key=value" item per parameter, in insertion order; the number
        // 2 is rendered without quotes.
        val call = TaskCall("echo", buildJsonObject { put("a", "1"); put("b", 2) })
        assertEquals(listOf("a=1", "b=2"), tasks().executeV2(call, null).map { it.content }.toList())
        // The roster is read through a second client after the task has run, which shows that
        // running a task registers its id with the gateway.
        assertEquals(setOf("echo"), tasks().roster().ids)
    }

    @Test
    fun `an error event ends the task stream with its exception`() = runBlocking {
        // The stream yields "a=1" first, and then the error parameter turns into an error event.
        val call = TaskCall("echo", buildJsonObject { put("a", "1"); put("error", "boom") })
        val seen = mutableListOf<String>()
        // Items emitted before the error event still reach the collector; the error event then
        // ends collection by throwing. Its message is the text given for error.
        val error = assertFailsWith<ContinuousSSEException.Error> {
            tasks().executeV2(call, null).collect { seen.add(it.content) }
        }
        assertEquals("boom", error.message)
        assertEquals(listOf("a=1"), seen)
    }

    @Test
    fun `the chat and responses collectors pass on the payload of a data event`() = runBlocking {
        val chat = mutableListOf<ChatModels.Stream.V8.LLMData>()
        // Emitting a DataEvent forwards only its payload to the wrapped FlowCollector, unwrapped
        // and unchanged.
        ChatEventCollector<ContinuousSSEEvent<*>>(FlowCollector { chat.add(it) }, ContinuousSSEEvent).emit(DataEvent(ChatModels.Stream.V8.LLMData.Content("hi", 0)))
        assertEquals<List<ChatModels.Stream.V8.LLMData>>(listOf(ChatModels.Stream.V8.LLMData.Content("hi", 0)), chat)
        val responses = mutableListOf<ResponsesModels.Stream.V9.LLMData>()
        // The responses collector behaves the same way for the V9 payload type.
        SSEEventCollector<Unit>(FlowCollector { responses.add(it) }, ContinuousSSEEvent).emit(DataEvent(ResponsesModels.Stream.V9.LLMData.Content("yo", 0)))
        assertEquals<List<ResponsesModels.Stream.V9.LLMData>>(listOf(ResponsesModels.Stream.V9.LLMData.Content("yo", 0)), responses)
    }

    @Test
    fun `attributes are stored, read back and deleted`() = runBlocking {
        val attributes = AttributeUserAPIClient(gateway.url, AuthType.User, http, JSON.Default, log)
        val key = Attributes.Key.Text("theme")
        // store returns the key it wrote.
        assertEquals(key, attributes.store(key, Attributes.Value.Text("dark")))
        assertEquals(Attributes.Value.Text("dark"), attributes.get(key))
        // delete returns the set of keys it removed; a get afterwards gives null.
        assertEquals(setOf<Attributes.Key>(key), attributes.delete(key))
        assertNull(attributes.get(key))
    }

    @Test
    fun `URL resolution falls back past an endpoint that fails`() = runBlocking {
        // The resolver starts from the platform configuration URL. The endpoint it tries first
        // fails, and it falls back to the gateway URL itself, recording that one failure in
        // result.failures.
        val result = DefaultUrlResolver(PlatformConfigurationUrl(gateway.url), http).resolve(null)
        assertIs<ResolutionResult.FallbackUrl>(result)
        assertEquals(gateway.url, result.url)
        assertEquals(1, result.failures.size)
    }

    @Test
    fun `embark context is the snippet found by searching the file's text`(@TempDir dir: Path) = runBlocking {
        // Main.kt's full text, "parse json", becomes the search query. Config.kt holds two
        // snippets that mention json, and Other.kt holds none.
        dir.resolve("Main.kt").writeText("parse json\n")
        dir.resolve("Config.kt").writeText("fun load() {\n    parse(json)\n}\n\nfun save() = Unit\n\nval tail = \"json\"")
        dir.resolve("Other.kt").writeText("val x = 1\n")
        // Makes the directory searchable as repository "demo" at revision "r1"; without this the
        // gateway answers 404, as the last test shows.
        gateway.registerRepository("demo", "r1", dir)
        val query = EmbarkQuery(dir, SuspendableAPIGatewayClient(gateway.url, null, http), "demo", "r1", JVMFileSystemProvider.ReadOnly)
        val extractor = EmbarkContextExtractor(query, EmbarkSearchQueryByFullTextProvider(JVMDocumentProvider), JVMDocumentProvider)
        // emitContextsFromPath needs a FlowCollector receiver inside the extractor's scope, so it
        // runs inside flow { with(extractor) { ... } } and the results are gathered with toList.
        val contexts = flow { with(extractor) { emitContextsFromPath(ContextPath(dir.resolve("Main.kt"), "caret")) } }.toList()
        // The load function comes back with its trailing newline, and the tail value comes back
        // whole. save() is not returned, and no snippet comes from Main.kt even though it holds
        // the query text.
        assertEquals(listOf("fun load() {\n    parse(json)\n}\n", "val tail = \"json\""), contexts.map { it.content })
        assertEquals(setOf(dir.resolve("Config.kt")), contexts.map { it.path }.toSet())
    }

    @Test
    fun `the semantic-search tool lists the files of the hits under the path`(@TempDir dir: Path) = runBlocking {
        dir.resolve("Config.kt").writeText("fun load() {\n    parse(json)\n}\n")
        gateway.registerRepository("demo", "r1", dir)
        val query = EmbarkQuery(dir, SuspendableAPIGatewayClient(gateway.url, null, http), "demo", "r1", JVMFileSystemProvider.ReadOnly)
        // The tool takes the path as a string plus the query text, and it reports each hit's file
        // path as a string.
        val result = EmbarkTools.SearchEmbarkTool(query, JVMFileSystemProvider.ReadOnly).execute(EmbarkTools.SearchEmbarkTool.Args(dir.toString(), "json"))
        assertEquals(listOf(dir.resolve("Config.kt").toString()), result.entries.map { it.path })
    }

    @Test
    fun `searching a repository the gateway has not indexed fails naming repository and revision`(@TempDir dir: Path) = runBlocking {
        val query = EmbarkQuery(dir, SuspendableAPIGatewayClient(gateway.url, null, http), "unknown", "r1", JVMFileSystemProvider.ReadOnly)
        // "unknown" was never registered, so search fails with NotFound. The message adds the
        // repository and revision to the status text.
        val error = assertFailsWith<HTTPStatusException.NotFound> { query.search(null, "json", 5) }
        assertEquals("Repository indexing error: Resource not found (404). Repository: unknown, Revision: r1", error.message)
    }
}
