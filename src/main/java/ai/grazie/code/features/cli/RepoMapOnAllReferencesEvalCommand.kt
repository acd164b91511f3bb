/*
 * A standalone command-line command that builds a reference-based RepoMap for a project directory
 * and times the build. It then prints the ten files most relevant to the space-separated
 * personalization tags given on the command line.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.features.java.cli.completion.context.javaPathsToIgnore
import ai.grazie.code.features.kotlin.cli.completion.context.kotlinPathsToIgnore
import ai.jetbrains.code.features.repomap.cli.buildWorkspaceSnapshot
import ai.jetbrains.code.features.repomap.cli.references.buildRepoMapOnAllReferences

import com.github.ajalt.clikt.core.CliktCommand
import com.github.ajalt.clikt.parameters.arguments.argument
import com.github.ajalt.clikt.parameters.types.path

import kotlin.time.measureTimedValue

import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class RepoMapOnAllReferencesEvalCommand : CliktCommand(name = "repomap-on-references-eval") {
    /**
     * Clikt rejects a path that is missing, is a file or is unreadable before run starts.
     */
    private val project by argument("project", help = "Path to a project").path(mustExist = true, canBeFile = false, mustBeReadable = true)
    private val personalization by argument("personalization", help = "Personalization tags")

    override fun run(): Unit = runBlocking {
        println("Building a RepoMap on all references for $project. Supported languages: Java, Kotlin, Python, JavaScript, TypeScript")

        // The map is frozen in a coroutine launched as a child of runBlocking and is not awaited.
        // The measured time therefore does not wait for the freeze, but runBlocking still waits
        // for it before run returns.
        val (repoMap, time) = measureTimedValue {
            // Only the Java and Kotlin ignore patterns are combined here
            val pathsToIgnore = Regex(listOf(javaPathsToIgnore, kotlinPathsToIgnore).joinToString("|") { "(${it.pattern})" })
            val snapshot = buildWorkspaceSnapshot(project, pathsToIgnore)
            buildRepoMapOnAllReferences(snapshot, this).also {
                launch(block = RepoMapOnAllReferencesEvalCommandRunClosure1x1x1x1(it))
            }
        }

        println("RepoMap is ready in $time")

        println("Top 10 most relevant files to the personalization \"$personalization\"")
        // The tags are split on single spaces into a set, so "ui ui api" becomes {"ui", "api"}.
        // The 10 matches the count in the heading above.
        repoMap.dumpGraph(null, true, 10, System.out, personalization.split(' ').toSet())
    }
}
