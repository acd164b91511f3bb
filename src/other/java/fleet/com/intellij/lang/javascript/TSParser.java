/*
 * Adapts TypeScriptParser to the PsiParser and LightPsiParser interfaces for one fixed dialect.
 * Only the light path parses anything. parse throws IllegalStateException on every call, so
 * callers must go through parseLight.
 */
package fleet.com.intellij.lang.javascript;

import fleet.com.intellij.lang.ASTNode;
import fleet.com.intellij.lang.LightPsiParser;
import fleet.com.intellij.lang.PsiBuilder;
import fleet.com.intellij.lang.PsiParser;
import fleet.com.intellij.lang.javascript.ecmascript6.parsing.TypeScriptParser;
import fleet.com.intellij.lang.javascript.parsing.JSParsingContextUtil;
import fleet.com.intellij.lang.javascript.parsing.JavaScriptParser;
import fleet.com.intellij.psi.tree.IElementType;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public class TSParser implements PsiParser, LightPsiParser {
  @NotNull private final JSLanguageDialect myDialect;

  public TSParser(@NotNull JSLanguageDialect dialect) {
    myDialect = dialect;
  }

  @NotNull
  @Override
  public ASTNode parse(@NotNull IElementType root, @NotNull PsiBuilder builder) {
    throw new IllegalStateException();
  }

  @Override
  public void parseLight(IElementType root, PsiBuilder builder) {
    // Stores a factory under PARSER_FACTORY_KEY before parsing starts, so a parser for the same
    // dialect can be built for any builder from the builder's user data. The put has to come first
    // because the parse itself runs on this same builder.
    builder.putUserData(JSParsingContextUtil.PARSER_FACTORY_KEY,
                        (Function<PsiBuilder, JavaScriptParser>) b -> new TypeScriptParser(myDialect, b));
        new TypeScriptParser(myDialect, builder).parseJS(root);
  }
}
