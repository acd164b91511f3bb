package ai.grazie.code.features.repomap

import ai.grazie.code.insight.model.ReferenceProvider
import ai.grazie.code.insight.model.ResolveProvider
import ai.grazie.code.insight.psi.textAsStr
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.toList
import org.jgrapht.Graph
import org.jgrapht.alg.scoring.PageRank
import org.jgrapht.graph.DefaultEdge
import org.jgrapht.graph.builder.GraphBuilder
import org.jgrapht.graph.builder.GraphTypeBuilder
import java.util.SortedMap

class RepoMap<Path>(
    val referenceProvider: ReferenceProvider<Path, SyntaxNode>,
    val resolveProvider: ResolveProvider<Path>,
) {
    /**
     * Returns files ordered from highest to lowest PageRank.
     */
    suspend fun build(files: Flow<Path>, mentionedIdentifiers: List<String> = emptyList()): SortedMap<Path, Double> {
        // build a graph where nodes are files and edges are resolved references between them:
        val graph = GraphTypeBuilder
            .directed<Path, DefaultEdge>()
            .allowingMultipleEdges(false)
            .allowingSelfLoops(true)
            .weighted(true)
            .edgeClass(DefaultEdge::class.java)
            .buildGraph()

        val graphBuilder = GraphBuilder(graph)
        files.collect { file ->
            graphBuilder.addVertex(file)

            if (!resolveProvider.isApplicable(file)) return@collect

            val references = referenceProvider.collectReferences(file).toList()
            // count references for each symbol:
            val identCounts = references.groupingBy { it.textAsStr }.eachCount()

            references.forEach { reference ->
                val ident = reference.textAsStr

                // identifiers mentioned by the caller weigh ten times more
                val mul = if (ident in mentionedIdentifiers) 10.0 else 1.0
                // Each edge weight is the count of that identifier across the whole file, so an
                // identifier used three times adds three edges of weight 3 rather than one.
                val numRefs = identCounts[ident] ?: 1

                // With multiple edges disallowed, a second edge between the same two files is
                // rejected and keeps the first weight instead of adding to it.
                resolveProvider.resolve(file, reference.startOffset).collect { definer ->
                    graphBuilder.addEdge(file, definer.path, mul * numRefs)
                }
            }
        }

        // A damping factor of 0.8 gives each step a 20% chance of jumping to a random file.
        val pageRank = PageRank(graph, /*dampingFactor=*/ 0.8)
        val pagerankScores = pageRank.scores
        // The comparator orders keys by score only, so two files with equal PageRank compare as
        // equal and the sorted map keeps just one of them.
        return pagerankScores.toSortedMap(compareByDescending { pagerankScores[it] })
    }

    @Suppress("unused")
    private fun dumpGraph(graph: Graph<Path, DefaultEdge>, pageRank: PageRank<Path, DefaultEdge>) {
        val scores = pageRank.getScores()

        // Print nodes sorted by their PageRank
        val sortedVertices = graph.vertexSet().sortedByDescending { v -> scores[v] }
        println("=== Graph Visualization ===")
        for (v in sortedVertices) {
            val score = scores[v] ?: 0.0
            println("Node: $v (PageRank: ${"%.4f".format(score)})")

            // Print edges for this node
            val edges = graph.outgoingEdgesOf(v)
            for (e in edges) {
                val target = graph.getEdgeTarget(e)
                val weight = graph.getEdgeWeight(e)
                println("   -> $target [weight=$weight]")
            }
            println()
        }
        println("================================")
    }
}
