// Stands in for the outside agent framework's file metadata (kind, hidden flag, content type).
package ai.solromex.rag.base.files

data class FileMetadata(val type: FileType, val hidden: Boolean) {
    enum class FileType { File, Directory, Other }

    enum class FileContentType { Text, Binary, Inapplicable }
}
