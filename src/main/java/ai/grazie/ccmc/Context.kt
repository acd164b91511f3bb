package ai.grazie.ccmc

import kotlinx.serialization.Serializable

/** What a commit-message completion knows besides the text typed so far; written with its kind as "type". */
@Serializable
sealed interface Context
