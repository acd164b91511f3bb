package ai.grazie.code.features.embark.context.extractor

import ai.grazie.code.features.embark.EmbarkQuery

/** The warning logged when the file of an embark result can't be read. */
class EmbarkContextExtractorEmitContextsFromPathFileContentClosure3x2x1<Path>(
    private val result: EmbarkQuery.SearchResult<Path>,
) : () -> Any? {
    /**
     * The text is built on each call, not when the object is constructed.
     */
    override fun invoke(): Any? = "Failed to read ${result.path} for embark result ${result.startOffset}..${result.endOffset}"
}
