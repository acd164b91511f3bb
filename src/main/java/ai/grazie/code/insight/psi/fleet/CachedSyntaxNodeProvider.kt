/*
 * Turns a path or raw text into a syntax tree and memoizes trees in a bounded Caffeine cache. The
 * path overload resolves the path's language and text, then hands both to the text overload, which
 * picks that language's parser factory and goes through the shared cache keyed by text and
 * language.
 */
package ai.grazie.code.insight.psi.fleet

import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.Parser
import ai.grazie.code.insight.psi.cancellationProvider
import ai.solromex.rag.base.files.DocumentProvider

import com.github.benmanes.caffeine.cache.Cache
import com.github.benmanes.caffeine.cache.Caffeine

import fleet.com.intellij.openapi.util.text.StringHash
import fleet.com.jetbrains.lang.syntax.SyntaxNode

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.job

public class CachedSyntaxNodeProvider<Path>(
    private val languageProvider: LanguageProvider<Path>,
    private val documentProvider: DocumentProvider<Path, *>,
    private val parserFactories: Map<Language, () -> Parser>,
    cacheMaxSize: Long = 10_000,
) : SyntaxNodeProvider<Path> {
    /**
     * Entries expire ten minutes after being written, and the cache holds at most cacheMaxSize
     * trees, 10,000 by default.
     */
    private val cache: Cache<Int, SyntaxNode> = Caffeine.newBuilder()
        .expireAfterWrite(10, TimeUnit.MINUTES)
        .maximumSize(cacheMaxSize)
        .build()

    override suspend fun parse(path: Path): SyntaxNode? {
        val language = languageProvider.language(path)
        // Text that cannot be retrieved throws instead of returning null.
        val charSequence = Documents.charsByPath(documentProvider, path)
            ?: error("Failed to retrieve text for the given path: $path")
        return parse(charSequence, language)
    }

    override suspend fun parse(charSequence: CharSequence, language: Language): SyntaxNode? {
        val parser = parserFactories[language] ?: error("Failed to find parser for the given language: $language")
        // A fresh parser is built on every call, even when the cache already holds the tree.
        return cacheSyntaxNode(parser(), charSequence, language)
    }

    private suspend fun cacheSyntaxNode(parser: Parser, charSequence: CharSequence, language: Language): SyntaxNode {
        // The cache key is derived from the text and the language.
        val hash: Int = 31 * StringHash.murmur(charSequence, 31) + language.hashCode()
        // The parser's cancellation hook is built from the calling coroutine's Job.
        val cancellationProvider = cancellationProvider(currentCoroutineContext().job)
        return cache.get(hash) {
            parser.parse(charSequence, cancellationProvider)
        }
    }
}
