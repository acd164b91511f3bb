/*
 * Checks CachedSyntaxNodeProvider, which picks a parser by the file's language and reuses the tree
 * for a text already parsed. The tests use NamesParser on top of the TinyLexer test lexer. The
 * first test checks the tree shape and the helpers over it: findLeaf, isInside, findFirstChild and
 * descendants. The second runs a PsiReferenceProvider over that tree and resolves its nodes by
 * start offset through useNodeStartOffsetAsReference.
 */
package ai.grazie.code.insight.psi.fleet

import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.model.ResolveProvider
import ai.grazie.code.insight.model.SourcePosition
import ai.grazie.code.insight.psi.Parser
import ai.grazie.code.insight.psi.PsiReferenceProvider
import ai.grazie.code.insight.psi.useNodeStartOffsetAsReference
import ai.grazie.code.insight.psi.findLeaf
import ai.grazie.code.insight.psi.isInside
import ai.grazie.code.insight.psi.textAsStr
import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.SyntaxLanguage
import com.intellij.platform.syntax.lexer.Lexer
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder
import com.intellij.platform.syntax.syntaxElementTypeSetOf
import com.intellij.platform.syntax.tree.COMMENT
import com.intellij.platform.syntax.tree.ID
import com.intellij.platform.syntax.tree.TinyLexer
import com.intellij.platform.syntax.tree.WS
import fleet.com.intellij.psi.FleetPsiParser
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.findFirstChild
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue

/**
 * Node type that wraps each single ID token, which makes the parsed identifiers easy to pick out
 * among the root's children.
 */
private val NAME = SyntaxElementType("NAME")

/** Puts each ID under a NAME node, all under one root of the given type. */
private class NamesParser(private val root: SyntaxElementType) : FleetPsiParser {
  override val language = SyntaxLanguage(root.toString())
  override val whitespaces = syntaxElementTypeSetOf(WS)
  override val comments = syntaxElementTypeSetOf(COMMENT)
  override fun createLexer(): Lexer = TinyLexer()
  override fun parse(builder: SyntaxTreeBuilder) {
    val file = builder.mark()
    while (!builder.eof()) {
      // The marker is opened only before an ID and closed right after one advance, so each NAME
      // holds exactly one token. Whitespace and comment tokens stay direct children of the root.
      val name = if (builder.tokenType == ID) builder.mark() else null
      builder.advanceLexer()
      name?.done(NAME)
    }
    // Closing with the given root type makes the tree's type show which language's parser produced
    // it.
    file.done(root)
  }
}

class CachedSyntaxNodeProviderTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun `each file is parsed by its language's parser, and the same text only once`() = runBlocking<Unit> {
    val kotlinFile = dir.resolve("A.kt").also { Files.writeString(it, "fun main # note\n") }
    val javaFile = dir.resolve("B.java").also { Files.writeString(it, "class B") }
    // Counts calls of the Kotlin parser so the test can prove the second parse of the same file is
    // served from the cache.
    var kotlinParses = 0
    val kotlinParser = NamesParser(SyntaxElementType("KT_FILE")).asParser()
    // Each factory is a lambda that builds a Parser. The Kotlin one wraps a single shared parser
    // and increments kotlinParses on every call.
    val provider = CachedSyntaxNodeProvider(
      JVMLanguageProvider,
      JVMDocumentProvider,
      parserFactories = mapOf(
        Language.kotlin to { Parser { input, cancellation -> kotlinParses++; kotlinParser.parse(input, cancellation) } },
        Language.java to { NamesParser(SyntaxElementType("JAVA_FILE")).asParser() },
      ),
    )

    val kotlinTree = provider.parse(kotlinFile)!!
    assertEquals("KT_FILE", kotlinTree.type.toString())
    // "fun main # note\n" gives two NAME nodes; the comment is not an ID, so it is left unwrapped.
    assertEquals(listOf("fun", "main"), kotlinTree.children().filter { it.type == NAME }.map { it.textAsStr }.toList())
    // Offset 5 falls inside "main", which spans offsets 4 to 8.
    val main = kotlinTree.findLeaf(5)!!
    assertEquals(ID, main.type)
    assertEquals(4L to 8L, main.startOffset to main.endOffset)
    assertSame(kotlinTree, main.parent()!!.parent())
    // The end offset 8 counts as outside the NAME node, so node ranges are end-exclusive.
    assertTrue(main.isInside(main.parent()!!) && !isInside(8, main.parent()!!))
    assertEquals(COMMENT, kotlinTree.findFirstChild { it.type == COMMENT }?.type)
    // With a predicate that always refuses, descendants yields only the root itself.
    assertEquals(listOf(kotlinTree), kotlinTree.descendants { false }.toList())
    // The text is 16 characters long, so offset 16 lies past the last leaf and no leaf is found.
    assertNull(kotlinTree.findLeaf(16))

    // The same tree object comes back and the parser count stays at 1, so the second request is
    // answered from the cache.
    assertSame(kotlinTree, provider.parse(kotlinFile))
    assertEquals(1, kotlinParses)
    assertEquals("JAVA_FILE", provider.parse(javaFile)!!.type.toString())
    // A file whose language has no parser here fails with IllegalStateException instead of
    // returning null.
    assertFailsWith<IllegalStateException> { provider.parse(dir.resolve("C.txt").also { Files.writeString(it, "x") }) }
  }

  @Test
  fun `references of a language are its parsed nodes, resolved by their start offset`() = runBlocking<Unit> {
    val kotlinFile = dir.resolve("A.kt").also { Files.writeString(it, "val x\n") }
    val javaFile = dir.resolve("B.java").also { Files.writeString(it, "int y") }
    val provider = CachedSyntaxNodeProvider(JVMLanguageProvider, JVMDocumentProvider,
      parserFactories = mapOf(Language.kotlin to { NamesParser(SyntaxElementType("KT_FILE")).asParser() }))
    // References for Kotlin files are the NAME children of the cached tree.
    val references = object : PsiReferenceProvider<Path>(JVMLanguageProvider, JVMDocumentProvider, Language.kotlin, provider) {
      override fun getReferenceNodes(ast: SyntaxNode): Flow<SyntaxNode> = ast.children().filter { it.type == NAME }.asFlow()
    }
    val byOffset = object : ResolveProvider<Path, Long> {
      override suspend fun isApplicable(path: Path) = true
      override suspend fun resolve(path: Path, reference: Long) = flowOf(SourcePosition(path, reference.toInt()))
    }

    // Only the Kotlin file is applicable; the Java file has no matching language.
    assertEquals(true to false, references.isApplicable(kotlinFile) to references.isApplicable(javaFile))
    val nodes = references.collectReferences(kotlinFile).toList()
    assertEquals(listOf("val", "x"), nodes.map { references.text(kotlinFile, it) })
    // Wrapping byOffset this way resolves each node by its start offset: "val" at 0 and "x" at 4
    // in "val x\n".
    assertEquals(listOf(0, 4), nodes.asFlow().map { useNodeStartOffsetAsReference(byOffset).resolve(kotlinFile, it).toList().single().offset }.toList())
  }
}
