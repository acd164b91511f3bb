/*
 * Recreates project files from a JSONL dump. The first argument is the project root and the second
 * is the JSONL file. Each line must be a JSON object whose "path" string, relative to the root,
 * and "content" string become a new file.
 */
package ai.grazie.code.features.cli

import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.nio.file.Path
import kotlin.io.path.bufferedReader
import kotlin.io.path.createFile
import kotlin.io.path.createParentDirectories
import kotlin.io.path.exists
import kotlin.io.path.writeText

fun main(args: Array<String>): Unit = runBlocking {
  restoreProjectByJsonl(Path.of(args[0]), Path.of(args[1]))
}

private fun restoreProjectByJsonl(projectRoot: Path, jsonl: Path) {
  val json = Json { }
  jsonl.bufferedReader().use {
    it.lineSequence().forEach { line ->
      val parsed = json.parseToJsonElement(line)
      val relativePath = parsed.getStringByKey("path")

      val path = projectRoot.resolve(relativePath)
      // Existing files are kept and only warned about, so a rerun over a partly restored tree adds
      // only the missing files.
      if (path.exists()) {
        println("WARN: $relativePath already exists, skipping")
      } else {
        path.createParentDirectories().createFile()
        path.writeText(parsed.getStringByKey("content"))
      }
    }
  }
}

private fun JsonElement.getStringByKey(key: String): String {
  // A missing key fails at !!, and a non-string value fails require, so one malformed line stops
  // the whole restore.
  val element = jsonObject[key]!!.jsonPrimitive
  require(element.isString)
  return element.content
}
