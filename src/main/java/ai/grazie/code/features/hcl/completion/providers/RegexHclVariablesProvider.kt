package ai.grazie.code.features.hcl.completion.providers

import ai.grazie.code.files.model.textByPath
import ai.solromex.rag.base.files.DocumentProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow

/**
 * Finds the blocks by a regex over the text: a line starting with `variable "name" {` or `locals {`
 * opens a block that ends at its matching closing brace (braces in strings and comments are counted too).
 */
class RegexHclVariablesProvider<Path, Document>(
    private val documentProvider: DocumentProvider<Path, Document>,
) : HclVariablesProvider<Path> {
    override suspend fun collectVariableAndLocalsBlocks(path: Path): Flow<String> {
        // An unreadable path yields no blocks rather than an error.
        val text = documentProvider.textByPath(path) ?: return emptyFlow()
        return blockStart.findAll(text).mapNotNull { match ->
            var depth = 0
            // The scan starts at the match's last character, the opening brace, so depth is 1
            // right after it. A block that never closes before the end of the text gives null and
            // is dropped.
            for (i in match.range.last until text.length) {
                when (text[i]) {
                    '{' -> depth++
                    '}' -> if (--depth == 0) return@mapNotNull text.substring(match.groups[1]!!.range.first, i + 1)
                }
            }
            null
        }.toList().asFlow()
    }

    private companion object {
        val blockStart = Regex("""^[ \t]*(variable[ \t]+"[^"\n]*"|locals)[ \t]*\{""", RegexOption.MULTILINE)
    }
}
