package ai.grazie.code.vcs.jvm

/**
 * A git command that exited with a non-zero code; output is what it printed, when kept.
 */
class GitExecutionException(
    val arguments: Array<out String>,
    val exitCode: Int,
    val output: String? = null,
) : RuntimeException("git ${arguments.joinToString(" ")} exited with code $exitCode" + (output?.let { ":\n$it" } ?: ""))
