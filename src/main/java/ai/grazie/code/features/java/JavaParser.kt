package ai.grazie.code.features.java

import ai.grazie.code.insight.psi.Parser
import ai.grazie.code.insight.psi.fleet.asParser
import fleet.com.intellij.psi.java.JavaPsiParser

/** Parses Java source into a syntax tree; a fresh parser per call, like KotlinParser(). */
fun JavaParser(): Parser = JavaPsiParser().asParser()
