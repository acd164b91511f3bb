/*
 * Maps java.nio paths to a Language by file extension alone; the file's content is never read.
 */
package ai.grazie.code.files.jvm

import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import java.nio.file.Path
import kotlin.io.path.extension

/** Language by file extension (case-insensitive); unknown for any other file. */
object JVMLanguageProvider : LanguageProvider<Path> {
    /**
     * Keys are all lowercase because language() lowercases the extension before the lookup.
     * Several extensions share one language, for example jsx, mjs and cjs all give javaScript.
     */
    private val byExtension = mapOf(
        "kt" to Language.kotlin, "kts" to Language.kotlinScript, "java" to Language.java,
        "py" to Language.python, "ipynb" to Language.jupyter,
        "js" to Language.javaScript, "jsx" to Language.javaScript, "mjs" to Language.javaScript, "cjs" to Language.javaScript,
        "ts" to Language.typeScript, "tsx" to Language.typeScript, "go" to Language.go,
        "tf" to Language.HCL, "hcl" to Language.HCL, "c" to Language.c, "h" to Language.c,
        "cpp" to Language.CPP, "cc" to Language.CPP, "cxx" to Language.CPP, "hpp" to Language.CPP,
        "css" to Language.CSS, "html" to Language.HTML, "htm" to Language.HTML,
    )

    /**
     * The extension is the text after the last dot of the file name, so Main.KT gives kt and
     * Kotlin. A name without a dot gives an empty extension and Language.unknown.
     */
    override suspend fun language(path: Path): Language = byExtension[path.extension.lowercase()] ?: Language.unknown
}
