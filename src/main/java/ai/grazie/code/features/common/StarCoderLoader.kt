package ai.grazie.code.features.common

import ai.grazie.utils.mpp.RootDataLoader

/** Reads the StarCoder encoder's files (and any other resource) from the program's class path. */
object StarCoderLoader : RootDataLoader {
    override suspend fun text(path: String): String =
        (javaClass.getResourceAsStream("/$path") ?: error("Resource $path not found")).use { it.readBytes().decodeToString() }
}
