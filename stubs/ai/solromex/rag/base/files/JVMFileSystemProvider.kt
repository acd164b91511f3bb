// Stands in for the outside agent framework's java.nio file system (read-only).
package ai.solromex.rag.base.files

import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.nio.charset.CodingErrorAction
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.invariantSeparatorsPathString
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object JVMFileSystemProvider {
    object ReadOnly : FileSystemProvider.ReadOnly<Path> {
        override suspend fun list(path: Path): List<Path> = withContext(Dispatchers.IO) {
            Files.list(path).use { it.toList() }.sortedBy { it.fileName.toString() }
        }

        override fun parent(path: Path): Path? = path.parent

        override fun name(path: Path): String = path.fileName?.toString() ?: ""

        override suspend fun metadata(path: Path): FileMetadata? = withContext(Dispatchers.IO) {
            if (!Files.exists(path)) return@withContext null
            val type = when {
                Files.isDirectory(path) -> FileMetadata.FileType.Directory
                Files.isRegularFile(path) -> FileMetadata.FileType.File
                else -> FileMetadata.FileType.Other
            }
            // Normalized first, so a root given as "." is not taken for a dot-named entry.
            FileMetadata(type, Files.isHidden(path.toAbsolutePath().normalize()))
        }

        override suspend fun getFileContentType(path: Path): FileMetadata.FileContentType = withContext(Dispatchers.IO) {
            if (!Files.isRegularFile(path)) return@withContext FileMetadata.FileContentType.Inapplicable
            val head = Files.newInputStream(path).use { it.readNBytes(8192) }
            val decoder = Charsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
            // Not the end of input, so a character cut at the 8 KB border is not an error.
            val utf8 = !decoder.decode(ByteBuffer.wrap(head), CharBuffer.allocate(head.size), false).isError
            if (utf8 && 0.toByte() !in head) FileMetadata.FileContentType.Text else FileMetadata.FileContentType.Binary
        }

        override fun toAbsolutePathString(path: Path): String = path.toAbsolutePath().normalize().toString()

        override fun fromAbsolutePathString(path: String): Path = Path.of(path)

        override fun joinPath(base: Path, relative: String): Path = base.resolve(relative)

        override fun relativize(root: Path, path: Path): String? {
            val absoluteRoot = root.toAbsolutePath().normalize()
            val absolutePath = path.toAbsolutePath().normalize()
            if (!absolutePath.startsWith(absoluteRoot)) return null
            return absoluteRoot.relativize(absolutePath).invariantSeparatorsPathString
        }

        override suspend fun size(path: Path): Long = withContext(Dispatchers.IO) { Files.size(path) }

        override suspend fun readBytes(path: Path): ByteArray = withContext(Dispatchers.IO) { Files.readAllBytes(path) }
    }
}
