// Stands in for the outside XML syntax library's token types (the ones the JSX lexer and parser use).
package fleet.com.intellij.xml.syntax

import com.intellij.platform.syntax.SyntaxElementType

/**
 * Only tag, attribute, text and whitespace tokens exist here; the real XML token set also has
 * comment, CDATA and doctype tokens.
 */
object XmlSyntaxTokenType {
  val XML_START_TAG_START: SyntaxElementType = SyntaxElementType("XML_START_TAG_START")
  val XML_END_TAG_START: SyntaxElementType = SyntaxElementType("XML_END_TAG_START")
  val XML_EMPTY_ELEMENT_END: SyntaxElementType = SyntaxElementType("XML_EMPTY_ELEMENT_END")
  val XML_NAME: SyntaxElementType = SyntaxElementType("XML_NAME")
  val XML_TAG_NAME: SyntaxElementType = SyntaxElementType("XML_TAG_NAME")
  val XML_EQ: SyntaxElementType = SyntaxElementType("XML_EQ")
  val XML_TAG_END: SyntaxElementType = SyntaxElementType("XML_TAG_END")
  val XML_ATTRIBUTE_VALUE_TOKEN: SyntaxElementType = SyntaxElementType("XML_ATTRIBUTE_VALUE_TOKEN")
  val XML_ATTRIBUTE_VALUE_START_DELIMITER: SyntaxElementType = SyntaxElementType("XML_ATTRIBUTE_VALUE_START_DELIMITER")
  val XML_ATTRIBUTE_VALUE_END_DELIMITER: SyntaxElementType = SyntaxElementType("XML_ATTRIBUTE_VALUE_END_DELIMITER")
  val XML_DATA_CHARACTERS: SyntaxElementType = SyntaxElementType("XML_DATA_CHARACTERS")
  val XML_ENTITY_REF_TOKEN: SyntaxElementType = SyntaxElementType("XML_ENTITY_REF_TOKEN")
  val TAG_WHITE_SPACE: SyntaxElementType = SyntaxElementType("TAG_WHITE_SPACE")
  val XML_REAL_WHITE_SPACE: SyntaxElementType = SyntaxElementType("XML_REAL_WHITE_SPACE")
}
