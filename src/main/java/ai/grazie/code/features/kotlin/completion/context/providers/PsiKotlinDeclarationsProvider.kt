package ai.grazie.code.features.kotlin.completion.context.providers

import ai.grazie.code.features.jvm.completion.context.declarationTexts
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType
import fleet.org.jetbrains.kotlin.KtNodeTypes
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow

/**
 * The classes, objects, functions, properties and type aliases a Kotlin file declares at top level,
 * function bodies cut out; of a Java file (which Kotlin code imports too), its classes, methods and fields.
 */
class PsiKotlinDeclarationsProvider<Path, Document>(
    private val documentProvider: DocumentProvider<Path, Document>,
    private val syntaxNodeProvider: SyntaxNodeProvider<Path>,
) {
    suspend fun collectDeclarations(path: Path): Flow<String> {
        // A path without a document gives nothing, before any parse is tried.
        if (documentProvider.document(path) == null) return emptyFlow()
        // A file that does not parse gives nothing as well.
        val file = syntaxNodeProvider.parse(path) ?: return emptyFlow()
        // Java types are listed with the Kotlin ones, so one provider serves both kinds of file.
        // Accessor and secondary-constructor bodies are cut too; expression bodies such as `= x`
        // are not blocks and stay whole.
        return declarationTexts(
            file,
            declarationTypes = setOf(
                KtNodeTypes.CLASS, KtNodeTypes.OBJECT_DECLARATION, KtNodeTypes.FUN, KtNodeTypes.PROPERTY, KtNodeTypes.TYPEALIAS,
                JavaElementType.CLASS, JavaElementType.METHOD, JavaElementType.FIELD,
            ),
            functionTypes = setOf(KtNodeTypes.FUN, KtNodeTypes.SECONDARY_CONSTRUCTOR, KtNodeTypes.PROPERTY_ACCESSOR, JavaElementType.METHOD),
            bodyTypes = setOf(KtNodeTypes.BLOCK, JavaElementType.CODE_BLOCK),
        ).asFlow()
    }
}
