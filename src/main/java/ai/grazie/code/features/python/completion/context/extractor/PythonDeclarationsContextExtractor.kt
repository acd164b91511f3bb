/*
 * Builds declaration context for a single context path. The path is passed to the declarations
 * provider with options fixed at construction, and the resulting flow is wrapped into one
 * CollectedContext together with the path and its origin, which is then emitted downstream.
 */
package ai.grazie.code.features.python.completion.context.extractor

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.ContextType
import ai.grazie.code.features.common.completion.context.extractor.FromPathContextExtractor
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.features.python.completion.context.providers.PythonDeclarationsProvider
import ai.grazie.code.features.python.completion.context.providers.toCollectedContext
import kotlinx.coroutines.flow.FlowCollector

class PythonDeclarationsContextExtractor<Path : Any>(
    private val declarationsProvider: PythonDeclarationsProvider<Path>,
    private val declarationOptions: PythonDeclarationsProvider.DeclarationOptions =
        PythonDeclarationsProvider.DeclarationOptions(),
) : FromPathContextExtractor<Path> {
    override suspend fun FlowCollector<CollectedContext<Path>>.emitContextsFromPath(path: ContextPath<Path>) {
        val flow = declarationsProvider.collectDeclarations(path.path, declarationOptions)
        val context = flow.toCollectedContext(path.path, path.origin)
        // This runs once per path and does not check whether the declaration flow has any items.
        emit(context)
    }

    override suspend fun prepare(origin: Path, offset: Int) {
        super.prepare(origin, offset)
    }

    companion object {
        val contextType: ContextType = ContextType("python-declarations", "Declarations")
    }
}
