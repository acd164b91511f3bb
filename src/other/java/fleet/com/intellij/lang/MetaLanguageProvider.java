/*
 * Declares one accessor that supplies the MetaLanguage an implementation provides.
 */
package fleet.com.intellij.lang;

import org.jetbrains.annotations.NotNull;

public interface MetaLanguageProvider {
    @NotNull
    MetaLanguage getLanguage();
}
