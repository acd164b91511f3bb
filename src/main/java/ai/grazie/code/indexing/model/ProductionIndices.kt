package ai.grazie.code.indexing.model

/** The indices a gateway keeps for every indexed repository. */
object ProductionIndices {
    /**
     * The id names the index, so changing it points at a different index.
     */
    data object CodeBlocks : IndexAlias {
        override val id: String = "code-blocks"
    }

    data object Symbols : IndexAlias {
        override val id: String = "symbols"
    }

    data object Files : IndexAlias {
        override val id: String = "files"
    }
}
