/*
 * Period values that kotlinx.serialization writes and reads as Monthly, Annual and Infinite, not
 * as the constant names.
 */
package ai.grazie.license

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class Period {
    @SerialName("Monthly")
    MONTHLY,

    @SerialName("Annual")
    ANNUAL,

    @SerialName("Infinite")
    INFINITE;
}
