/*
 * Defines the binder contract: given a run of token types, whether the run touches the stream
 * edge, and a callback that fetches token text by index, an implementation returns an edge
 * position.
 */
package fleet.com.intellij.lang;

import fleet.com.intellij.psi.tree.IElementType;

import java.util.List;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

/**
 * Binds preceding or trailing whitespaces and comments to AST nodes.
 */
public interface WhitespacesAndCommentsBinder {
  /**
   * True only for implementers of the deprecated RecursiveBinder marker, so no binder needs to
   * override this.
   */
  default boolean isRecursive() {
    return this instanceof RecursiveBinder;
  }

  int getEdgePosition(List<? extends IElementType> tokens, boolean atStreamEdge,
                      TokenTextGetter getter);

  interface TokenTextGetter {
    @NotNull
    CharSequence get(int i);
  }

  @ApiStatus.ScheduledForRemoval
  @Deprecated
  interface RecursiveBinder extends WhitespacesAndCommentsBinder {}
}
