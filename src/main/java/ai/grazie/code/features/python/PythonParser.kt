package ai.grazie.code.features.python

import ai.grazie.code.insight.psi.Parser
import ai.grazie.code.insight.psi.fleet.asParser
import fleet.com.jetbrains.python.PythonPsiParser

/** Parses Python source into a syntax tree; a fresh parser per call, like KotlinParser(). */
fun PythonParser(): Parser = PythonPsiParser().asParser()
