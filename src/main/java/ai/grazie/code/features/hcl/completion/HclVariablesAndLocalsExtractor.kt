/*
 * Packs the HCL variable and locals blocks that a provider finds for one context path into a
 * single collected context, and emits it only when at least one block exists. By default the
 * provider is a regex-based one built over the same document provider.
 */
package ai.grazie.code.features.hcl.completion

import ai.grazie.code.features.common.completion.context.CodeSnippetKey
import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.ContextType
import ai.grazie.code.features.common.completion.context.extractor.FromPathContextExtractor
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.features.hcl.completion.providers.HclVariablesProvider
import ai.grazie.code.features.hcl.completion.providers.RegexHclVariablesProvider
import ai.solromex.rag.base.files.DocumentProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.toList

class HclVariablesAndLocalsExtractor<Path, Document>(
    private val documentProvider: DocumentProvider<Path, Document>,
    private val variablesProvider: HclVariablesProvider<Path> =
        RegexHclVariablesProvider(documentProvider),
) : FromPathContextExtractor<Path> {
    companion object {
        /**
         * Every context this extractor emits carries this shared type tag.
         */
        val contextType: ContextType = ContextType(
            id = "hcl-variables-and-locals",
            title = "VariablesAndLocals",
        )
    }

    override suspend fun FlowCollector<CollectedContext<Path>>.emitContextsFromPath(
        path: ContextPath<Path>,
    ) {
        variablesProvider.collectVariableAndLocalsBlocks(path.path)
            .toCollectedContext(path)
            ?.let { emit(it) }
    }

    private suspend fun Flow<String>.toCollectedContext(
        path: ContextPath<Path>,
    ): CollectedContext<Path>? {
        // The whole flow is drained first, so nothing is emitted until the provider's flow
        // completes.
        val blocks = toList()

        // When there are no blocks this returns null, and the caller's let skips the emit.
        if (blocks.isEmpty()) {
            return null
        }

        return CollectedContext(
            path = path.path,
            content = blocks.joinToString(separator = "\n"),
            origin = path.origin,
            type = contextType,
        ).apply {
            // The joined text is also stored under CodeSnippetKey.
            put(CodeSnippetKey, content)
        }
    }
}
