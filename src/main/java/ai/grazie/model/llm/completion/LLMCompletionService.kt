package ai.grazie.model.llm.completion

import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.profile.WithLLMProfile
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.utils.attributes.Attributes

import kotlinx.coroutines.flow.Flow

/**
 * API for completions of LLM models.
 */
interface LLMCompletionService : WithLLMProfile {
    /**
     * Completes the code snippet provided by the user.
     *
     * @param prompt Prompt identifier.
     * @param prefix code snippet to be completed.
     * @param postfix code snippet after the [prefix].
     * @param parameters [Attributes] with any additional parameters.
     *
     * @return a [Flow] of [LLMStreamData].
     */
    suspend fun complete(
        prompt: LLMPromptID,
        prefix: String,
        postfix: String = "",
        parameters: Attributes = Attributes.empty,
    ): Flow<LLMStreamData>
}
