package ai.jetbrains.code.features.repomap

import ai.grazie.code.files.model.textByPath
import ai.grazie.code.insight.model.ReferenceProvider
import ai.grazie.code.insight.model.ResolveProvider
import ai.grazie.code.insight.model.SourcePosition
import ai.solromex.rag.base.files.DocumentProvider
import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.withContext
import org.jgrapht.Graph
import org.jgrapht.alg.scoring.PageRank
import org.jgrapht.graph.DefaultWeightedEdge
import org.jgrapht.graph.builder.GraphTypeBuilder
import java.io.PrintStream
import kotlin.math.abs

/**
 * A graph of a project's files, with an edge from a file to each other file that defines what it references,
 * weighted by the number of such references, and the files ranked by PageRank.
 */
class RepoMap<Path : Any, Ref>(
    private val root: Path,
    private val fileSystemProvider: FileSystemProvider.ReadOnly<Path>,
    private val documentProvider: DocumentProvider<Path, *>,
    private val referenceProvider: ReferenceProvider<Path, Ref>,
    private val resolveProvider: ResolveProvider<Path, Ref>,
    private val referenceOffset: (Ref) -> Int,
) {
    /** A reference at offset (on line) that resolves to targets. */
    private class Usage<Path>(val offset: Int, val line: Int, val name: String, val targets: Set<SourcePosition<Path>>)

    private val graph: Graph<Path, DefaultWeightedEdge> = GraphTypeBuilder
        .directed<Path, DefaultWeightedEdge>()
        .allowingMultipleEdges(false)
        .allowingSelfLoops(false)
        .weighted(true)
        .edgeClass(DefaultWeightedEdge::class.java)
        .buildGraph()

    private val usages = HashMap<Path, List<Usage<Path>>>()

    /** The names that reference each file's definitions. */
    private val namesByFile = HashMap<Path, MutableSet<String>>()

    @Volatile
    private var scores: Map<Path, Double>? = null

    /** Adds the files the reference provider takes, and an edge for every reference of one file resolved into another. */
    suspend fun build(files: List<Path>, scope: CoroutineScope) {
        val collected = files
            .map { file -> scope.async(Dispatchers.Default) { file to collectUsages(file) } }
            .awaitAll()
            .filter { it.second != null }
        collected.forEach { (file, fileUsages) ->
            graph.addVertex(file)
            usages[file] = fileUsages!!
        }
        for ((file, fileUsages) in collected) {
            for (usage in fileUsages!!) {
                for (definer in usage.targets.map { it.path }.distinct()) {
                    namesByFile.getOrPut(definer) { mutableSetOf() }.add(usage.name)
                    // A reference into the file itself (a local, an own member) says nothing about other files.
                    if (definer == file || !graph.containsVertex(definer)) continue
                    val edge = graph.getEdge(file, definer) ?: graph.addEdge(file, definer).also { graph.setEdgeWeight(it, 0.0) }
                    graph.setEdgeWeight(edge, graph.getEdgeWeight(edge) + 1)
                }
            }
        }
        scores = null
    }

    private suspend fun collectUsages(file: Path): List<Usage<Path>>? {
        if (!referenceProvider.isApplicable(file)) return null
        if (!resolveProvider.isApplicable(file)) return emptyList()
        val lineStarts = lineStarts(documentProvider.textByPath(file) ?: return emptyList())
        return referenceProvider.collectReferences(file).toList().mapNotNull { reference ->
            val name = referenceProvider.text(file, reference) ?: return@mapNotNull null
            val targets = resolveProvider.resolve(file, reference).toList().toSet()
            val offset = referenceOffset(reference)
            if (targets.isEmpty()) null else Usage(offset, lineStarts.lineOf(offset), name, targets)
        }
    }

    /** Computes the scores once; nothing is added afterwards. */
    suspend fun freeze() {
        withContext(Dispatchers.Default) { getScores() }
    }

    /** PageRank of every file, with a damping factor of 0.8 (a 20% chance of jumping to a random file at each step). */
    fun getScores(): Map<Path, Double> = scores ?: synchronized(this) {
        scores ?: PageRank(graph, DAMPING).scores.also { scores = it }
    }

    /**
     * PageRank that jumps only to the files whose path below the root, or a name referencing their definitions,
     * contains one of the words (ignoring case); the plain scores when no file matches.
     */
    fun getScores(personalization: Set<String>): Map<Path, Double> {
        val words = personalization.filter { it.isNotBlank() }.map { it.lowercase() }
        val matched = graph.vertexSet().filter { file ->
            val names = listOf(fileSystemProvider.relativize(root, file) ?: fileSystemProvider.name(file)) + namesByFile[file].orEmpty()
            words.any { word -> names.any { it.lowercase().contains(word) } }
        }.toSet()
        return if (matched.isEmpty()) getScores() else personalizedPageRank(matched)
    }

    /** Power iteration with the jump (and the rank of files without edges) going to [teleport] only. */
    private fun personalizedPageRank(teleport: Set<Path>): Map<Path, Double> {
        val vertices = graph.vertexSet()
        val jump = vertices.associateWith { if (it in teleport) 1.0 / teleport.size else 0.0 }
        val outWeight = vertices.associateWith { v -> graph.outgoingEdgesOf(v).sumOf { graph.getEdgeWeight(it) } }
        var rank = jump
        repeat(MAX_ITERATIONS) {
            val dangling = vertices.sumOf { if (outWeight.getValue(it) == 0.0) rank.getValue(it) else 0.0 }
            val next = vertices.associateWith { v ->
                val incoming = graph.incomingEdgesOf(v).sumOf { e ->
                    val source = graph.getEdgeSource(e)
                    rank.getValue(source) * graph.getEdgeWeight(e) / outWeight.getValue(source)
                }
                (1 - DAMPING) * jump.getValue(v) + DAMPING * (incoming + dangling * jump.getValue(v))
            }
            val change = vertices.sumOf { abs(next.getValue(it) - rank.getValue(it)) }
            rank = next
            if (change < TOLERANCE) return rank
        }
        return rank
    }

    /**
     * Prints the files under [root] (all when null) from the highest score down, at most [limit], each with its
     * outgoing edges unless [nodesOnly]; with a personalization the scores are personalized by its words.
     */
    fun dumpGraph(root: Path?, nodesOnly: Boolean, limit: Int?, out: PrintStream, personalization: Set<String> = emptySet()) {
        val scores = if (personalization.isEmpty()) getScores() else getScores(personalization)
        val sortedVertices = graph.vertexSet()
            .filter { root == null || fileSystemProvider.relativize(root, it) != null }
            .sortedByDescending { scores[it] }
            .take(limit ?: Int.MAX_VALUE)
        if (!nodesOnly) out.println("=== Graph Visualization ===")
        for (v in sortedVertices) {
            out.println("Node: $v (PageRank: ${"%.4f".format(scores[v] ?: 0.0)})")
            if (nodesOnly) continue
            for (e in graph.outgoingEdgesOf(v)) {
                out.println("   -> ${graph.getEdgeTarget(e)} [weight=${graph.getEdgeWeight(e)}]")
            }
            out.println()
        }
        if (!nodesOnly) out.println("================================")
    }

    /** The files in [dir] (or anywhere below it when [recursive]) with the highest scores. */
    fun getMostImportantFiles(dir: Path, limit: Int, recursive: Boolean): List<Path> {
        val scores = getScores()
        return graph.vertexSet()
            .filter { file -> fileSystemProvider.relativize(dir, file)?.let { recursive || '/' !in it } == true }
            .sortedByDescending { scores[it] }
            .take(limit)
    }

    /** The files that [file] references or that reference it, the most connected first (then by score). */
    fun getImportantFilesFor(file: Path, limit: Int): List<Path> {
        val vertex = vertexFor(file) ?: return emptyList()
        val weights = HashMap<Path, Double>()
        graph.outgoingEdgesOf(vertex).forEach { weights.merge(graph.getEdgeTarget(it), graph.getEdgeWeight(it), Double::plus) }
        graph.incomingEdgesOf(vertex).forEach { weights.merge(graph.getEdgeSource(it), graph.getEdgeWeight(it), Double::plus) }
        val scores = getScores()
        return weights.keys
            .sortedWith(compareByDescending<Path> { weights[it] }.thenByDescending { scores[it] })
            .take(limit)
    }

    /**
     * Places in other files that use what the code around [offset] of [path] uses: the references within
     * [SIMILAR_PLACES_WINDOW] lines of the caret give the wanted definitions; each other file's best place is the
     * reference that starts the run of lines holding most of them. Best places first (ties by the file's score).
     */
    suspend fun findSimilarPlaces(path: Path, offset: Int, limit: Int = 10): List<SourcePosition<Path>> {
        val file = vertexFor(path) ?: return emptyList()
        val line = lineStarts(documentProvider.textByPath(file) ?: return emptyList()).lineOf(offset)
        val wanted = usages[file].orEmpty()
            .filter { abs(it.line - line) <= SIMILAR_PLACES_WINDOW }
            .flatMap { it.targets }
            .toSet()
        if (wanted.isEmpty()) return emptyList()
        val scores = getScores()
        return usages
            .filter { (other, _) -> other != file }
            .mapNotNull { (other, otherUsages) ->
                val matching = otherUsages.filter { usage -> usage.targets.any { it in wanted } }
                matching
                    .map { anchor ->
                        anchor to matching
                            .filter { it.line - anchor.line in 0..2 * SIMILAR_PLACES_WINDOW }
                            .flatMap { it.targets }
                            .filter { it in wanted }
                            .toSet().size
                    }
                    .maxByOrNull { it.second }
                    ?.let { (anchor, count) -> Triple(SourcePosition(other, anchor.offset), count, scores[other] ?: 0.0) }
            }
            .sortedWith(compareByDescending<Triple<SourcePosition<Path>, Int, Double>> { it.second }.thenByDescending { it.third })
            .take(limit)
            .map { it.first }
    }

    private fun vertexFor(path: Path): Path? = graph.vertexSet().firstOrNull { fileSystemProvider.relativize(path, it) == "" }

    private fun lineStarts(text: CharSequence): List<Int> =
        listOf(0) + text.indices.filter { text[it] == '\n' }.map { it + 1 }

    private fun List<Int>.lineOf(offset: Int): Int =
        binarySearch(offset).let { if (it >= 0) it else -it - 2 }

    private companion object {
        const val DAMPING = 0.8
        const val MAX_ITERATIONS = 100
        const val TOLERANCE = 0.0001
        const val SIMILAR_PLACES_WINDOW = 2
    }
}
