package ai.grazie.code.vcs.model

/**
 * The runs of added lines of a patch.
 */
data class GitCodeSnippetsChangeSet(val added: List<Block>) {
    /**
     * Lines startLine..endLine (1-based, inclusive) of the new version of the file at path.
     */
    data class Block(val path: GitRelativePath<*>, val startLine: Int, val endLine: Int)
}
