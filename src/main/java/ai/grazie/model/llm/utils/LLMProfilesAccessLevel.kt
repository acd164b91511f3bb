package ai.grazie.model.llm.utils

/** Which profiles a caller may see: stable ones, also experimental ones, or all including dev ones. */
public enum class LLMProfilesAccessLevel { Stable, Experimental, Dev }
