/*
 * Builds a symbol-index artifact from a repository, then uses it to score how the references in a
 * patch's added lines resolve. buildSymbolIndexArtifact wipes the artifact directory and can copy
 * the repository into snapshot/ without its top-level .git. It then indexes every definition and
 * writes symbol-index.json with Unix-style relative paths. evaluateWithIndexArtifact copies
 * snapshot/ into a temporary directory and rebases the stored paths there. It applies the patch
 * with git and indexes only the files that gained lines, keeping the definitions that fall inside
 * the added ranges. getSymbolNamesEvalMetrics then puts each reference in those ranges into one of
 * three counts: resolved to pre-existing code, resolved to the patch, or unresolved.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.features.resolve.DummyResolveProvider
import ai.grazie.code.features.resolve.LoadedSymbolIndex
import ai.grazie.code.features.resolve.MutableSymbolIndex
import ai.grazie.code.features.resolve.SerializedSourcePosition
import ai.grazie.code.features.resolve.SerializedSymbolIndex
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.jvm.JVMWorkspaceProvider
import ai.grazie.code.files.model.lineRanges
import ai.grazie.code.files.model.ignore.createTopLevelDotIgnoreFilter
import ai.grazie.code.files.model.ignore.toTraversalFilter
import ai.grazie.code.insight.model.ComposedReferenceProvider
import ai.grazie.code.insight.model.DefinitionsProvider
import ai.grazie.code.insight.model.ReferenceProvider
import ai.grazie.code.insight.model.ResolveProvider
import ai.grazie.code.insight.model.SourcePosition
import ai.grazie.code.insight.psi.useNodeStartOffsetAsReference
import ai.grazie.code.insight.psi.fleet.CachedSyntaxNodeProvider
import ai.grazie.code.vcs.jvm.GitFileDiffUtil
import ai.grazie.code.vcs.jvm.git
import ai.grazie.nlp.utils.inside
import ai.solromex.rag.base.files.JVMFileSystemProvider
import ai.solromex.rag.base.files.readText
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import java.io.File
import java.io.IOException
import java.nio.file.FileVisitResult
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.SimpleFileVisitor
import java.nio.file.StandardCopyOption
import java.nio.file.attribute.BasicFileAttributes
import kotlin.io.path.name
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.toList
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Relativizes and switches to forward slashes so the stored index reads the same on every
 * platform. On Windows, base C:\r and path C:\r\src\A.kt give "src\A.kt", which becomes
 * "src/A.kt".
 */
private fun toUnixRelativeString(path: Path, base: Path): String {
    val rel = base.relativize(path).toString()
    return rel.replace('\\', '/')
}

/**
 * Inverse of toUnixRelativeString, used when loading: "src/A.kt" becomes "src\A.kt" on Windows
 * before it is resolved against the working directory.
 */
private fun fromUnixToPlatformPath(path: String): String {
    return path.replace('/', File.separatorChar)
}

/**
 * Mirrors the tree under source into target and overwrites existing files. Files.walk yields
 * source itself first; its relative path is empty, so it maps onto target.
 */
private fun copyDirectoryRecursively(source: Path, target: Path) {
    if (!Files.exists(target)) Files.createDirectories(target)
    Files.walk(source).use { stream ->
        stream.forEach { p ->
            val rel = source.relativize(p)
            val out = target.resolve(rel.toString())
            if (Files.isDirectory(p)) {
                if (!Files.exists(out)) Files.createDirectories(out)
            } else {
                out.parent?.let { Files.createDirectories(it) }
                Files.copy(p, out, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES)
            }
        }
    }
}

/**
 * Deletes files as they are visited and each directory only after its contents, so every directory
 * is empty when it is removed. A missing path returns without doing anything.
 */
fun deleteDirectoryRecursively(path: Path) {
    if (Files.notExists(path)) return
    Files.walkFileTree(path, object : SimpleFileVisitor<Path>() {
        override fun visitFile(file: Path, attrs: BasicFileAttributes): FileVisitResult {
            Files.deleteIfExists(file)
            return FileVisitResult.CONTINUE
        }

        override fun postVisitDirectory(dir: Path, exc: IOException?): FileVisitResult {
            // An error raised while listing a directory propagates instead of removing the
            // directory.
            if (exc != null) throw exc
            Files.deleteIfExists(dir)
            return FileVisitResult.CONTINUE
        }
    })
}

/**
 * Writes artifactDir/snapshot (when copied) and artifactDir/symbol-index.json.
 * evaluateWithIndexArtifact reads exactly these two names.
 */
suspend fun buildSymbolIndexArtifact(
    repositoryPath: Path,
    artifactDir: Path,
    copySnapshot: Boolean = true
) {
    val json = Json { prettyPrint = true }

    val snapshotDir = artifactDir.resolve("snapshot")
    val indexFile = artifactDir.resolve("symbol-index.json")

    // Any earlier artifact content is removed, so a stale snapshot or index never mixes with the
    // new one.
    if (Files.exists(artifactDir)) {
        deleteDirectoryRecursively(artifactDir)
    }
    Files.createDirectories(artifactDir)

    // Without a snapshot, paths are relative to repositoryPath and no snapshot/ exists, so
    // evaluateWithIndexArtifact rejects such an artifact.
    val targetRepoPath: Path = if (copySnapshot) {
        Files.createDirectories(snapshotDir)

        Files.list(repositoryPath).use { children ->
            children.forEach { child ->
                if (child.name == ".git") return@forEach
                val out = snapshotDir.resolve(child.name)
                if (Files.isDirectory(child)) {
                    copyDirectoryRecursively(child, out)
                } else {
                    out.parent?.let { Files.createDirectories(it) }
                    Files.copy(child, out, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES)
                }
            }
        }

        snapshotDir
    } else {
        repositoryPath
    }

    val supportedLangSet = getSymbolSupportedLanguages()

    val syntaxNodeProvider = CachedSyntaxNodeProvider(
        languageProvider = JVMLanguageProvider,
        documentProvider = JVMDocumentProvider,
        parserFactories = supportedLangSet.associate { it.language to it.parserFactory },
    )

    // The ignore filter is built from the root that is actually indexed, so the copied ignore
    // files apply to the snapshot.
    val dotIgnoreFilter = createTopLevelDotIgnoreFilter(
        roots = setOf(targetRepoPath),
        fs = JVMFileSystemProvider.ReadOnly,
    ).toTraversalFilter()

    val workspaceProvider = JVMWorkspaceProvider(setOf(targetRepoPath), dotIgnoreFilter)

    val symbolCollectors = supportedLangSet.map {
        it.symbolCollectorFactory(
            JVMLanguageProvider, JVMDocumentProvider,
            syntaxNodeProvider
        )
    }

    val symbolIndex = MutableSymbolIndex<Path>(
        symbolCollectors = symbolCollectors,
        fileSystemProvider = JVMFileSystemProvider.ReadOnly,
        languageProvider = JVMLanguageProvider,
        workspaceProvider = workspaceProvider
    )

    symbolIndex.build(targetRepoPath)

    // Each name maps to every position where it is defined. Offsets are kept as they are and paths
    // are made relative to the indexed root, so the artifact can be moved.
    val allNames = symbolIndex.getAllDefinedNames().toList()
    val definitions = mutableMapOf<String, List<SerializedSourcePosition>>()
    for (name in allNames) {
        val positions = symbolIndex.getDefinitions(name).toList()
        val serializedPositions = positions.map { pos ->
            SerializedSourcePosition(
                path = toUnixRelativeString(pos.path, targetRepoPath),
                offset = pos.offset
            )
        }
        definitions[name] = serializedPositions
    }

    val serializedIndex = SerializedSymbolIndex(definitions = definitions)
    indexFile.writeText(json.encodeToString(serializedIndex))
}

internal suspend fun evaluateWithIndexArtifact(
    artifactDir: Path,
    patchPath: Path,
): SymbolNamesEvalMetrics {
    // A relative path fails here with IllegalArgumentException before anything is copied.
    require(patchPath.isAbsolute) { "patchPath argument must be absolute, but was $patchPath" }

    val json = Json { ignoreUnknownKeys = true }

    val snapshotDir = artifactDir.resolve("snapshot")
    val indexFile = artifactDir.resolve("symbol-index.json")

    require(Files.exists(indexFile)) { "\"symbol-index.json\" is missing in $artifactDir" }
    require(Files.exists(snapshotDir) && Files.isDirectory(snapshotDir)) { "\"snapshot/\" is missing in $artifactDir" }

    // All work happens on a temporary copy, so applying the patch never changes the artifact's
    // snapshot; the finally block removes the copy.
    val workDir = Files.createTempDirectory("symbols-eval-")
    copyDirectoryRecursively(snapshotDir, workDir)

    try {
        val serialized = json.decodeFromString<SerializedSymbolIndex>(indexFile.readText())
        // Rebases each stored relative path into workDir so positions point at the files that are
        // analysed below.
        val prePatchDefinitions = serialized.definitions.mapValues { (_, positions) ->
            positions.map { position ->
                SourcePosition(
                    path = workDir.resolve(fromUnixToPlatformPath(position.path)),
                    offset = position.offset,
                )
            }
        }

        val loadedIndex = LoadedSymbolIndex(prePatchDefinitions)

        val supportedLangSet = getSymbolSupportedLanguages()
        val syntaxNodeProvider = CachedSyntaxNodeProvider(
            languageProvider = JVMLanguageProvider,
            documentProvider = JVMDocumentProvider,
            parserFactories = supportedLangSet.associate { it.language to it.parserFactory },
        )

        // Combines the per-language reference providers; they are only queried after the patch has
        // been applied.
        val referenceProvider: ReferenceProvider<Path, SyntaxNode> = ComposedReferenceProvider(
            providers = supportedLangSet.map { langSupport ->
                langSupport.everyReferenceProviderFactory(
                    JVMLanguageProvider,
                    JVMDocumentProvider,
                    syntaxNodeProvider
                )
            }
        )
        val localResolveProviders = supportedLangSet.map {
            it.localResolveProviderFactory(JVMLanguageProvider, JVMDocumentProvider, syntaxNodeProvider)
        }

        // Applies the patch in the working copy; everything after this reads post-patch content.
        git("apply", patchPath.toString(), repositoryRoot = workDir)

        val diffString = JVMFileSystemProvider.ReadOnly.readText(patchPath)
        val codeSnippetsChangeSet = GitFileDiffUtil.toCodeSnippetsChangeSet(diffString)
        val addedByFile = codeSnippetsChangeSet.added.groupBy { it.path }
        val addedChangeOffsets = buildList {
            for ((file, blocks) in addedByFile) {
                // Diff paths are relative, so they are joined onto workDir to match the paths the
                // indexes report.
                val absolutePath = JVMFileSystemProvider.ReadOnly.joinPath(workDir, file.path)
                val fileContent = JVMFileSystemProvider.ReadOnly.readText(absolutePath)
                val lineRanges = fileContent.lineRanges(includeEol = true).toList()

                for (block in blocks) {
                    val startLineIndex = block.startLine - 1
                    val endLineIndex = block.endLine - 1
                    val startOffset = lineRanges.getOrNull(startLineIndex)?.start ?: 0
                    val endOffset = lineRanges.getOrNull(endLineIndex)?.endExclusive ?: fileContent.length
                    add(absolutePath to (startOffset..endOffset))
                }
            }
        }

        val dotIgnoreFilterForPatch = createTopLevelDotIgnoreFilter(
            roots = setOf(workDir),
            fs = JVMFileSystemProvider.ReadOnly,
        ).toTraversalFilter()
        val patchWorkspaceProvider = JVMWorkspaceProvider(setOf(workDir), dotIgnoreFilterForPatch)
        val patchSymbolCollectors = supportedLangSet.map {
            it.symbolCollectorFactory(
                JVMLanguageProvider,
                JVMDocumentProvider,
                syntaxNodeProvider
            )
        }
        val postPatchChangedFilesIndex = MutableSymbolIndex(
            symbolCollectors = patchSymbolCollectors,
            fileSystemProvider = JVMFileSystemProvider.ReadOnly,
            languageProvider = JVMLanguageProvider,
            workspaceProvider = patchWorkspaceProvider,
        )
        // Indexes only the distinct files that received added lines, not the whole working copy.
        postPatchChangedFilesIndex.build(addedChangeOffsets.map { (path, _) -> path }.distinct().asFlow())
        // Only definitions located inside added ranges count as introduced by the patch.
        val patchIntroducedDefinitions =
            collectDefinitionsInsideRanges(postPatchChangedFilesIndex, addedChangeOffsets)
        val patchIntroducedIndex = LoadedSymbolIndex(patchIntroducedDefinitions)
        // The resolver sees pre-existing and patch definitions together, concatenated per name.
        val combinedIndex =
            LoadedSymbolIndex(mergeDefinitions(prePatchDefinitions, patchIntroducedDefinitions))

        val combinedResolveProvider = useNodeStartOffsetAsReference(
            DummyResolveProvider(
                definitionsProvider = combinedIndex,
                localResolveProviders = localResolveProviders,
                languageProvider = JVMLanguageProvider,
                documentProvider = JVMDocumentProvider,
            ),
        )

        return getSymbolNamesEvalMetrics(
            changedFilesToOffsets = addedChangeOffsets,
            referenceProvider = referenceProvider,
            resolveProvider = combinedResolveProvider,
            prePatchSymbolIndex = loadedIndex,
            patchIntroducedSymbolIndex = patchIntroducedIndex,
        )
    } finally {
        // runCatching keeps a cleanup failure from replacing the returned metrics or the exception
        // already in flight.
        runCatching {
            deleteDirectoryRecursively(workDir)
        }
    }
}

/**
 * Keeps, for each name, the positions whose file has a range containing the offset; names left
 * with none are dropped. With range 3..6 in A.kt, definitions at offsets 4 and 10 keep only 4.
 */
private suspend fun collectDefinitionsInsideRanges(
    symbolIndex: DefinitionsProvider<SourcePosition<Path>>,
    changedFilesToOffsets: List<Pair<Path, IntRange>>,
): Map<String, List<SourcePosition<Path>>> {
    val rangesByFile = changedFilesToOffsets.groupBy({ it.first }, { it.second })
    val result = mutableMapOf<String, List<SourcePosition<Path>>>()

    for (name in symbolIndex.getAllDefinedNames().toList()) {
        val positions = symbolIndex.getDefinitions(name).toList()
        val positionsInsidePatch = positions.filter { position ->
            rangesByFile[position.path].orEmpty().any { range -> position.offset in range }
        }
        if (positionsInsidePatch.isNotEmpty()) {
            result[name] = positionsInsidePatch
        }
    }
    return result
}

private fun mergeDefinitions(
    first: Map<String, List<SourcePosition<Path>>>,
    second: Map<String, List<SourcePosition<Path>>>,
): Map<String, List<SourcePosition<Path>>> {
    // Takes the union of names; a name present in only one map gets that map's list, and
    // duplicates are not removed.
    val names = first.keys + second.keys
    return names.associateWith { name -> first[name].orEmpty() + second[name].orEmpty() }
}

private suspend fun getSymbolNamesEvalMetrics(
    changedFilesToOffsets: List<Pair<Path, IntRange>>,
    referenceProvider: ReferenceProvider<Path, SyntaxNode>,
    resolveProvider: ResolveProvider<Path, SyntaxNode>,
    prePatchSymbolIndex: DefinitionsProvider<SourcePosition<Path>>,
    patchIntroducedSymbolIndex: DefinitionsProvider<SourcePosition<Path>>,
): SymbolNamesEvalMetrics {
    var totalRefs = 0
    var resolvedPreExistingRefs = 0
    var resolvedToPatchRefs = 0
    var unresolvedRefs = 0

    // groupBy keeps each file's ranges in the order they were added. The forward-only cursor below
    // is correct only when both the ranges and the references are in ascending offset order.
    for ((file, changedOffsets) in changedFilesToOffsets.groupBy({ it.first }, { it.second })) {
        val references = referenceProvider.collectReferences(file).toList()
        // Cursor into the changed ranges, shared by all references of the file; it only moves forward.
        var index = 0

        val referencesFromChangedLines = buildList {
            for (reference in references) {
                val referenceOffsetRange = reference.startOffset..reference.endOffset

                var included = false
                // The cursor skips ranges the reference has passed and stops when the reference
                // lies inside a range or before it. With ranges 3..6 and 20..30, reference 4..5 is
                // included. Reference 10..12 moves the cursor to 20..30, stops because 12 < 20,
                // and is excluded; the cursor stays at index 1.
                while (index < changedOffsets.size) {
                    val changedOffsetRange = changedOffsets[index]
                    if (IntRange(referenceOffsetRange.first.toInt(), referenceOffsetRange.last.toInt())
                            .inside(changedOffsetRange)
                    ) {
                        included = true
                        break
                    }
                    if (referenceOffsetRange.last.toInt() < changedOffsetRange.first()) {
                        break
                    }
                    index++
                }
                if (included) add(reference)
            }
        }

        // Only references inside added ranges enter any count, so the three outcome counters add
        // up to totalRefs.
        totalRefs += referencesFromChangedLines.size

        for (reference in referencesFromChangedLines) {
            // A reference without text counts as unresolved, and no resolution is attempted for
            // it.
            val symbolName = referenceProvider.text(file, reference)
            if (symbolName == null) {
                unresolvedRefs++
                continue
            }

            // Only the first resolution target is considered.
            val localResolution = resolveProvider.resolve(file, reference).firstOrNull()
            // The pre-existing index is checked first and allows a name-only match. A name defined
            // both before and by the patch, with no local resolution, therefore counts as
            // pre-existing.
            if (resolvesTo(symbolName, localResolution, prePatchSymbolIndex, allowNameOnlyFallback = true)) {
                resolvedPreExistingRefs++
                continue
            }
            // The patch index requires an exact path and offset match, so a bare name match never
            // counts as resolving to the patch.
            if (resolvesTo(symbolName, localResolution, patchIntroducedSymbolIndex, allowNameOnlyFallback = false)) {
                resolvedToPatchRefs++
                continue
            }
            unresolvedRefs++
        }
    }

    return SymbolNamesEvalMetrics(
        totalRefs = totalRefs,
        resolvedPreExistingRefs = resolvedPreExistingRefs,
        resolvedToPatchRefs = resolvedToPatchRefs,
        unresolvedRefs = unresolvedRefs,
    )
}

/**
 * Returns false when the name has no definitions. Otherwise it returns the fallback flag if there
 * is no local resolution, or whether some definition shares the resolution's path and offset. For
 * example, a definition at A.kt:40 matches a resolution at A.kt:40 but not one at A.kt:41.
 */
private suspend fun resolvesTo(
    symbolName: String,
    localResolution: SourcePosition<Path>?,
    definitionsProvider: DefinitionsProvider<SourcePosition<Path>>,
    allowNameOnlyFallback: Boolean,
): Boolean {
    val definitions = definitionsProvider.getDefinitions(symbolName).toList()
    if (definitions.isEmpty()) return false
    // Without a local resolution only the name can be matched.
    if (localResolution == null) {
        return allowNameOnlyFallback
    }
    return definitions.any { definition ->
        definition.path == localResolution.path &&
                definition.offset == localResolution.offset
    }
}
