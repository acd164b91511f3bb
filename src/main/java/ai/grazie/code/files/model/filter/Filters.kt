package ai.grazie.code.files.model.filter

import ai.solromex.rag.base.files.filter.TraversalFilter
import java.nio.file.FileSystems
import java.nio.file.Path
import java.nio.file.PathMatcher

/** A glob pattern: `*`, `?`, `**`, `[..]` and `{a,b}`. */
class Glob(val pattern: String, val caseSensitive: Boolean) {
    // A pattern not starting with '/' or '**' may match below any directory.
    private val matcher: PathMatcher = FileSystems.getDefault().getPathMatcher(
        "glob:" + (if (pattern.startsWith("/") || pattern.startsWith("**")) "" else "**/") +
            (if (caseSensitive) pattern else pattern.lowercase())
    )

    /**
     * The path is lowercased whenever the pattern was, so both sides compare in one case. For
     * example, glob("*.KT", false) matches "/src/Main.kt".
     */
    fun matches(absolutePath: String): Boolean =
        matcher.matches(Path.of(if (caseSensitive) absolutePath else absolutePath.lowercase()))
}

/**
 * Case-sensitive unless asked otherwise.
 */
fun glob(pattern: String, caseSensitive: Boolean = true): Glob = Glob(pattern, caseSensitive)

/** Shows the paths whose absolute path matches the glob. */
fun <Path> Glob.absolute(): TraversalFilter<Path> = TraversalFilter { path, fs -> matches(fs.toAbsolutePathString(path)) }

/** Hides the paths whose path relative to one of [roots] contains a match of this regex. */
fun <Path> Regex.toExcludingTraversalFilter(roots: Set<Path>): TraversalFilter<Path> = TraversalFilter { path, fs ->
    roots.none { root -> fs.relativize(root, path)?.let { containsMatchIn(it) } == true }
}
