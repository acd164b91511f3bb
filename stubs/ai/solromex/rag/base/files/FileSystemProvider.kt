// Stands in for the outside agent framework's file-system API (read-only provider and readText).
package ai.solromex.rag.base.files

interface FileSystemProvider {
    interface ReadOnly<Path> {
        /** Children of a directory, sorted by name. */
        suspend fun list(path: Path): List<Path>
        fun parent(path: Path): Path?
        fun name(path: Path): String
        /** Null when the path does not exist. */
        suspend fun metadata(path: Path): FileMetadata?
        suspend fun getFileContentType(path: Path): FileMetadata.FileContentType
        fun toAbsolutePathString(path: Path): String
        fun fromAbsolutePathString(path: String): Path
        fun joinPath(base: Path, relative: String): Path
        /** Path relative to root with '/' separators, or null when path is outside root. */
        fun relativize(root: Path, path: Path): String?
        suspend fun size(path: Path): Long
        suspend fun readBytes(path: Path): ByteArray
    }
}

suspend fun <Path> FileSystemProvider.ReadOnly<Path>.readText(path: Path): String = readBytes(path).decodeToString()
