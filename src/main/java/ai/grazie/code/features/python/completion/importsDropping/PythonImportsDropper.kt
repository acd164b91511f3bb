package ai.grazie.code.features.python.completion.importsDropping

import ai.grazie.code.features.common.cli.completion.splitting.Split
import ai.grazie.code.features.common.cli.completion.splitting.processing.SplitProcessor
import ai.grazie.code.features.python.completion.PythonLexer
import org.antlr.v4.runtime.CharStreams
import org.antlr.v4.runtime.Token

/**
 * Drops from the prefix the import statements whose every bound name is used in one part of the
 * split only: the middle ([process]) or the suffix ([dropExclusiveSuffixImports]). A star import
 * binds no known name and is never dropped.
 */
object PythonImportsDropper : SplitProcessor {
  override fun process(split: Split): Split = dropExclusiveImports(split) { it.middle }

  fun dropExclusiveSuffixImports(split: Split): Split = dropExclusiveImports(split) { it.suffix }

  /**
   * [part] selects the middle or the suffix. The split comes back unchanged when the prefix has no
   * import or none qualifies.
   */
  private fun dropExclusiveImports(split: Split, part: (Split.Parts) -> String): Split {
    val parts = split.parts
    val prefixTokens = tokens(parts.prefix)
    val imports = importStatements(prefixTokens)
    if (imports.isEmpty()) return split
    val importTokenIndices = imports.flatMap { it.tokenIndices }.toSet()
    // A name used in the prefix outside import statements, or in the part not selected, keeps its
    // import.
    val namesElsewhere = prefixTokens.filterIndexed { index, _ -> index !in importTokenIndices }.flatMap { names(it) }.toSet() +
      (listOf(parts.middle, parts.suffix) - part(parts)).flatMap { names(it) }.toSet()
    val namesInPart = names(part(parts)).toSet()
    val dropped = imports.filter { statement ->
      statement.boundNames.isNotEmpty() && statement.boundNames.all { it in namesInPart && it !in namesElsewhere }
    }
    if (dropped.isEmpty()) return split
    val prefix = StringBuilder(parts.prefix)
    // Deleting from the last statement backwards keeps the offsets of the earlier ones valid.
    for (statement in dropped.sortedByDescending { it.start }) prefix.delete(statement.start, statement.endExclusive)
    return split.copy(parts = Split.Parts(prefix.toString(), parts.middle, parts.suffix))
  }

  /**
   * Start and end are character offsets in the prefix; tokenIndices index the default-channel
   * token list.
   */
  private class ImportStatement(val start: Int, val endExclusive: Int, val tokenIndices: IntRange, val boundNames: List<String>)

  private fun tokens(text: String): List<Token> =
    PythonLexer(CharStreams.fromString(text)).allTokens.filter { it.channel == Token.DEFAULT_CHANNEL }

  private fun names(text: String): List<String> = tokens(text).flatMap { names(it) }

  /** A NAME token's text, or the names used in the replacement fields of an f-string. */
  private fun names(token: Token): List<String> = when {
    token.type == PythonLexer.NAME -> listOf(token.text)
    // An f-string is a STRING whose text before the first quote holds an f in either case, as in
    // `rf"…"` or `F'…'`.
    token.type == PythonLexer.STRING && token.text.takeWhile { it != '\'' && it != '"' }.contains('f', ignoreCase = true) -> names(replacementFields(token.text))
    else -> emptyList()
  }

  /** The text of an f-string's replacement fields (`{…}`), a blank before each; `{{` and `}}` are literal braces. */
  private fun replacementFields(fString: String): String {
    val fields = StringBuilder()
    var depth = 0
    var index = 0
    while (index < fString.length) {
      val char = fString[index++]
      when {
        // A doubled brace is a literal one, and both are skipped.
        depth == 0 && char == '{' && fString.getOrNull(index) == '{' -> index++
        depth == 0 && char == '{' -> { depth = 1; fields.append(' ') }
        depth == 0 -> {}
        // Braces nested in a field, as in a format spec, are kept. Example: `f"{a}{{b}}{c:{w}}"`
        // gives " a c:{w}", whose names are a, c and w.
        char == '}' -> if (--depth > 0) fields.append(char)
        else -> { if (char == '{') depth++; fields.append(char) }
      }
    }
    return fields.toString()
  }

  /** The import statements that start a logical line, each up to and with the line break that ends it. */
  private fun importStatements(tokens: List<Token>): List<ImportStatement> {
    val result = mutableListOf<ImportStatement>()
    var index = 0
    while (index < tokens.size) {
      // Only statements that open a line count, so `x = 1; import os` is kept.
      val lineStart = index == 0 || tokens[index - 1].type in setOf(PythonLexer.NEWLINE, PythonLexer.INDENT, PythonLexer.DEDENT)
      val type = tokens[index].type
      if (!lineStart || (type != PythonLexer.IMPORT && type != PythonLexer.FROM)) {
        index++
        continue
      }
      var last = index
      while (last + 1 < tokens.size && tokens[last].type != PythonLexer.NEWLINE) last++
      val statement = tokens.subList(index, last + 1)
      // When the statement ends in a NEWLINE token, its line break is deleted with it.
      result.add(ImportStatement(statement.first().startIndex, statement.last().stopIndex + 1, index..last, boundNames(statement)))
      index = last + 1
    }
    return result
  }

  /** `import a.b` binds `a`, `import a.b as c` and `from m import b as c` bind `c`, `from m import b` binds `b`. */
  private fun boundNames(statement: List<Token>): List<String> {
    val texts = statement.filter { it.type != PythonLexer.NEWLINE }.map { it.text }
    val imported = if (texts.first() == "from") texts.drop(texts.indexOf("import") + 1) else texts.drop(1)
    if ("*" in imported) return emptyList()
    // Parentheses are dropped and the tokens joined with blanks before splitting on commas.
    // Example: `import os.path as p, sys` gives "os . path as p" and "sys", binding p and sys.
    return imported.filter { it != "(" && it != ")" }.joinToString(" ").split(",").map { it.trim() }.filter { it.isNotEmpty() }.map { item ->
      val words = item.split(" ")
      if ("as" in words) words.last() else if (texts.first() == "from") words.first() else words.first().substringBefore(".")
    }
  }
}
