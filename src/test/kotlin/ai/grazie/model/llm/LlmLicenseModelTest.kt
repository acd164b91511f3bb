/*
 * Checks several model rules, each built from small in-memory objects. One test covers the
 * licence-upgrade table. Another covers token-based pricing with a word-counting token counter.
 * The last covers profile lookup failures and the exclusion of experimental profiles from the
 * Stable access level.
 */
package ai.grazie.model.llm

import ai.grazie.license.LicenseType
import ai.grazie.license.isUpgradeAllowed
import ai.grazie.model.llm.bdg.LLMBudget
import ai.grazie.model.llm.bdg.LLMChatBudgeting
import ai.grazie.model.llm.bdg.pricing.BudgetInfo
import ai.grazie.model.llm.bdg.pricing.LLMPerTokenPricing
import ai.grazie.model.llm.bdg.pricing.context
import ai.grazie.model.llm.bdg.pricing.tools
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.chat.v5.LLMChatMessage
import ai.grazie.model.llm.chat.v5.LLMChatRole
import ai.grazie.model.llm.credits.Credits
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.data.stream.LLMStreamText
import ai.grazie.model.llm.parameters.LLMConfig
import ai.grazie.model.llm.tokens.LLMTokenCounter
import ai.grazie.model.cloud.exceptions.HTTPStatusException
import ai.grazie.model.llm.definitions.ChatDefinition
import ai.grazie.model.llm.definitions.CompletionDefinition
import ai.grazie.model.llm.definitions.LLMFeatureDefinitions
import ai.grazie.model.llm.definitions.LLMParameterDefinition
import ai.grazie.model.llm.marker.ExperimentalMarker
import ai.grazie.model.llm.profile.LLMProfile
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.profile.dto.v3.toDTOv3
import ai.grazie.model.llm.provider.LLMServiceProvider
import ai.grazie.model.llm.provider.getProfileOrFail
import ai.grazie.model.llm.utils.LLMProfilesAccessLevel
import ai.grazie.model.llm.utils.getChat
import ai.grazie.model.llm.utils.getSupportedProfiles
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class LlmLicenseModelTest {
    @Test
    fun `licence upgrades follow the table, and any non-AI licence may move to an AI one`() {
        val ai = LicenseType.JetBrainsAI.Individual
        // A move from a non-AI licence to an AI licence is allowed.
        assertTrue(LicenseType.isUpgradeAllowed(LicenseType.IdeServices.prepaid, ai.airPreview))
        assertTrue(LicenseType.isUpgradeAllowed(ai.pro, LicenseType.JetBrainsAI.Organizational.freeTier))
        // Going from the free tier to a trial is refused.
        assertFalse(LicenseType.isUpgradeAllowed(ai.freeTier, ai.trial))
        // Neither licence is an AI licence, so the general rule does not apply and the table
        // refuses the move.
        assertFalse(LicenseType.isUpgradeAllowed(LicenseType.TeamCity.cloud, LicenseType.IdeServices.prepaid))
    }

    @Test
    @Suppress("DEPRECATION")
    fun `chat context is priced at the context rate and generation at the generation rate`() = runBlocking {
        // Counts one token per space-separated word, so the expected budgets can be worked out by
        // hand.
        val words = object : LLMTokenCounter {
            override suspend fun countContextTokens(chat: LLMChat, config: LLMConfig) = count(chat.messages.map { it.text })
            override suspend fun countGenerationTokens(data: LLMStreamData) = count(listOf((data as LLMStreamText).content))
            override fun count(texts: List<String>) = texts.sumOf { it.split(" ").size }
        }
        // The first rate, 2 credits per token, prices the context and the second, 3 credits, the
        // generation.
        val budgeting = LLMChatBudgeting(LLMPerTokenPricing(LLMPerTokenPricing.Rate(Credits(2.0)), LLMPerTokenPricing.Rate(Credits(3.0))), words)
        val chat = LLMChat(listOf(LLMChatMessage(LLMChatRole.System, "be brief"), LLMChatMessage(LLMChatRole.User, "hi")))
        // "be brief" is 2 words and "hi" is 1, so 3 tokens at 2 credits give 6.
        assertEquals(LLMBudget(Credits(6.0), 3), budgeting.context(chat))
        // "a b" is 2 tokens at 3 credits, which is 6.
        assertEquals(LLMBudget(Credits(6.0), 2), budgeting.generation(LLMStreamText("a b", 0)))

        val info = BudgetInfo(Credits(1.0), Credits(2.0), cacheReadPrice = Credits(0.5))
        assertEquals(Credits(1.5), info.context())
        assertEquals(Credits(0.0), info.tools())
    }

    @Test
    fun `a missing profile fails with its id, as a bad request for services, and trial profiles stay out of Stable`() {
        val definitions = LLMFeatureDefinitions(
            ChatDefinition(listOf(LLMChatRole.User), LLMParameterDefinition(emptyList())), CompletionDefinition(LLMParameterDefinition(emptyList()))
        )
        val stable = LLMProfile(LLMProfileID("stable"), LLMType.OpenAI, setOf(LLMProfile.Feature.Chat), definitions)
        // Implementing ExperimentalMarker is what marks this profile as a trial.
        val trial = object : LLMProfile(LLMProfileID("trial"), LLMType.Google, setOf(LLMProfile.Feature.Chat), definitions), ExperimentalMarker {}
        val provider = object : LLMServiceProvider {
            override val profiles = listOf(stable, trial)
            // No service is ever needed: each lookup below fails or only filters profiles.
            override fun service(profile: LLMProfile): LLMService = error("no service in this test")
        }
        val missing = LLMProfileID("gone")
        // getChat reports a missing profile as a bad request whose message names the id.
        assertEquals("No profile with ID gone", assertFailsWith<HTTPStatusException.BadRequest> { provider.getChat(missing) }.message)
        // getProfileOrFail fails the same lookup with an IllegalStateException instead.
        assertEquals("Failed to get gone", assertFailsWith<IllegalStateException> { provider.getProfileOrFail(missing) }.message)
        // The experimental profile is filtered out at the Stable level.
        assertEquals(listOf(stable), provider.getSupportedProfiles(LLMProfilesAccessLevel.Stable))
        assertTrue(trial.toDTOv3().isExperimental)
    }
}
