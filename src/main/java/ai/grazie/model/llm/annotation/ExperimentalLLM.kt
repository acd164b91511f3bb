package ai.grazie.model.llm.annotation

/** An API that may still change. */
@RequiresOptIn(message = "This LLM API may still change.", level = RequiresOptIn.Level.WARNING)
public annotation class ExperimentalLLM
