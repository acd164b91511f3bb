package ai.grazie.code.insight.psi

import com.intellij.platform.syntax.CancellationProvider

import fleet.com.jetbrains.lang.syntax.SyntaxNode

import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive

/**
 * Turns the whole text of one file into its syntax tree.
 */
fun interface Parser {
    /**
     * Pass cancellationProvider(job) so that the parse stops when job is cancelled.
     */
    fun parse(input: CharSequence, cancellationProvider: CancellationProvider): SyntaxNode
}

/**
 * Stops a parse with a CancellationException once the job is no longer active.
 */
fun cancellationProvider(job: Job): CancellationProvider = CancellationProvider { job.ensureActive() }
