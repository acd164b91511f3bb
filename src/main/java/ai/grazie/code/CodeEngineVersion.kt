package ai.grazie.code

/**
 * Version of the code engine, written into the split payloads the program produces.
 */
const val CODE_ENGINE_VERSION: String = "1.0"
