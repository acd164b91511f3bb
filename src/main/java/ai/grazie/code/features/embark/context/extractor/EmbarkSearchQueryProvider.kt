package ai.grazie.code.features.embark.context.extractor

import ai.grazie.code.features.common.completion.context.path.ContextPath
import kotlinx.coroutines.flow.Flow

/** The search queries to send to embark for the context of a path. */
interface EmbarkSearchQueryProvider<Path> {
    /**
     * One path may yield any number of queries, including none.
     */
    suspend fun queries(path: ContextPath<Path>): Flow<String>
}
