package ai.grazie.model.llm.profile.dto.v9

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/** The media (by MIME type) a chat model takes besides text. */
@SafeJsExport
@Serializable
data class MediaDataDefinitionDTO(val mimeTypes: Collection<String>)
