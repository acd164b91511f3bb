/*
 * Gives display names to the Bedrock Anthropic profile ids.
 */
package ai.grazie.model.llm.utils

import ai.grazie.model.llm.profile.BedrockAnthropicProfileIDs
import ai.grazie.model.llm.profile.LLMProfileID

/** The names to show for known profiles. */
public object ProfileNames {
    /**
     * The with block lets the ids be written without their object prefix; an id that is not a key
     * here has no name in this map, so a lookup gives null.
     */
    public val profileIDtoName: Map<LLMProfileID, String> = with(BedrockAnthropicProfileIDs) {
        mapOf(
            Claude_4_Sonnet to "Claude 4 Sonnet (Bedrock)",
            Claude_4_1_Opus to "Claude 4.1 Opus (Bedrock)",
            Claude_4_5_Sonnet to "Claude 4.5 Sonnet (Bedrock)",
            Claude_4_5_Haiku to "Claude 4.5 Haiku (Bedrock)",
            Claude_4_5_Opus to "Claude 4.5 Opus (Bedrock)",
            Claude_4_6_Opus to "Claude 4.6 Opus (Bedrock)",
            Claude_4_6_Sonnet to "Claude 4.6 Sonnet (Bedrock)",
            Claude_4_7_Opus to "Claude 4.7 Opus (Bedrock)",
            Claude_4_8_Opus to "Claude 4.8 Opus (Bedrock)",
        )
    }
}
