/*
 * Turns a missing chat or completion service into a badRequest error, so callers get a non-null
 * service or the profile ID in the message.
 */
package ai.grazie.model.llm.utils

import ai.grazie.model.cloud.exceptions.badRequest
import ai.grazie.model.llm.chat.v5.LLMChatService
import ai.grazie.model.llm.completion.LLMCompletionService
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.provider.LLMServiceProvider

fun LLMServiceProvider.getChat(profileID: LLMProfileID): LLMChatService =
    getChats(profileID) ?: badRequest("No profile with ID $profileID")


fun LLMServiceProvider.getCompletion(profileID: LLMProfileID): LLMCompletionService =
    completions(profileID) ?: badRequest("No profile with ID $profileID")
