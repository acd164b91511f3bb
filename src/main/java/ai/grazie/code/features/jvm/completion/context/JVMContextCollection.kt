package ai.grazie.code.features.jvm.completion.context

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.ContextType
import ai.grazie.code.features.common.completion.context.extractor.FromPathContextExtractor
import ai.grazie.code.features.common.completion.context.extractor.FullFileExtractor
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.features.common.completion.context.path.PathCollector
import ai.grazie.code.files.model.Documents
import ai.solromex.rag.base.files.DocumentProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.toList

/** The paths [paths] gives for the caret file, each as a context path of [name]. */
internal class FlowPathCollector<Path>(
    private val name: String,
    private val paths: suspend (origin: Path) -> Flow<Path>,
) : PathCollector<Path> {
    /**
     * Each path is tagged with [name] as its origin; nothing is filtered or deduplicated here.
     */
    override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) {
        paths(origin).collect { emit(ContextPath(it, name)) }
    }
}

/** The paths of [collectors], collector by collector, each path once (from the first collector that finds it). */
internal class JoinedPathCollector<Path>(private vararg val collectors: PathCollector<Path>) : PathCollector<Path> {
    override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) {
        // Collectors run one after another, each collected fully before the next starts, so a slow
        // first collector delays all the others.
        val seen = mutableSetOf<Path>()
        for (collector in collectors) {
            // emitPaths is an extension on FlowCollector, so it runs inside its own flow, letting
            // duplicates be dropped before anything is passed on.
            flow { with(collector) { emitPaths(origin, offset) } }.collect { if (seen.add(it.path)) emit(it) }
        }
    }
}

/**
 * The [limit] candidates whose identifiers overlap most with the identifiers before the caret,
 * by intersection over union; candidates sharing none are left out.
 */
internal class IouPathCollector<Path>(
    private val documentProvider: DocumentProvider<Path, *>,
    private val limit: Int,
    private val candidates: suspend (origin: Path) -> Flow<Path>,
) : PathCollector<Path> {
    override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) {
        // A caret file with no text gives nothing.
        val text = Documents.textByPath(documentProvider, origin) ?: return
        // Only the text before the caret counts; an offset past the end takes the whole text.
        val prefixTokens = tokens(text.take(offset))
        if (prefixTokens.isEmpty()) return
        // Every candidate is read and scored before sorting, so the candidate flow must end. Ties
        // keep candidate order, since sortedByDescending is stable.
        candidates(origin)
            .mapNotNull { path -> Documents.textByPath(documentProvider, path)?.let { path to iou(prefixTokens, tokens(it)) } }
            .toList()
            .filter { it.second > 0.0 }
            .sortedByDescending { it.second }
            .take(limit)
            .forEach { emit(ContextPath(it.first, ORIGIN)) }
    }

    companion object {
        const val ORIGIN = "iou"
        /**
         * Java and Kotlin style identifiers; keywords such as val count as tokens too, and a run
         * of digits alone does not.
         */
        private val IDENTIFIER = Regex("""[A-Za-z_$][A-Za-z0-9_$]*""")

        fun tokens(text: String): Set<String> = IDENTIFIER.findAll(text).map { it.value }.toSet()

        /**
         * Example: {a, b, c} and {b, c, d} share 2 of 4, giving 0.5. Two empty sets give 0.0
         * instead of dividing by zero.
         */
        fun iou(a: Set<String>, b: Set<String>): Double {
            val union = (a + b).size
            return if (union == 0) 0.0 else (a intersect b).size.toDouble() / union
        }
    }
}

/**
 * The declarations [collectDeclarations] gives for each path, as one context of [contextType];
 * paths found by token overlap ([IouPathCollector]) are given whole. Paths without declarations give none.
 */
internal class DeclarationsExtractor<Path>(
    private val documentProvider: DocumentProvider<Path, *>,
    private val contextType: ContextType,
    private val collectDeclarations: suspend (Path) -> Flow<String>,
) : FromPathContextExtractor<Path> {
    private val fullFileExtractor = FullFileExtractor(documentProvider)

    override suspend fun FlowCollector<CollectedContext<Path>>.emitContextsFromPath(path: ContextPath<Path>) {
        // The origin must equal ORIGIN exactly for a path to go whole; any other origin goes
        // through declaration extraction.
        if (path.origin == IouPathCollector.ORIGIN) return with(fullFileExtractor) { emitContextsFromPath(path) }
        val declarations = collectDeclarations(path.path).toList()
        // A path with no declarations gives no context at all, rather than an empty one.
        if (declarations.isEmpty()) return
        emit(CollectedContext(path.path, declarations.joinToString("\n\n"), path.origin, contextType))
    }
}

/** How many files [IouPathCollector] adds to the declarations. */
internal const val IOU_FILES_LIMIT = 3

/** Caret files longer than this (in characters) get no context. */
internal const val CURRENT_FILE_LENGTH_LIMIT = 1_000_000
