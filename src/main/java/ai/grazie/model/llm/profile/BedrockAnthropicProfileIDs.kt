/*
 * Declares fixed Bedrock Anthropic profile identifiers as properties of one object, each wrapping
 * a literal ID string in an LLMProfileID, and gathers all nine into one experimental list.
 */
package ai.grazie.model.llm.profile

import ai.grazie.model.llm.annotation.ExperimentalLLM
import ai.grazie.utils.multiplatform.SafeJsExport

@SafeJsExport
public object BedrockAnthropicProfileIDs {

    /**
     * The ID string is the only constructor argument, so renaming this Kotlin property leaves the
     * identifier itself unchanged.
     */
    public val Claude_4_Sonnet: LLMProfileID =
        LLMProfileID(ID = "bedrock-anthropic-claude-4-sonnet")

    public val Claude_4_1_Opus: LLMProfileID =
        LLMProfileID(ID = "bedrock-anthropic-claude-4.1-opus")

    public val Claude_4_5_Sonnet: LLMProfileID =
        LLMProfileID(ID = "bedrock-anthropic-claude-4-5-sonnet")

    public val Claude_4_5_Haiku: LLMProfileID =
        LLMProfileID(ID = "bedrock-anthropic-claude-4-5-haiku")

    public val Claude_4_5_Opus: LLMProfileID =
        LLMProfileID(ID = "bedrock-anthropic-claude-4-5-opus")

    public val Claude_4_6_Opus: LLMProfileID =
        LLMProfileID(ID = "bedrock-anthropic-claude-4-6-opus")

    public val Claude_4_6_Sonnet: LLMProfileID =
        LLMProfileID(ID = "bedrock-anthropic-claude-4-6-sonnet")

    public val Claude_4_7_Opus: LLMProfileID =
        LLMProfileID(ID = "bedrock-anthropic-claude-4-7-opus")

    /**
     * Declare new constants above the list and add them to it by hand: object properties
     * initialize in source order, so one declared after the list would still be null when the list
     * is built.
     */
    public val Claude_4_8_Opus: LLMProfileID =
        LLMProfileID(ID = "bedrock-anthropic-claude-4-8-opus")

    /**
     * Immutable list of all BedrockAnthropic [profile IDs][LLMProfileID].
     */
    @ExperimentalLLM
    public val all: List<LLMProfileID> = listOf(
        Claude_4_Sonnet,
        Claude_4_1_Opus,
        Claude_4_5_Sonnet,
        Claude_4_5_Haiku,
        Claude_4_5_Opus,
        Claude_4_6_Opus,
        Claude_4_6_Sonnet,
        Claude_4_7_Opus,
        Claude_4_8_Opus
    )
}
