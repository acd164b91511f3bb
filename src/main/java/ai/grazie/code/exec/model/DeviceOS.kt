/*
 * The operating systems that device metadata can report; OTHER covers any other system.
 */
package ai.grazie.code.exec.model

enum class DeviceOS {
    WINDOWS,
    MACOS,
    LINUX,
    OTHER
}
