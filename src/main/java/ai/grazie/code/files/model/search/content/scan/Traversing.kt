/*
 * Walks a file tree depth-first from currentPath and emits, as a cold flow, every text file whose
 * content the caller's query matches. The filter is consulted per path, and failures to read or
 * list are logged and skipped rather than ending the walk.
 */
package ai.grazie.code.files.model.search.content.scan

import ai.grazie.code.files.model.isDirectory
import ai.grazie.code.files.model.isFile
import ai.grazie.code.files.model.search.content.ContentMatch
import ai.solromex.rag.base.files.DocumentProvider
import ai.solromex.rag.base.files.FileMetadata
import ai.solromex.rag.base.files.FileSystemProvider
import ai.solromex.rag.base.files.filter.TraversalFilter
import ai.solromex.rag.base.files.readText
import io.github.oshai.kotlinlogging.KotlinLogging
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

private val logger = KotlinLogging.logger { }

fun <Path> searchRecursively(
    fs: FileSystemProvider.ReadOnly<Path>,
    currentPath: Path,
    query: suspend (Path, String) -> List<DocumentProvider.DocumentRange>,
    filter: TraversalFilter<Path>
): Flow<ContentMatch<Path>> = flow {
    // Checked first, so a hidden directory is never listed and its whole subtree is pruned.
    if (filter.hide(currentPath, fs)) {
        return@flow
    }

    if (fs.isFile(currentPath)) {
        try {
            // Non-text files end here without being read or passed to the query.
            if (fs.getFileContentType(currentPath) != FileMetadata.FileContentType.Text) {
                return@flow
            }

            val content = fs.readText(currentPath)

            val matches = query(currentPath, content)

            // Files with no matching ranges emit nothing.
            if (matches.isNotEmpty()) {
                emit(ContentMatch(currentPath, matches))
            }
        } catch (e: CancellationException) {
            // Cancellation must propagate instead of being logged as a read failure
            throw e
        } catch (e: IllegalArgumentException) {
            // The query's timeout cancels the whole search, so it is not logged as a read failure either
            throw e
        } catch (exception: Throwable) {
            logger.warn(exception) { "Failed to read file $currentPath: ${exception.message}" }
        }

        return@flow
    }

    // Paths that are neither file nor directory produce no output.
    if (!fs.isDirectory(currentPath)) {
        return@flow
    }

    val children = try {
        fs.list(currentPath)
    } catch (e: CancellationException) {
        throw e
    } catch (exception: Throwable) {
        logger.warn(exception) { "Failed to list directory $currentPath: ${exception.message}" }
        // An unlistable directory is treated as empty, so its subtree is skipped.
        emptyList()
    }

    for (child in children) {
        // emitAll collects each child's flow fully before the next starts, so results arrive in
        // listing order.
        emitAll(searchRecursively(fs, child, query, filter))
    }
}
