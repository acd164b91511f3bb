/*
 * Turns a Java file into the texts of its top-level declarations for completion context. It checks
 * that the file has a document, parses it through the SyntaxNodeProvider, and passes the tree with
 * Java element types to the shared declarationTexts helper.
 */
package ai.grazie.code.features.java.completion.context.providers

import ai.grazie.code.features.jvm.completion.context.declarationTexts
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow

/** The classes, methods and fields a Java file declares at top level, method bodies cut out. */
class PsiJavaDeclarationsProvider<Path, Document>(
    private val documentProvider: DocumentProvider<Path, Document>,
    private val syntaxNodeProvider: SyntaxNodeProvider<Path>,
) {
    suspend fun collectDeclarations(path: Path): Flow<String> {
        // A path with no document gives an empty flow before any parse is tried; a failed parse
        // also gives an empty flow.
        if (documentProvider.document(path) == null) return emptyFlow()
        val file = syntaxNodeProvider.parse(path) ?: return emptyFlow()
        // METHOD is both a declaration type and a function type, and CODE_BLOCK marks the bodies
        // that are cut out. The texts come back as a complete list that is then replayed as a
        // flow.
        return declarationTexts(
            file,
            declarationTypes = setOf(JavaElementType.CLASS, JavaElementType.METHOD, JavaElementType.FIELD),
            functionTypes = setOf(JavaElementType.METHOD),
            bodyTypes = setOf(JavaElementType.CODE_BLOCK),
        ).asFlow()
    }
}
