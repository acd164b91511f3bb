/*
 * Builds the context-collection strategies for each registered language and runs the command-line
 * jobs that use them: collecting contexts, building a package index and post-processing split
 * files. getContextCollectionStrategies joins three groups for every language: shared common
 * strategies, strategies for that language, and two strategies used by all languages. Both
 * collectContexts overloads rebuild that map over their input directory, pick one strategy by name
 * and hand it to ContextCollector. buildIndex walks the repository under its top-level ignore
 * files. processSplits rewrites each selected split file with the processor registered for the
 * language and strategy.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.features.common.StarCoderLoader
import ai.grazie.code.features.common.cli.completion.context.ContextCollector
import ai.grazie.code.features.common.cli.completion.context.commonContextCollectionStrategies
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.defaultSplittingStrategies
import ai.grazie.code.features.common.cli.completion.splitting.readSplits
import ai.grazie.code.features.common.cli.completion.splitting.writeSplits
import ai.grazie.code.features.common.cli.completion.splitting.processing.SplitProcessingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.processing.SplitProcessor
import ai.grazie.code.features.common.cli.completion.splitting.processing.processSplits
import ai.grazie.code.features.common.cli.completion.splitting.processing.selectSplitFiles
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.hcl.completion.context.hclContextCollectionStrategies
import ai.grazie.code.features.java.JavaParser
import ai.grazie.code.features.java.cli.completion.context.javaContextCollectionStrategies
import ai.grazie.code.features.java.cli.completion.context.javaPathsToIgnore
import ai.grazie.code.features.jvm.completion.JVMPackageIndexBuilder
import ai.grazie.code.features.kotlin.KotlinParser
import ai.grazie.code.features.kotlin.cli.completion.context.kotlinContextCollectionStrategies
import ai.grazie.code.features.kotlin.cli.completion.context.kotlinPathsToIgnore
import ai.grazie.code.features.kotlin.cli.completion.splitting.kotlinSplitProcessingStrategies
import ai.grazie.code.features.python.PythonParser
import ai.grazie.code.features.python.cli.completion.context.pythonContextCollectionStrategies
import ai.grazie.code.features.python.cli.completion.splitting.pythonSplitProcessingStrategies
import ai.grazie.code.features.python.cli.completion.splitting.pythonSplittingStrategies
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.traverseAllFilesUnder
import ai.grazie.code.files.model.ignore.createTopLevelDotIgnoreFilter
import ai.grazie.code.files.model.ignore.toTraversalFilter
import ai.grazie.code.insight.psi.fleet.CachedSyntaxNodeProvider
import ai.grazie.nlp.encoder.starcoder.StarCoderTextEncoder
import ai.solromex.rag.base.files.JVMFileSystemProvider
import kotlinx.coroutines.runBlocking
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.minutes

/**
 * The strategies of every registered language, for their names and descriptions only (the commands
 * read them while they are built): made once, over an empty temporary directory.
 */
internal val contextCollectionStrategies: Map<Language, List<LegacyContextCollectionStrategy<Path>>> by lazy {
    // runBlocking is needed because a lazy initializer cannot suspend. The strategies are bound to
    // an empty directory marked for deletion on JVM exit, with no mock data, no prebuilt index and
    // no configurations, so they must not be used to collect real contexts.
    runBlocking { getContextCollectionStrategies(Files.createTempDirectory("strategies").also { it.toFile().deleteOnExit() }, null, null, emptyMap()) }
}

/** The splitting strategies offered for each registered language (neither set holds an internal one). */
internal val splittingStrategies: Map<Language, Collection<SplittingStrategy>>
    get() = Language.registeredLanguages().associateWith { if (it == Language.python) pythonSplittingStrategies() else defaultSplittingStrategies() }

/**
 * The order in each list matters: common strategies come first, then language-specific ones, then
 * the language-independent pair. Lookups by name take the first match, so an earlier strategy
 * hides a later one with the same name.
 */
internal suspend fun getContextCollectionStrategies(
    root: Path,
    editorActivityMockDataDir: Path? = null,
    prebuiltIndex: Path?,
    configurations: Map<String, Any?>,
): Map<Language, List<LegacyContextCollectionStrategy<Path>>> {
    val languageProvider = JVMLanguageProvider
    val documentProvider = JVMDocumentProvider
    // One provider is shared by the Java, Jupyter, Kotlin, Kotlin script and Python strategies
    // below. Only Kotlin, Java and Python get parser factories, which are passed as lambdas rather
    // than parser instances.
    val syntaxNodeProvider = CachedSyntaxNodeProvider(
        languageProvider = languageProvider,
        documentProvider = documentProvider,
        parserFactories = mapOf(
            Language.kotlin to { KotlinParser() },
            Language.java to { JavaParser() },
            Language.python to { PythonParser() },
        )
    )

    // Kotlin script reuses the Kotlin patterns. Any language without an entry gets null at the
    // lookup below.
    val pathsToIgnore = mapOf(
        Language.java to javaPathsToIgnore,
        Language.kotlin to kotlinPathsToIgnore,
        Language.kotlinScript to kotlinPathsToIgnore,
    )

    // Jupyter gets the Python strategies, and Kotlin script gets its own separate Kotlin instance.
    // Languages missing here add an empty list.
    val languageSpecificStrategies = mapOf(
        Language.HCL to hclContextCollectionStrategies(root),
        Language.java to javaContextCollectionStrategies(root, packageIndexPath = prebuiltIndex, syntaxNodeProvider),
        Language.jupyter to pythonContextCollectionStrategies(root, syntaxNodeProvider),
        Language.kotlin to kotlinContextCollectionStrategies(root, prebuiltIndex, syntaxNodeProvider),
        Language.kotlinScript to kotlinContextCollectionStrategies(root, prebuiltIndex, syntaxNodeProvider),
        Language.python to pythonContextCollectionStrategies(root, syntaxNodeProvider),
    )

    // Sets the languages whose related files are searched when that set differs from the language
    // itself. C and C++ share one set, Jupyter searches Python files and unknown searches any
    // language. Every other language falls back to LanguageSet.of(language).
    val relatedFileQueriedLanguages = mapOf(
        Language.c to LanguageSet.Completion.Jet.CPP,
        Language.CPP to LanguageSet.Completion.Jet.CPP,
        Language.CSS to LanguageSet.Completion.Jet.CSS,
        Language.HTML to LanguageSet.Completion.Jet.HTML,
        Language.javaScript to LanguageSet.Completion.Jet.javaScript,
        Language.jupyter to LanguageSet.Completion.Jet.python,
        Language.kotlin to LanguageSet.Completion.Jet.kotlin,
        Language.kotlinScript to LanguageSet.Completion.Jet.kotlin,
        Language.typeScript to LanguageSet.Completion.Jet.typeScript,
        Language.unknown to LanguageSet.Any,
    )

    // Both strategies get one regex that joins all ignore patterns as alternatives; patterns a and
    // b become "(a)|(b)". The Kotlin patterns appear twice, once for Kotlin script. These two
    // instances are shared by every language's list, and their timeouts differ: one minute against
    // 300 ms.
    val languageIndependentStrategies = listOf(
        legacySimilarPlacesByRepomapOnAllReferencesStrategy(
            root,
            pathsToIgnore.values.joinToString("|") { "(${it.pattern})" }.toRegex(),
            configurations,
            timeout = 1.minutes,
        ),
        legacyResolvedExternalDeclarationsStrategy(
            root,
            pathsToIgnore.values.joinToString("|") { "(${it.pattern})" }.toRegex(),
            configurations,
            timeout = 300.milliseconds,
        ),
    )

    // The encoder is loaded once and passed to the common strategies of every language.
    val encoder = StarCoderTextEncoder.load(StarCoderLoader)

    return Language.registeredLanguages().associateWith { language ->
        val queriedLanguages = relatedFileQueriedLanguages[language] ?: LanguageSet.of(language)
        // This local shadows the map above and is null for any language other than Java, Kotlin
        // and Kotlin script.
        val pathsToIgnore = pathsToIgnore[language]
        commonContextCollectionStrategies(queriedLanguages, pathsToIgnore, root, editorActivityMockDataDir, configurations, encoder) +
            (languageSpecificStrategies[language] ?: emptyList()) +
            languageIndependentStrategies
    }
}

/**
 * All strategies are rebuilt on each call, rooted at the input directory, so the index and
 * configurations apply. The function throws IllegalArgumentException when the language is absent
 * from the map or no strategy has the given name. Results are written to outputFile.
 */
internal suspend fun collectContexts(
    language: Language,
    inputDirectory: Path,
    outputFile: Path,
    strategyName: String,
    splitsFile: Path,
    sortContext: Boolean,
    contentLengthLimit: Int,
    filesNumberLimit: Int,
    editorActivityMockDataDir: Path?,
    prebuiltIndex: Path?,
    configurations: Map<String, Any?>,
) {
    val contextCollectionStrategies = getContextCollectionStrategies(inputDirectory, editorActivityMockDataDir, prebuiltIndex, configurations)
    val languageStrategies = contextCollectionStrategies[language]
        ?: throw IllegalArgumentException("Unknown language in context collection command")
    val strategy = languageStrategies.firstOrNull { it.name == strategyName }
        ?: throw IllegalArgumentException("Unknown strategy name in context collection command")

    ContextCollector(language, strategy).collectContexts(
        inputDirectory,
        splitsFile,
        outputFile,
        sortContext,
        contentLengthLimit,
        filesNumberLimit
    )
}

/**
 * Does the same lookup as the writing overload but returns the contexts as a Sequence. Its
 * defaults are no sorting, a content length limit of -1 and a file limit of 10, all passed
 * unchanged to ContextCollector.
 */
internal suspend fun collectContexts(
    language: Language,
    inputDirectory: Path,
    strategyName: String,
    splitsFile: Path,
    sortContext: Boolean = false,
    contentLengthLimit: Int = -1,
    filesNumberLimit: Int = 10,
    editorActivityMockDataDir: Path? = null,
    prebuiltIndex: Path? = null,
    configurations: Map<String, Any?>,
): Sequence<String> {
    val contextCollectionStrategies = getContextCollectionStrategies(inputDirectory, editorActivityMockDataDir, prebuiltIndex, configurations)
    val languageStrategies = contextCollectionStrategies[language]
        ?: throw IllegalArgumentException("Unknown language in context collection command")
    val strategy = languageStrategies.firstOrNull { it.name == strategyName }
        ?: throw IllegalArgumentException("Unknown strategy name in context collection command")

    return ContextCollector(language, strategy).collectContexts(
        inputDirectory,
        splitsFile,
        sortContext,
        contentLengthLimit,
        filesNumberLimit
    )
}

internal fun buildIndex(
    language: Language,
    inputDirectory: Path,
    outputFile: Path,
) {
    // The whole body runs in runBlocking, so the call returns only once the index has been dumped
    // or an exception is thrown.
    runBlocking {
        val roots = setOf(inputDirectory)
        val fileSystemProvider = JVMFileSystemProvider.ReadOnly
        // Ignore rules are read only from the roots' top-level dot-ignore files, and files they
        // reject are left out of the traversal.
        val ignoreFilter = createTopLevelDotIgnoreFilter(roots, fileSystemProvider).toTraversalFilter()
        val repoFiles = traverseAllFilesUnder(roots, fileSystemProvider, ignoreFilter)

        // The language is checked only after the file set is gathered. Every language but Java and
        // Kotlin throws, Kotlin script included.
        when (language) {
            Language.java, Language.kotlin -> JVMPackageIndexBuilder.buildAndDumpTo(repoFiles, outputFile, inputDirectory)
            else -> throw IllegalArgumentException("Unsupported language in build index command")
        }
    }
}

/**
 * This public function overloads the imported processSplits, and the call inside resolves to the
 * imported one by its parameter list. Every split file is processed with the same fraction and
 * seed.
 */
fun processSplits(
    language: Language,
    inputDirectory: Path,
    outputDirectory: Path,
    strategy: SplitProcessingStrategy,
    fraction: Double,
    seed: Int
) {
    val splitFiles = selectSplitFiles(inputDirectory)
    // Fails with NullPointerException if the language is not Kotlin or Python, or if the strategy
    // is not registered for it.
    val processor = getSplitProcessingStrategies()[language]!![strategy]!!

    println("Split processing for $language with strategy ${strategy.id} and fraction $fraction. Results are saved to $outputDirectory")
    for (splitFile in splitFiles) {
        // The output keeps the file's path relative to the input directory: with input /in and
        // split /in/a/s, the output is /out/a/s.
        val outputFile = Paths.get("$outputDirectory/${inputDirectory.relativize(splitFile)}")
        val splits = readSplits(inputDirectory, splitFile)
        val processedSplits = processSplits(splits.asSequence(), strategy, processor, fraction, seed)
        println("Processing ${splits.size} splits from $splitFile with strategy ${strategy.id} and fraction $fraction")
        writeSplits(inputDirectory, outputFile, processedSplits, language)
    }
}

/**
 * A new map is built on each call. Kotlin and Python are the only languages with processors.
 */
internal fun getSplitProcessingStrategies(): Map<Language, Map<SplitProcessingStrategy, SplitProcessor>> = mapOf(
    Language.kotlin to kotlinSplitProcessingStrategies(),
    Language.python to pythonSplitProcessingStrategies(),
)
