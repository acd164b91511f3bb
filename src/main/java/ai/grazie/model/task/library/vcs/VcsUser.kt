/*
 * Holds a version-control user's name and email as a kotlinx-serializable value.
 */
package ai.grazie.model.task.library.vcs

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * Both fields are required non-null strings.
 */
@Deprecated(message = "A subject for removal in future releases.")
@Serializable
@SafeJsExport
public class VcsUser(
    val name: String,
    val email: String,
)
