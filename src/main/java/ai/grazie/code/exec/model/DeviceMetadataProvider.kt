/*
 * Lets callers ask which operating system the code runs on.
 */
package ai.grazie.code.exec.model

interface DeviceMetadataProvider {
    fun os(): DeviceOS
}
