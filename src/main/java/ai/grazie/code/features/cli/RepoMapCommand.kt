/*
 * Runs an interactive console over a RepoMap, which a subclass builds through buildRepoMap. run
 * times the build, prints a usage text, then reads standard input line by line, taking the first
 * space-separated word as the command and the rest as arguments. Each command queries the map with
 * dumpGraph, getScores, getMostImportantFiles or getImportantFilesFor, or asks for similar places.
 * parseRootAndLimit turns optional path and limit arguments into a pair, and printPaths prints
 * files with their scores. The project argument is the default root.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.insight.model.SourcePosition
import ai.jetbrains.code.features.repomap.RepoMap
import com.github.ajalt.clikt.core.CliktCommand
import com.github.ajalt.clikt.parameters.arguments.argument
import com.github.ajalt.clikt.parameters.types.path
import java.io.BufferedReader
import java.io.InputStreamReader
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.io.path.isDirectory
import kotlin.time.measureTimedValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Command Line Interface for RepoMap feature using Clikt library.
 */
abstract class RepoMapCommand(name: String) : CliktCommand(name = name) {
    /**
     * Clikt rejects a missing, unreadable or non-directory path before run starts, so project is
     * always a readable directory here.
     */
    protected val project by argument("project", help = "Path to a project")
        .path(mustExist = true, canBeFile = false, mustBeReadable = true)

    /**
     * Receives the runBlocking scope from run, so any coroutines it launches are children that run
     * waits for before returning.
     */
    abstract suspend fun buildRepoMap(cs: CoroutineScope): RepoMap<Path, *>

    override fun run(): Unit = runBlocking {
        // Build the RepoMap
        val timedMap = measureTimedValue {
            // The measured time covers buildRepoMap and the launch call only, because launch
            // returns without waiting for its closure. The closure is handed the freshly built
            // map.
            buildRepoMap(this).apply {
                launch(block = RepoMapCommandRunRepoMapClosure1x1x1x1(this))
            }
        }
        val repoMap = timedMap.value
        println("RepoMap has been provided in ${timedMap.duration}")
        val helpMessage = """Usage:
  nodes [<path|limit>]: prints RepoMap's nodes and their score
    * path (optional) is used as a filter -- only the passed path's recursive children are printed
    * limit (optional) - maximum number of nodes to display
    * can be used as: nodes, nodes <path>, nodes <limit>, nodes <path> <limit>
  nodes-edges [<path|limit>]: prints entire RepoMap
    * path (optional) is used as a filter -- only the passed path's recursive children are printed
    * limit (optional) - maximum number of nodes to display
    * can be used as: nodes-edges, nodes-edges <path>, nodes-edges <limit>, nodes-edges <path> <limit>
  most-important <path> [<limit>]: prints the most important files inside the passed directory or for the passed file
    * path (required) - directory or file to analyze
    * limit (optional) - maximum number of files to display (default: 10)
  most-important-rec <path> [<limit>]: prints the most important files inside the passed directory including all its subdirectories
    * path (required) - directory to analyze
    * limit (optional) - maximum number of files to display (default: 10)
  relevant <limit> [<personalization>]: prints the most relevant files to the given personalization string
    * limit (required) - maximum number of files to display
    * personalization (optional) - string to personalize the most relevant files with, e.g. "repo map"
  similar-places <path> <offset>: finds similar places in the codebase to the given file at the specified offset
    * path (required) - file to analyze
    * offset (required) - position in the file (character offset)
  help: prints this help message
  exit: exits the program"""

        println(helpMessage)
        // Reading stops at end of input or on "exit". An empty line splits to a single empty word,
        // so it matches no command and is ignored, as is any unknown word.
        BufferedReader(InputStreamReader(System.`in`)).useLines { lines ->
            lines.forEach { line ->
                val args = line.split(' ')
                when (args.first()) {
                    "nodes" -> {
                        val (dir, limit) = parseRootAndLimit(args)
                        // dumpGraph receives true here and false for nodes-edges; the help text
                        // ties these to printing nodes only versus nodes with edges.
                        repoMap.dumpGraph(dir ?: project, true, limit, System.out)
                    }

                    "nodes-edges" -> {
                        val (dir, limit) = parseRootAndLimit(args)
                        repoMap.dumpGraph(dir ?: project, false, limit, System.out)
                    }

                    "relevant" -> {
                        // Works on the raw line rather than args. For "relevant 5 repo map", args2
                        // is "5 repo map", limit is 5 and nodes is {"repo", "map"}. A bare
                        // "relevant" has no "relevant " to split on, so args2 stays "relevant" and
                        // limit is null.
                        val args2 = line.substringAfter("relevant ").trim()
                        val limit = args2.substringBefore(' ').toIntOrNull()
                        
                        if (limit != null) {
                            // With only a limit, as in "relevant 5", args2 has no space and the
                            // personalization set is empty. filter drops the empty words that
                            // repeated spaces produce.
                            val nodes = if (args2.isNotEmpty() && args2.contains(' ')) {
                                args2.substringAfter(' ').split(' ').filter(String::isNotEmpty).toSet()
                            } else {
                                setOf()
                            }
                            
                            val output = System.out
                            repoMap.dumpGraph(project, true, limit, output, nodes)
                        } else {
                            println("Error: relevant command requires a limit as first argument")
                        }
                    }

                    "most-important" -> {
                        val (root, limit) = parseRootAndLimit(args)
                        // Prints an error when no path is given or the first argument parses as
                        // an integer, because parseRootAndLimit then returns a null root.
                        if (root == null) {
                            println("Error: most-important command requires a path")
                            return@forEach
                        }

                        // A directory gets its most important files non-recursively. A file, or a
                        // path that does not exist, goes to getImportantFilesFor. A limit is used
                        // only when given after the path; otherwise it defaults to 10.
                        if (root.isDirectory()) {
                            val scores = repoMap.getScores()
                            printPaths(repoMap.getMostImportantFiles(root, limit ?: 10, false), scores)
                        } else {
                            val scores = repoMap.getScores()
                            printPaths(repoMap.getImportantFilesFor(root, limit ?: 10), scores)
                        }
                    }

                    "most-important-rec" -> {
                        val (root, limit) = parseRootAndLimit(args)
                        if (root == null) {
                            println("Error: most-important-rec command requires a path")
                            return@forEach
                        }

                        if (root.isDirectory()) {
                            val scores = repoMap.getScores()
                            printPaths(repoMap.getMostImportantFiles(root, limit ?: 10, true), scores)
                        } else {
                            // The recursive variant accepts only directories. A file path, or one
                            // that does not exist, gets this message.
                            println("Files are not supported")
                        }
                    }
                    
                    "similar-places" -> {
                        if (args.size < 3) {
                            println("Error: similar-places command requires a path and an offset")
                            println("Usage: similar-places <path> <offset>")
                            return@forEach
                        }
                        
                        // Paths.get resolves a relative path against the process working
                        // directory, not against project.
                        val filePath = Paths.get(args[1])
                        val offset = args[2].toIntOrNull()
                        
                        if (offset == null) {
                            println("Error: offset must be an integer")
                            return@forEach
                        }
                        
                        // The nested runBlocking blocks the input loop until the search returns
                        // its list.
                        val similarPlaces: List<SourcePosition<Path>> = runBlocking(
                            block = RepoMapCommandRunSimilarPlacesClosure1x1x1x1(repoMap, filePath, offset)
                        )
                        
                        println("Found ${similarPlaces.size} similar places:")
                        similarPlaces.forEachIndexed { i, place ->
                            println("${i + 1}. ${place.path} at offset ${place.offset}")
                            
                            runBlocking(block = RepoMapCommandRunClosure1x1x1x1x1(place))
                        }
                    }
                    
                    "help" -> println(helpMessage)
                    "exit" -> return@useLines
                }
            }
        }
    }

    /**
     * Covers every argument pattern, with the word after the command as arg1. ["nodes","5"] gives
     * (null, 5), ["nodes","src","3"] gives (src, 3), ["nodes","src","x"] gives (src, null) and
     * ["nodes"] gives (null, null). A number in first place is always read as a limit, never as a
     * path.
     */
    private fun parseRootAndLimit(args: List<String>): Pair<Path?, Int?> {
        val arg1 = args.getOrNull(1)
        val arg2 = args.getOrNull(2)

        return when {
            arg1?.toIntOrNull() != null -> null to arg1.toInt()
            arg1 != null && arg2 != null && arg2.toIntOrNull() != null -> Paths.get(arg1) to arg2.toInt()
            arg1 != null -> Paths.get(arg1) to null
            else -> null to null
        }
    }
    
    private fun printPaths(paths: List<Path>, scores: Map<Path, Double>) {
        paths.forEach { path ->
            val score = scores.getOrDefault(path, 0.0)
            // Paths missing from scores print as 0.0. "%.4f" rounds to four decimals, so 0.123456
            // prints as 0.1235, with the separator set by the default locale.
            println("Node: $path (PageRank: ${"%.4f".format(score)})")
        }
    }
}
