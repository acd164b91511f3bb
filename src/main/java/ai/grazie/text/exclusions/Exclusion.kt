package ai.grazie.text.exclusions

import ai.grazie.utils.EnumValueClassSerializer
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * Represents an exclusion in text
 *
 * @property offset an offset in text from where the exclusion starts (probably from where text stub is used)
 * @property kind kind of text exclusion
 */
@Serializable
@SafeJsExport
data class Exclusion(override val offset: Int,
                     val kind: Kind) : IExclusion {
  /**
   * Kinds of [Exclusion]
   *
   * * [Unknown] - unknown kind of exclusion
   * * [Markup] - is a markup
   */
  @Serializable(with = Kind.Serializer::class)
  enum class Kind {
    Unknown,
    Markup;

    /**
     * Decoding maps any name that matches no constant to Unknown, so a kind this enum lacks still
     * deserializes instead of failing.
     */
    internal object Serializer : EnumValueClassSerializer<Kind>(
        "Exclusion",
        values(),
        { value -> values().firstOrNull { it.name == value } ?: Unknown },
        { it.name })
  }

  override val isUnknown
    get() = this.kind == Kind.Unknown

  /**
   * Only the offset changes; the kind is kept, so a moved exclusion stays the same kind.
   */
  override fun withOffset(offset: Int) = copy(offset = offset)

  companion object
}
