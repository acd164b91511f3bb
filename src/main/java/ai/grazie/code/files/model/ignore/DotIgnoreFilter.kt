/*
 * Parses each config file once into regex rules keyed by the file's directory. It then tests a
 * path and each of its ancestor directories against those rules. toTraversalFilter wraps the check
 * as a filter that hides the ignored paths.
 */
package ai.grazie.code.files.model.ignore

import ai.grazie.code.files.model.components
import ai.grazie.code.files.model.isDirectory
import ai.solromex.rag.base.files.FileSystemProvider
import ai.solromex.rag.base.files.filter.TraversalFilter
import ai.solromex.rag.base.files.readText

/**
 * Ignores paths by the .gitignore rules of [configFiles]; the rules of a file apply under that file's
 * directory, deeper files win over shallower ones, and within a file the last matching rule wins.
 */
class DotIgnoreFilter<Path>(
    private val fs: FileSystemProvider.ReadOnly<Path>,
    private val configFiles: Set<Path>,
) {
    private class Rule(val regex: Regex, val negated: Boolean, val dirOnly: Boolean)

    /**
     * Built on the first isIgnored call and reused after that, so later edits to the config files
     * are not seen.
     */
    private var rulesByDir: List<Pair<Path, List<Rule>>>? = null

    /**
     * Config files without a parent are dropped. Sorting by depth puts the rules of /a/.gitignore
     * (depth 1) before those of /a/b/.gitignore (depth 2). Because isMatched runs them in that
     * order, the deeper file's rules come later and decide.
     */
    private suspend fun rulesByDir(): List<Pair<Path, List<Rule>>> = rulesByDir ?: configFiles
        .mapNotNull { file -> fs.parent(file)?.let { dir -> dir to fs.readText(file).lines().mapNotNull(::parseRule) } }
        .sortedBy { (dir, _) -> dir.components(fs).size }
        .also { rulesByDir = it }

    suspend fun isIgnored(path: Path): Boolean {
        val rules = rulesByDir()
        // A path under an ignored directory stays ignored: git never looks inside such a directory.
        val ancestors = generateSequence(fs.parent(path)) { fs.parent(it) }
            .takeWhile { dir -> rules.any { !fs.relativize(it.first, dir).isNullOrEmpty() } }
            .toList()
        // Ancestors are tested as directories, so a dirOnly rule such as `build/` hides every file
        // under build.
        return ancestors.any { isMatched(it, true, rules) } || isMatched(path, fs.isDirectory(path), rules)
    }

    private fun isMatched(path: Path, isDirectory: Boolean, rules: List<Pair<Path, List<Rule>>>): Boolean {
        var ignored = false
        for ((dir, dirRules) in rules) {
            // A null or empty relative path skips this directory's rules, so a directory is never
            // matched by its own .gitignore.
            val relative = fs.relativize(dir, path)
            if (relative.isNullOrEmpty()) continue
            for (rule in dirRules) {
                // Each match overwrites the result. With `*.log` followed by `!keep.log`, keep.log
                // ends up not ignored.
                if ((isDirectory || !rule.dirOnly) && rule.regex.matches(relative)) ignored = !rule.negated
            }
        }
        return ignored
    }

    companion object {
        val ALL_DOT_IGNORE_FILE_NAMES: Set<String> = setOf(".gitignore")

        private fun parseRule(line: String): Rule? {
            var pattern = line.trimEnd()
            if (pattern.isEmpty() || pattern.startsWith("#")) return null
            val negated = pattern.startsWith("!")
            // A leading `!` is removed as negation, and a leading backslash is removed so that a
            // pattern can begin with a literal `!` or `#`.
            if (negated || pattern.startsWith("\\!") || pattern.startsWith("\\#")) pattern = pattern.substring(1)
            val dirOnly = pattern.endsWith("/")
            pattern = pattern.trimEnd('/')
            if (pattern.isEmpty()) return null
            // A slash at the start or in the middle anchors the pattern to the file's directory.
            val anchored = '/' in pattern
            val regex = (if (anchored) "" else "(?:.*/)?") + globToRegex(pattern.removePrefix("/"))
            return Rule(Regex(regex), negated, dirOnly)
        }

        private fun globToRegex(glob: String): String = buildString {
            var i = 0
            while (i < glob.length) {
                val c = glob[i]
                val atSegmentStart = i == 0 || glob[i - 1] == '/'
                when {
                    atSegmentStart && glob.startsWith("**/", i) -> { append("(?:.*/)?"); i += 3; continue }
                    atSegmentStart && glob.startsWith("**", i) && i + 2 == glob.length -> { append(".*"); i += 2; continue }
                    c == '*' -> append("[^/]*")
                    c == '?' -> append("[^/]")
                    c == '\\' && i + 1 < glob.length -> { append(Regex.escape(glob[i + 1].toString())); i += 2; continue }
                    // Needs a `]` at least two characters on; otherwise the `[` falls through and
                    // is matched literally. A leading `!` becomes `^`.
                    c == '[' && glob.indexOf(']', i + 2) > 0 -> {
                        val end = glob.indexOf(']', i + 2)
                        val set = glob.substring(i + 1, end).replace("[", "\\[")
                        append('[').append(if (set.startsWith("!")) "^" + set.substring(1) else set).append(']')
                        i = end + 1
                        continue
                    }
                    else -> append(Regex.escape(c.toString()))
                }
                i++
            }
        }
    }
}

/**
 * The filter ignores its own file system argument and uses the fs this DotIgnoreFilter was built
 * with.
 */
fun <Path> DotIgnoreFilter<Path>.toTraversalFilter(): TraversalFilter<Path> = TraversalFilter { path, _ -> !isIgnored(path) }
