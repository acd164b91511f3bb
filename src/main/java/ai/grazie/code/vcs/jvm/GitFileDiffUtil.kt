/*
 * Parses git's text output into change sets. toFilesChangeSet classifies whole files from their
 * diff headers. toCodeSnippetsChangeSet walks unified-diff hunks line by line, counting the old
 * and new lines each hunk still owes, and turns each run of added lines into a 1-based block.
 */
package ai.grazie.code.vcs.jvm

import ai.grazie.code.vcs.model.GitCodeSnippetsChangeSet
import ai.grazie.code.vcs.model.GitFilesChangeSet
import ai.grazie.code.vcs.model.GitRelativePath

object GitFileDiffUtil {
    /**
     * Group 1 is the old line count, group 2 the new start line and group 3 the new count; a
     * missing count means 1. For example, `@@ -3 +5,2 @@` gives old 1, start 5, new 2.
     */
    private val HUNK_HEADER = Regex("""^@@ -\d+(?:,(\d+))? \+(\d+)(?:,(\d+))? @@""")

    fun isBinaryContent(content: String): Boolean = content.contains('\u0000')

    /**
     * One path per line, as `git ls-files` prints them.
     */
    fun <Path> toUntrackedFilesChangeSet(lsFilesOutput: String): Set<GitRelativePath<Path>> =
        lsFilesOutput.lines().filter { it.isNotBlank() }.mapTo(LinkedHashSet()) { GitRelativePath(it) }

    /**
     * Reads the `diff --git a/x b/y` headers and their new/deleted file markers.
     */
    fun <Path> toFilesChangeSet(diff: String): GitFilesChangeSet<Path> {
        val added = LinkedHashSet<GitRelativePath<Path>>()
        val deleted = LinkedHashSet<GitRelativePath<Path>>()
        val modified = LinkedHashSet<GitRelativePath<Path>>()
        // Splits before each line that opens a file header and keeps the header; the filter drops
        // any text before the first header.
        val files = diff.split(Regex("(?m)^(?=diff --git )")).filter { it.startsWith("diff --git ") }
        for (file in files) {
            val header = file.lineSequence().first().removePrefix("diff --git ")
            // before takes the text up to the first ` b/`, and after takes the text past the last
            // one, so `a/old.kt b/new.kt` gives old.kt and new.kt.
            val before = header.removePrefix("a/").substringBefore(" b/")
            val after = header.substringAfterLast(" b/")
            when {
                Regex("(?m)^new file mode").containsMatchIn(file) -> added += GitRelativePath(after)
                Regex("(?m)^deleted file mode").containsMatchIn(file) -> deleted += GitRelativePath(before)
                before != after -> { deleted += GitRelativePath(before); added += GitRelativePath(after) }
                else -> modified += GitRelativePath(after)
            }
        }
        return GitFilesChangeSet(added, deleted, modified)
    }

    /**
     * Each contiguous run of `+` lines in a hunk becomes one block, numbered in the new file.
     */
    fun toCodeSnippetsChangeSet(patch: String): GitCodeSnippetsChangeSet {
        val blocks = mutableListOf<GitCodeSnippetsChangeSet.Block>()
        var path: String? = null
        var oldLeft = 0
        var newLeft = 0
        var newLine = 0
        var start = -1
        fun close() {
            // Ends the current run: newLine already points past the last added line, so the block
            // ends at newLine - 1.
            if (start >= 0 && path != null) blocks += GitCodeSnippetsChangeSet.Block(GitRelativePath<Any>(path!!), start, newLine - 1)
            start = -1
        }
        for (line in patch.lineSequence()) {
            // Inside a hunk each line uses up its counts: `+` uses a new line, `-` an old one, and
            // a context line (a space or an empty line) uses both.
            if (oldLeft > 0 || newLeft > 0) {
                when (line.firstOrNull()) {
                    '+' -> { if (start < 0) start = newLine; newLine++; newLeft-- }
                    '-' -> { close(); oldLeft-- }
                    '\\' -> {}
                    else -> { close(); newLine++; oldLeft--; newLeft-- }
                }
                // Closes the run when the hunk ends. For example, `@@ -1 +1,2 @@` followed by ` a`
                // and `+b` gives the block 2..2.
                if (oldLeft <= 0 && newLeft <= 0) close()
            } else if (line.startsWith("+++ ")) {
                // git ends the line with a tab when the path holds a space
                path = line.removePrefix("+++ ").removeSuffix("\t").takeIf { it != "/dev/null" }?.removePrefix("b/")
            } else {
                val hunk = HUNK_HEADER.find(line) ?: continue
                oldLeft = hunk.groupValues[1].ifEmpty { "1" }.toInt()
                newLine = hunk.groupValues[2].toInt()
                newLeft = hunk.groupValues[3].ifEmpty { "1" }.toInt()
            }
        }
        close()
        return GitCodeSnippetsChangeSet(blocks)
    }
}
