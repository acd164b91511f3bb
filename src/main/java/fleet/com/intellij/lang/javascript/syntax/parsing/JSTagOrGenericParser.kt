/*
 * Decides whether the tokens right after a `<` start a generic type parameter list or something
 * tag-like, by trying fixed token patterns in order. after_lt first tries generics, which reads an
 * optional `const`, one identifier name, and then `>` `(` with a parameter start, `extends` not
 * followed by `=`, or `,`. If generics fails, tag_or_generics tries an identifier name followed by
 * `=`. Each rule opens a marker section, chains consumeToken calls with short-circuit `&&`, and
 * hands the result to exit_section_, so a failed alternative is rolled back and the next one
 * starts at the same position. Every nested call passes l + 1 so recursion_guard_ can bound the
 * depth.
 */
package fleet.com.intellij.lang.javascript.syntax.parsing

import com.intellij.platform.syntax.util.runtime.Modifiers

import fleet.com.intellij.lang.javascript.syntax.JSKeywordSets
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes

/**
 * Holds no fields; every rule reads and advances only the State passed in.
 */
@Suppress("ReplaceRangeTo", "PackageDirectoryMismatch")
internal object JSTagOrGenericParser {
    /* ********************************************************** *
       <root>
       ********************************************************** */
    internal fun parse_root_(s: State, l: Int): Boolean {
        // The root rule is after_lt one level deeper and opens no section of its own.
        return after_lt(s, l + 1)
    }

    /* ********************************************************** *
   <after_lt>
   ********************************************************** */
    internal fun after_lt(s: State, l: Int): Boolean {
        // Fails the rule once the nesting level l passes the guard's limit; callees always receive
        // l + 1.
        if (!recursion_guard_(s, l, "after_lt")) return false
        // Quick precheck: both alternatives can only start with `const` or an identifier name, so
        // any other token fails here before a section is opened.
        if (!nextTokenIs(
                s, "",
                JSTokenTypes.CONST_KEYWORD,
                JSKeywordSets.IDENTIFIER_NAMES
            )
        ) return false
        var r: Boolean
        // Generics is tried first; for `<T,` it succeeds on the comma and tag_or_generics never
        // runs.
        r = generics(s, l + 1)
        if (!r) { // if next is "< [lhr] ..." and generics don't work, check if complex tag starts
            r = tag_or_generics(s, l + 1)
        }
        // True if either alternative matched; on false both attempts have been rolled back to
        // where after_lt began.
        return r
    }

    /* ********************************************************** *
   <generics>
   consume: `const`? <identifier name> (`>` `(` parameter_list | `extends` !`=` | `,`)
   ********************************************************** */
    fun generics(s: State, l: Int): Boolean {
        if (!recursion_guard_(s, l, "generics")) return false
        // Repeats the leading-token check because generics is public and can be entered without
        // after_lt.
        if (!nextTokenIs(
                s, "<generics>",
                JSTokenTypes.CONST_KEYWORD,
                JSKeywordSets.IDENTIFIER_NAMES
            )
        ) return false
        var r = false
        // The GENERICS node survives only if all three steps match; otherwise exit_section_ drops
        // it and rewinds.
        val m = enter_section_(s, l, Modifiers.NONE, ElementType.GENERICS, "<generics>")
        r = generics_0(s, l + 1)
        // For `const T extends U`, generics_0 takes `const`, this step takes `T`, and generics_2
        // matches `extends` followed by `U`.
        r = r && consumeToken(s, JSKeywordSets.IDENTIFIER_NAMES)
        r = r && generics_2(s, l + 1)
        exit_section_(s, l, m, r, false, null)
        return r
    }

    //`const`?
    private fun generics_0(s: State, l: Int): Boolean {
        if (!recursion_guard_(s, l, "generics_0")) return false
        // The result is ignored because `const` is optional, so this step always succeeds and
        // consumes `const` only when present.
        consumeToken(s, JSTokenTypes.CONST_KEYWORD)
        return true
    }

    //`>` `(` parameter_list | `extends` !`=` | `,`
    private fun generics_2(s: State, l: Int): Boolean {
        if (!recursion_guard_(s, l, "generics_2")) return false
        var r: Boolean
        var m: Marker?
        m = enter_section_(s)
        // The three branches start with `>`, `extends` and `,`, which are distinct tokens, so at
        // most one of them can match.
        r = generics_2_0(s, l + 1)
        if (!r) r = generics_2_1(s, l + 1)
        // A bare trailing comma, as in `<T,`, is enough to accept generics.
        if (!r) r = consumeToken(s, JSTokenTypes.COMMA)
        exit_section_(s, m, null, r)
        return r
    }

    //`>` `(` parameter_list
    private fun generics_2_0(s: State, l: Int): Boolean {
        if (!recursion_guard_(s, l, "generics_2_0")) return false
        var r: Boolean
        var m: Marker?
        m = enter_section_(s)
        // Requires `>` then `(`; for `<T>(` both are consumed before the parameter list is
        // checked.
        r = consumeTokens(s, 0, JSTokenTypes.GT, JSTokenTypes.LPAR)
        r = r && generics_2_0_2(s, l + 1)
        exit_section_(s, m, null, r)
        return r
    }

    //parameter_list
    private fun generics_2_0_2(s: State, l: Int): Boolean {
        if (!recursion_guard_(s, l, "generics_2_0_2")) return false
        var r: Boolean
        var m: Marker?
        m = enter_section_(s)
        r = parameter_list(s, l + 1)
        exit_section_(s, m, null, r)
        return r
    }

    //`extends` !`=`
    private fun generics_2_1(s: State, l: Int): Boolean {
        if (!recursion_guard_(s, l, "generics_2_1")) return false
        var r: Boolean
        var m: Marker?
        m = enter_section_(s)
        r = consumeToken(s, JSTokenTypes.EXTENDS_KEYWORD)
        // `<T extends U` passes, while `<T extends =` fails at the lookahead.
        r = r && generics_2_1_1(s, l + 1)
        exit_section_(s, m, null, r)
        return r
    }

    //!`=`
    private fun generics_2_1_1(s: State, l: Int): Boolean {
        if (!recursion_guard_(s, l, "generics_2_1_1")) return false
        var r: Boolean
        var m: Marker?
        m = enter_section_(s, l, Modifiers.NOT)
        // The NOT section makes this a lookahead: r is true only when `=` cannot be consumed, and
        // no token is kept either way.
        r = !consumeToken(s, JSTokenTypes.EQ)
        exit_section_(s, l, m, r, false, null)
        return r
    }

    /* ********************************************************** *
       <parameter_list>
       ********************************************************** */
    internal fun parameter_list(s: State, l: Int): Boolean {
        if (!recursion_guard_(s, l, "parameter_list")) return false
        var r: Boolean
        var m: Marker?
        m = enter_section_(s)
        // Three shapes are tried in order: a name followed by `:` or `,`, at most one bare name
        // closed by `)`, and a `{` destructuring start. Only the opening tokens are examined, not
        // the whole list.
        r = parameter_list_0(s, l + 1)
        if (!r) r = parameter_list_1(s, l + 1)
        if (!r) r = parameter_list_2(s, l + 1)
        exit_section_(s, m, null, r)
        return r
    }

    //`IDENTIFIER` `?`? (`:` | `,`)
    private fun parameter_list_0(s: State, l: Int): Boolean {
        if (!recursion_guard_(s, l, "parameter_list_0")) return false
        var r: Boolean
        var m: Marker?
        m = enter_section_(s)
        r = consumeToken(s, JSTokenTypes.IDENTIFIER)
        r = r && parameter_list_0_1(s, l + 1)
        // For `x?: number` this takes `x`, the optional `?` and `:`; the type after the colon is
        // not read.
        r = r && parameter_list_0_2(s, l + 1)
        exit_section_(s, m, null, r)
        return r
    }

    //`?`?
    private fun parameter_list_0_1(s: State, l: Int): Boolean {
        if (!recursion_guard_(s, l, "parameter_list_0_1")) return false
        consumeToken(s, JSTokenTypes.QUEST)
        return true
    }

    //`:` | `,`
    private fun parameter_list_0_2(s: State, l: Int): Boolean {
        if (!recursion_guard_(s, l, "parameter_list_0_2")) return false
        var r: Boolean
        r = consumeToken(s, JSTokenTypes.COLON)
        // A comma is accepted too, so `(a, b` matches after `a,`.
        if (!r) r = consumeToken(s, JSTokenTypes.COMMA)
        return r
    }

    //(`IDENTIFIER` `?`?)? `)` !parseContentAndClosingTag
    private fun parameter_list_1(s: State, l: Int): Boolean {
        if (!recursion_guard_(s, l, "parameter_list_1")) return false
        var r: Boolean
        var m: Marker?
        m = enter_section_(s)
        r = parameter_list_1_0(s, l + 1)
        r = r && consumeToken(s, JSTokenTypes.RPAR)
        // Covers `()`, `(a)` and `(a?)`: the optional name is tried, `)` is required, and then the
        // lookahead below must fail.
        r = r && parameter_list_1_2(s, l + 1)
        exit_section_(s, m, null, r)
        return r
    }

    //(`IDENTIFIER` `?`?)?
    private fun parameter_list_1_0(s: State, l: Int): Boolean {
        if (!recursion_guard_(s, l, "parameter_list_1_0")) return false
        parameter_list_1_0_0(s, l + 1)
        return true
    }

    //`IDENTIFIER` `?`?
    private fun parameter_list_1_0_0(s: State, l: Int): Boolean {
        if (!recursion_guard_(s, l, "parameter_list_1_0_0")) return false
        var r: Boolean
        var m: Marker?
        m = enter_section_(s)
        r = consumeToken(s, JSTokenTypes.IDENTIFIER)
        r = r && parameter_list_1_0_0_1(s, l + 1)
        exit_section_(s, m, null, r)
        return r
    }

    //`?`?
    private fun parameter_list_1_0_0_1(s: State, l: Int): Boolean {
        if (!recursion_guard_(s, l, "parameter_list_1_0_0_1")) return false
        consumeToken(s, JSTokenTypes.QUEST)
        return true
    }

    //!parseContentAndClosingTag
    private fun parameter_list_1_2(s: State, l: Int): Boolean {
        if (!recursion_guard_(s, l, "parameter_list_1_2")) return false
        var r: Boolean
        var m: Marker?
        m = enter_section_(s, l, Modifiers.NOT)
        // Rejects the match when parseContentAndClosingTag succeeds after `)`, so input that reads
        // as tag content up to a closing tag is not taken as a short parameter list; the NOT
        // section leaves no tokens consumed.
        r = !parseContentAndClosingTag(s, l + 1)
        exit_section_(s, l, m, r, false, null)
        return r
    }

    //`{` (`IDENTIFIER` (`:` | `,`) | `IDENTIFIER`? `}` (`:` | `)` !parseContentAndClosingTag))
    private fun parameter_list_2(s: State, l: Int): Boolean {
        if (!recursion_guard_(s, l, "parameter_list_2")) return false
        var r: Boolean
        var m: Marker?
        m = enter_section_(s)
        // A destructuring start: `{` must be followed by one of the shapes in parameter_list_2_1.
        r = consumeToken(s, JSTokenTypes.LBRACE)
        r = r && parameter_list_2_1(s, l + 1)
        exit_section_(s, m, null, r)
        return r
    }

    //`IDENTIFIER` (`:` | `,`) | `IDENTIFIER`? `}` (`:` | `)` !parseContentAndClosingTag)
    private fun parameter_list_2_1(s: State, l: Int): Boolean {
        if (!recursion_guard_(s, l, "parameter_list_2_1")) return false
        var r: Boolean
        var m: Marker?
        m = enter_section_(s)
        r = parameter_list_2_1_0(s, l + 1)
        // `{a:` and `{a,` are tried first; `{a}` fails the first branch at `}` and is then matched
        // by the second.
        if (!r) r = parameter_list_2_1_1(s, l + 1)
        exit_section_(s, m, null, r)
        return r
    }

    //`IDENTIFIER` (`:` | `,`)
    private fun parameter_list_2_1_0(s: State, l: Int): Boolean {
        if (!recursion_guard_(s, l, "parameter_list_2_1_0")) return false
        var r: Boolean
        var m: Marker?
        m = enter_section_(s)
        r = consumeToken(s, JSTokenTypes.IDENTIFIER)
        // For `{a,` this takes `a` and the comma.
        r = r && parameter_list_2_1_0_1(s, l + 1)
        exit_section_(s, m, null, r)
        return r
    }

    //`:` | `,`
    private fun parameter_list_2_1_0_1(s: State, l: Int): Boolean {
        if (!recursion_guard_(s, l, "parameter_list_2_1_0_1")) return false
        var r: Boolean
        r = consumeToken(s, JSTokenTypes.COLON)
        if (!r) r = consumeToken(s, JSTokenTypes.COMMA)
        return r
    }

    //`IDENTIFIER`? `}` (`:` | `)` !parseContentAndClosingTag)
    private fun parameter_list_2_1_1(s: State, l: Int): Boolean {
        if (!recursion_guard_(s, l, "parameter_list_2_1_1")) return false
        var r: Boolean
        var m: Marker?
        m = enter_section_(s)
        r = parameter_list_2_1_1_0(s, l + 1)
        r = r && consumeToken(s, JSTokenTypes.RBRACE)
        // Covers `{}` and `{a}` followed by `:`, or by `)` with no tag content and closing tag
        // after it.
        r = r && parameter_list_2_1_1_2(s, l + 1)
        exit_section_(s, m, null, r)
        return r
    }

    //`IDENTIFIER`?
    private fun parameter_list_2_1_1_0(s: State, l: Int): Boolean {
        if (!recursion_guard_(s, l, "parameter_list_2_1_1_0")) return false
        // The name is optional, so `{}` with nothing inside also reaches the `}` check.
        consumeToken(s, JSTokenTypes.IDENTIFIER)
        return true
    }

    //`:` | `)` !parseContentAndClosingTag
    private fun parameter_list_2_1_1_2(s: State, l: Int): Boolean {
        if (!recursion_guard_(s, l, "parameter_list_2_1_1_2")) return false
        var r: Boolean
        var m: Marker?
        m = enter_section_(s)
        r = consumeToken(s, JSTokenTypes.COLON)
        // `:` is accepted at once, as in `({a}: T`; only the `)` branch runs the tag lookahead.
        if (!r) r = parameter_list_2_1_1_2_1(s, l + 1)
        exit_section_(s, m, null, r)
        return r
    }

    //`)` !parseContentAndClosingTag
    private fun parameter_list_2_1_1_2_1(s: State, l: Int): Boolean {
        if (!recursion_guard_(s, l, "parameter_list_2_1_1_2_1")) return false
        var r: Boolean
        var m: Marker?
        m = enter_section_(s)
        r = consumeToken(s, JSTokenTypes.RPAR)
        r = r && parameter_list_2_1_1_2_1_1(s, l + 1)
        exit_section_(s, m, null, r)
        return r
    }

    //!parseContentAndClosingTag
    private fun parameter_list_2_1_1_2_1_1(s: State, l: Int): Boolean {
        if (!recursion_guard_(s, l, "parameter_list_2_1_1_2_1_1")) return false
        var r: Boolean
        var m: Marker?
        m = enter_section_(s, l, Modifiers.NOT)
        // The same negative check as parameter_list_1_2, applied after a closing `})`.
        r = !parseContentAndClosingTag(s, l + 1)
        exit_section_(s, l, m, r, false, null)
        return r
    }

    /* ********************************************************** *
   <tag_or_generics>
   consume: <identifier name> `=`
   ********************************************************** */
    fun tag_or_generics(s: State, l: Int): Boolean {
        if (!recursion_guard_(s, l, "tag_or_generics")) return false
        // Unlike generics, `const` cannot start this rule; only an identifier name passes.
        if (!s.nextTokenIs(JSKeywordSets.IDENTIFIER_NAMES)) return false
        var r = false
        val m = enter_section_(s)
        // Needs an identifier name directly followed by `=`, as in `T =`; both tokens are consumed
        // on success.
        r = consumeTokens(s, 0, JSKeywordSets.IDENTIFIER_NAMES, JSTokenTypes.EQ)
        // The element type is supplied only at exit, so the TAG_OR_GENERICS node is created only
        // when both tokens matched; otherwise the section is rolled back.
        exit_section_(s, m, ElementType.TAG_OR_GENERICS, r)
        return r
    }
}
