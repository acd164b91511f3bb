package ai.grazie.code.features.common.completion

/** A code feature served by the AI gateway (such as embark search), as opposed to one computed locally. */
interface AiCodeFeature
