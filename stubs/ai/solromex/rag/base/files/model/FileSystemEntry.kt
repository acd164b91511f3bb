// Stands in for the outside agent framework's file-system entry model (ai.solromex.rag.base.files.model):
// a file or directory as shown to a model.
package ai.solromex.rag.base.files.model

import ai.solromex.rag.base.files.FileMetadata
import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.serialization.Serializable

@Serializable
data class FileSystemEntry(
    val path: String,
    val name: String,
    val type: FileMetadata.FileType,
    val hidden: Boolean,
    val size: Long? = null,
)

/** The entry of [path]; files carry their size. */
suspend fun <Path> FileSystemProvider.ReadOnly<Path>.buildFileSystemEntry(path: Path, metadata: FileMetadata): FileSystemEntry =
    FileSystemEntry(
        toAbsolutePathString(path),
        name(path),
        metadata.type,
        metadata.hidden,
        if (metadata.type == FileMetadata.FileType.File) size(path) else null,
    )
