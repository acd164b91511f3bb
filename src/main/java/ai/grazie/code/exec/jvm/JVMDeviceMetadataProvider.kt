/*
 * Maps the JVM's os.name property to a DeviceOS by a lowercase prefix match, with OTHER for any
 * name that matches none.
 */
package ai.grazie.code.exec.jvm

import ai.grazie.code.exec.model.DeviceMetadataProvider
import ai.grazie.code.exec.model.DeviceOS

object JVMDeviceMetadataProvider : DeviceMetadataProvider {
    override fun os(): DeviceOS {
        // Lowercasing lets names such as "Mac OS X" match the "mac" prefix.
        val name = System.getProperty("os.name").lowercase()
        return when {
            name.startsWith("windows") -> DeviceOS.WINDOWS
            name.startsWith("mac") -> DeviceOS.MACOS
            name.startsWith("linux") -> DeviceOS.LINUX
            else -> DeviceOS.OTHER
        }
    }
}
