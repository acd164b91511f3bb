/*
 * Declares the splitting strategies as singleton objects, each pairing a string id with a
 * description of where the middle part of a split starts and ends. A strategy is public unless it
 * marks itself internal; Unknown is the only internal one, and its description cannot be read.
 */
package ai.grazie.code.features.common.cli.completion.splitting

interface SplittingStrategy {
    val id: String
    val description: String
    /**
     * Defaults to false, so a strategy is treated as public unless it overrides this; among the
     * objects here only Unknown does.
     */
    val internal: Boolean get() = false

    object BlockBeginning : SplittingStrategy {
        override val id = "BLOCK_BEGINNING"
        override val description = "Middle includes block body. Block is determined by a language."
    }

    object MiddleOfToken : SplittingStrategy {
        override val id = "TOKEN_MIDDLE"
        override val description = "Middle starts mid-token but not in whitespace and not at the start and the end of a token, ends at the end of the current line, immediately, block's end or a random 2-10 line within it."
    }

    object MiddleOfLine : SplittingStrategy {
        override val id = "LINE_MIDDLE"
        override val description = "Middle starts in a random place but not mid-token post-left whitespaces, ends at the end of the current line, immediately, block's end or a random 2-10 line within it."
    }

    object LineBeginning : SplittingStrategy {
        override val id = "LINE_BEGINNING"
        override val description = "Middle starts at the line beginning post-left whitespaces, ends at the end of the current line, immediately, block's end or a random 2-10 line within it."
    }

    object Unknown : SplittingStrategy {
        override val id = "UNKNOWN"
        /**
         * Reading this throws IllegalStateException from error(), so callers must check internal
         * before listing descriptions.
         */
        override val description: String get() = error("Should not be called")
        override val internal get() = true
    }
}
