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
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class LlmLicenseModelTest {
    @Test
    fun `licence upgrades follow the table, and any non-AI licence may move to an AI one`() {
        val ai = LicenseType.JetBrainsAI.Individual
        assertTrue(LicenseType.isUpgradeAllowed(LicenseType.IdeServices.prepaid, ai.airPreview))
        assertTrue(LicenseType.isUpgradeAllowed(ai.pro, LicenseType.JetBrainsAI.Organizational.freeTier))
        assertFalse(LicenseType.isUpgradeAllowed(ai.freeTier, ai.trial))
        assertFalse(LicenseType.isUpgradeAllowed(LicenseType.TeamCity.cloud, LicenseType.IdeServices.prepaid))
    }

    @Test
    @Suppress("DEPRECATION")
    fun `chat context is priced at the context rate and generation at the generation rate`() = runBlocking {
        val words = object : LLMTokenCounter {
            override suspend fun countContextTokens(chat: LLMChat, config: LLMConfig) = count(chat.messages.map { it.text })
            override suspend fun countGenerationTokens(data: LLMStreamData) = count(listOf((data as LLMStreamText).content))
            override fun count(texts: List<String>) = texts.sumOf { it.split(" ").size }
        }
        val budgeting = LLMChatBudgeting(LLMPerTokenPricing(LLMPerTokenPricing.Rate(Credits(2.0)), LLMPerTokenPricing.Rate(Credits(3.0))), words)
        val chat = LLMChat(listOf(LLMChatMessage(LLMChatRole.System, "be brief"), LLMChatMessage(LLMChatRole.User, "hi")))
        assertEquals(LLMBudget(Credits(6.0), 3), budgeting.context(chat))
        assertEquals(LLMBudget(Credits(6.0), 2), budgeting.generation(LLMStreamText("a b", 0)))

        val info = BudgetInfo(Credits(1.0), Credits(2.0), cacheReadPrice = Credits(0.5))
        assertEquals(Credits(1.5), info.context())
        assertEquals(Credits(0.0), info.tools())
    }
}
