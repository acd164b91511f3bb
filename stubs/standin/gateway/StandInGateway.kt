// Stands in for the outside AI gateway server that the clients under ai.grazie.api.gateway.client call.
// It answers their routes on a free loopback port from its own in-memory state: attributes stored and
// read back, a quota that embeddings/NER/task calls spend and the refill call resets, task streams that
// stream back the parameters they were sent, embeddings and NER computed from the text by a fixed rule,
// and code search over the repositories registered with it.
package standin.gateway

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.cbor.Cbor
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.invariantSeparatorsPathString
import kotlin.io.path.isRegularFile
import kotlin.io.path.readText
import kotlin.io.path.relativeTo

class StandInGateway private constructor(private val server: HttpServer) : AutoCloseable {
    /** The gateway's base URL, to give the clients as their server URL. */
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    private class Repository(val revision: String, val files: Map<String, String>)

    private val lock = Any()
    private val quotaMaximum = 1000L
    private var spent = 0L
    private val attributes = linkedMapOf<JsonElement, JsonObject>()
    private val tasksRun = sortedSetOf<String>()
    private val repositories = sortedMapOf<String, Repository>()

    /** Makes the text files under [root] searchable as repository [name] at [revision]. */
    fun registerRepository(name: String, revision: String, root: Path) {
        val files = Files.walk(root).use { paths ->
            paths.filter { it.isRegularFile() && !it.relativeTo(root).toString().startsWith(".") }.toList()
        }.mapNotNull { file -> runCatching { file.relativeTo(root).invariantSeparatorsPathString to file.readText() }.getOrNull() }
        synchronized(lock) { repositories[name] = Repository(revision, files.toMap()) }
    }

    override fun close() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.path
            val body = exchange.requestBody.readBytes().decodeToString()
            val request = if (body.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(body).jsonObject
            synchronized(lock) { route(exchange, path, request) }
        } catch (e: Exception) {
            reply(exchange, 400, "text/plain", (e.message ?: e.toString()).encodeToByteArray())
        } finally {
            exchange.close()
        }
    }

    private fun route(exchange: HttpExchange, path: String, request: JsonObject) {
        when {
            path == "/config/JetBrainsAIPlatform.json" -> json(exchange, buildJsonObject {
                put("urls", buildJsonArray {
                    add(endpoint("$url/down", 0, false))
                    add(endpoint(url, 1, true))
                })
                put("providers", buildJsonObject { put("local", buildJsonArray { add(endpoint(url, 0, false)) }) })
            })
            path == "/ping" -> reply(exchange, 200, "text/plain", "pong".encodeToByteArray())
            path == "/quota/get" -> json(exchange, current(buildJsonObject { put("spent", spent); put("maximum", quotaMaximum) }))
            path == "/quota/metadata/refill" -> {
                val amount = spent
                spent = 0
                json(exchange, current(buildJsonObject { put("amount", amount); put("at", System.currentTimeMillis()) }))
            }
            path == "/quota/metadata/tariff" -> json(exchange, current(buildJsonObject { put("name", "stand-in"); put("maximum", quotaMaximum) }))
            path == "/quota/metadata/extensions" -> json(exchange, buildJsonObject { put("extensions", JsonArray(emptyList())) })
            path == "/meta/emb/embed/v1" -> {
                spent++
                val texts = request.getValue("texts").jsonArray.map { it.jsonPrimitive.content }
                reply(exchange, 200, "application/cbor", cbor.encodeToByteArray(EmbeddingsReply.serializer(), EmbeddingsReply(texts.map(::embed))))
            }
            path == "/meta/ner/annotate/v1" -> {
                spent++
                val sentences = request.getValue("sentences").jsonArray.map { it.jsonPrimitive.content }
                json(exchange, buildJsonObject { put("annotations", JsonArray(sentences.map(::annotate))) })
            }
            path.startsWith("/task/stream/v4/") || path.startsWith("/task/stream/v5/") -> {
                spent++
                tasksRun.add(path.substringAfterLast('/'))
                streamParameters(exchange, request["parameters"]?.jsonObject ?: JsonObject(emptyMap()))
            }
            path == "/task/roster" -> json(exchange, buildJsonObject { put("ids", JsonArray(tasksRun.map(::JsonPrimitive))) })
            path == "/user/attributes/store" -> {
                val entries = request.getValue("attrs").jsonArray.map { it.jsonObject }
                entries.forEach { attributes[it.getValue("key")] = it }
                json(exchange, buildJsonObject { put("keys", JsonArray(entries.map { it.getValue("key") })) })
            }
            path == "/user/attributes/get" -> {
                val keys = request.getValue("keys").jsonArray
                json(exchange, buildJsonObject { put("attributes", JsonArray(keys.mapNotNull { attributes[it] })) })
            }
            path == "/user/attributes/delete" -> {
                val removed = request.getValue("keys").jsonArray.filter { attributes.remove(it) != null }
                json(exchange, buildJsonObject { put("keys", JsonArray(removed)) })
            }
            path == "/indexing/search/enabled" -> json(exchange, buildJsonObject { put("enabled", true) })
            path == "/indexing/search/indices" -> {
                val repository = repositories[request.getValue("repository").jsonPrimitive.content]
                json(exchange, buildJsonObject {
                    put("indices", buildJsonArray {
                        if (repository != null) add(buildJsonObject {
                            put("indexAlias", "code-blocks")
                            put("snapshots", buildJsonArray {
                                add(buildJsonObject { put("revision", repository.revision); put("completed", true) })
                            })
                        })
                    })
                })
            }
            path == "/indexing/search/repositories" -> json(exchange, buildJsonObject { put("indexedRepositories", repositoryPage(request)) })
            path == "/indexing/search" -> {
                val filter = request["filter"] as? JsonObject
                val revision = (filter?.get("revision") as? JsonPrimitive)?.contentOrNull
                val name = request.getValue("repository").jsonPrimitive.content
                if (name !in repositories) reply(exchange, 404, "text/plain", "Repository $name is not indexed".encodeToByteArray())
                else json(exchange, buildJsonObject { put("searchResponse", search(request, listOf(name), revision)) })
            }
            path == "/indexing/search/dependencies" -> {
                val names = request.getValue("dependencies").jsonArray.map { it.jsonObject.getValue("dependency").jsonPrimitive.content }
                json(exchange, search(request, names, null))
            }
            else -> reply(exchange, 404, "text/plain", "No route $path".encodeToByteArray())
        }
    }

    private fun endpoint(url: String, priority: Int, deprecated: Boolean) = buildJsonObject {
        put("url", url); put("priority", priority); put("deprecated", deprecated)
    }

    private fun current(value: JsonObject) = buildJsonObject { put("current", value) }

    /** Length, word count and the share of vowels among the letters. */
    private fun embed(text: String): List<Double> {
        val letters = text.filter { it.isLetter() }
        val vowels = letters.count { it.lowercaseChar() in "aeiou" }
        return listOf(text.length.toDouble(), words.findAll(text).count().toDouble(), if (letters.isEmpty()) 0.0 else vowels.toDouble() / letters.length)
    }

    /** Capitalised words other than the first are names; numbers are numbers. */
    private fun annotate(sentence: String): JsonObject {
        val annotations = words.findAll(sentence).withIndex().mapNotNull { (index, word) ->
            val type = when {
                word.value.all { it.isDigit() } -> "NUMBER"
                index > 0 && word.value.first().isUpperCase() -> "NAME"
                else -> return@mapNotNull null
            }
            buildJsonObject { put("type", type); put("start", word.range.first); put("end", word.range.last + 1) }
        }
        return buildJsonObject { put("sentence", sentence); put("annotations", JsonArray(annotations.toList())) }
    }

    /** One event per parameter, "name=value"; a parameter named "error" ends the stream with an error event instead. */
    private fun streamParameters(exchange: HttpExchange, parameters: JsonObject) {
        exchange.responseHeaders.add("Content-Type", "text/event-stream")
        exchange.sendResponseHeaders(200, 0)
        val out = exchange.responseBody
        for ((name, value) in parameters) {
            val text = (value as? JsonPrimitive)?.takeIf { it.isString }?.content ?: value.toString()
            val event = if (name == "error") {
                buildJsonObject { put("type", "ContinuousSSE.Error"); put("message", text) }
            } else {
                buildJsonObject { put("type", "Content"); put("content", "$name=$text") }
            }
            out.write("data: $event\n\n".encodeToByteArray())
            out.flush()
            if (name == "error") break
        }
        out.close()
    }

    private fun repositoryPage(request: JsonObject): JsonObject {
        val page = request.getValue("repos").jsonObject
        val after = (page["next"] as? JsonPrimitive)?.contentOrNull
        val limit = (page["limit"] as? JsonPrimitive)?.intOrNull ?: 100
        val query = (request["query"] as? JsonPrimitive)?.contentOrNull.orEmpty()
        val names = repositories.keys.filter { (after == null || it > after) && it.contains(query) }
        val items = names.take(limit)
        return buildJsonObject {
            put("items", JsonArray(items.map { name ->
                buildJsonObject { put("repository", name); put("revisions", buildJsonArray { add(JsonPrimitive(repositories.getValue(name).revision)) }) }
            }))
            put("next", if (names.size > limit) JsonPrimitive(items.last()) else JsonNull)
        }
    }

    /**
     * The snippets (runs of non-blank lines, with the line break that ends them) of the named
     * repositories, scored by the share of the query's words they contain, best first; [revision],
     * when given, must be the repository's.
     */
    private fun search(request: JsonObject, names: List<String>, revision: String?): JsonObject {
        val text = request.getValue("text").jsonPrimitive.content
        val maxResults = (request["maxResults"] as? JsonPrimitive)?.intOrNull ?: 10
        val minScore = (request["minScore"] as? JsonPrimitive)?.contentOrNull?.toDouble() ?: 0.0
        val pathFilter = (request["pathFilter"] as? JsonPrimitive)?.contentOrNull?.let(::Regex)
        val queryWords = words.findAll(text.lowercase()).map { it.value }.toSet()
        val hits = names.flatMap { name ->
            val repository = repositories[name]?.takeIf { revision == null || it.revision == revision } ?: return@flatMap emptyList()
            repository.files.filterKeys { pathFilter == null || pathFilter.containsMatchIn(it) }.flatMap { (file, content) ->
                snippet.findAll(content).map { match ->
                    val snippetWords = words.findAll(match.value.lowercase()).map { it.value }.toSet()
                    val score = if (queryWords.isEmpty()) 0.0 else queryWords.count { it in snippetWords }.toDouble() / queryWords.size
                    Hit(name, file, match.range.first, match.range.last + 1, score)
                }.toList()
            }
        }.filter { it.score > 0.0 && it.score >= minScore }.sortedByDescending { it.score }.take(maxResults)
        return buildJsonObject {
            put("res", JsonArray(hits.map { hit ->
                buildJsonObject {
                    put("repository", hit.repository)
                    put("sourcePosition", buildJsonObject { put("relativePath", hit.file); put("startOffset", hit.start); put("endOffset", hit.end) })
                    put("score", hit.score)
                }
            }))
        }
    }

    private class Hit(val repository: String, val file: String, val start: Int, val end: Int, val score: Double)

    @Serializable
    private class EmbeddingsReply(val embeddings: List<List<Double>>)

    private fun json(exchange: HttpExchange, value: JsonElement) =
        reply(exchange, 200, "application/json", value.toString().encodeToByteArray())

    private fun reply(exchange: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    companion object {
        private val words = Regex("""\p{L}[\p{L}\p{N}_]*|\p{N}+""")
        private val snippet = Regex("""\S[^\n]*(?:\n[ \t]*\S[^\n]*)*\n?""")

        @OptIn(ExperimentalSerializationApi::class)
        private val cbor = Cbor

        /** Starts a stand-in on 127.0.0.1, on [port] or a free port when 0. */
        fun start(port: Int = 0): StandInGateway {
            val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            return StandInGateway(server).also { gateway ->
                server.createContext("/") { gateway.handle(it) }
                server.start()
            }
        }
    }
}

/**
 * Starts a stand-in gateway and prints its URL. Arguments: `--port N` (a free port when left out) and
 * any number of `name[@revision]=dir` repositories to register (revision "HEAD" when left out).
 */
fun main(args: Array<String>) {
    val port = args.indexOf("--port").takeIf { it >= 0 }?.let { args[it + 1].toInt() } ?: 0
    val gateway = StandInGateway.start(port)
    args.filter { '=' in it }.forEach { arg ->
        val (id, dir) = arg.split('=', limit = 2)
        gateway.registerRepository(id.substringBefore('@'), id.substringAfter('@', "HEAD"), Path.of(dir))
    }
    println(gateway.url)
}
