/*
 * Signals an operation that failed across retry attempts, keeping the given failure as its cause.
 */
package ai.grazie.model.cloud.exceptions

public class BackoffException(attempts: Int, public override val cause: Throwable) : RuntimeException(
    buildString {
        append("Failed to execute operation with backoff in $attempts attempts.")
        cause.message?.let { append(" Error message: \"$it\".") }
    },
    cause
)
