/*
 * Python 3 tokens, written for the grammar-based splitter after the lexical analysis chapter of the
 * Python language reference. The indentation of logical lines gives INDENT and DEDENT tokens, made
 * in nextToken(): line breaks inside brackets, on blank lines and on comment-only lines stay hidden,
 * so the parser sees one NEWLINE per logical line.
 */
lexer grammar PythonLexer;

tokens { INDENT, DEDENT }

@lexer::members {
  private final java.util.ArrayDeque<Token> pending = new java.util.ArrayDeque<>();
  private final java.util.ArrayDeque<Integer> indents = new java.util.ArrayDeque<>();
  private int opened = 0;
  private int lineStart = 0;
  private Token lastToken = null;

  @Override
  public Token nextToken() {
    if (!pending.isEmpty()) return pending.poll();
    CommonToken t = (CommonToken) super.nextToken();
    int type = t.getType();
    if (type == EOF) {
      if (lastToken != null && lastToken.getType() != NEWLINE) pending.add(imaginary(NEWLINE, t));
      while (!indents.isEmpty()) { indents.pop(); pending.add(imaginary(DEDENT, t)); }
      pending.add(t);
      return pending.poll();
    }
    if (t.getChannel() != DEFAULT_TOKEN_CHANNEL) return t;
    if (type == NEWLINE) {
      lineStart = t.getStopIndex() + 1;
      // A line break inside brackets, or one that ends a blank or comment-only line, ends no logical line.
      if (opened > 0 || lastToken == null || lastToken.getType() == NEWLINE) {
        t.setChannel(HIDDEN);
        return t;
      }
      lastToken = t;
      return t;
    }
    if (lastToken == null || lastToken.getType() == NEWLINE) {
      int indent = indentation(lineStart, t.getStartIndex());
      int current = indents.isEmpty() ? 0 : indents.peek();
      if (indent > current) {
        indents.push(indent);
        pending.add(imaginary(INDENT, t));
      } else {
        while (!indents.isEmpty() && indent < indents.peek()) {
          indents.pop();
          pending.add(imaginary(DEDENT, t));
        }
      }
    }
    switch (type) {
      case LPAR: case LSQB: case LBRACE: opened++; break;
      case RPAR: case RSQB: case RBRACE: if (opened > 0) opened--; break;
      default: break;
    }
    lastToken = t;
    if (pending.isEmpty()) return t;
    pending.add(t);
    return pending.poll();
  }

  /** The width of the blanks between the line start and the first token; a tab goes to the next multiple of 8. */
  private int indentation(int from, int to) {
    int width = 0;
    for (int i = from; i < to; i++) {
      int c = _input.getText(org.antlr.v4.runtime.misc.Interval.of(i, i)).charAt(0);
      if (c == '\t') width = (width / 8 + 1) * 8;
      else if (c == ' ') width++;
      else if (c == '\f') width = 0;
      else break;
    }
    return width;
  }

  /** An empty token placed right before the given one. */
  private Token imaginary(int type, Token at) {
    CommonToken token = new CommonToken(_tokenFactorySourcePair, type, DEFAULT_TOKEN_CHANNEL, at.getStartIndex(), at.getStartIndex() - 1);
    token.setText("");
    token.setLine(at.getLine());
    token.setCharPositionInLine(at.getCharPositionInLine());
    return token;
  }
}

STRING : STRING_PREFIX? ( LONG_STRING | SHORT_STRING ) | F_PREFIX ( F_SHORT_STRING | LONG_STRING ) ;

NUMBER
  : '0' [xX] ( '_'? [0-9a-fA-F] )+
  | '0' [oO] ( '_'? [0-7] )+
  | '0' [bB] ( '_'? [01] )+
  | DIGITS? '.' DIGITS EXPONENT? [jJ]?
  | DIGITS ( '.' DIGITS? )? EXPONENT? [jJ]?
  ;

FALSE : 'False' ;
NONE : 'None' ;
TRUE : 'True' ;
AND : 'and' ;
AS : 'as' ;
ASSERT : 'assert' ;
ASYNC : 'async' ;
AWAIT : 'await' ;
BREAK : 'break' ;
CLASS : 'class' ;
CONTINUE : 'continue' ;
DEF : 'def' ;
DEL : 'del' ;
ELIF : 'elif' ;
ELSE : 'else' ;
EXCEPT : 'except' ;
FINALLY : 'finally' ;
FOR : 'for' ;
FROM : 'from' ;
GLOBAL : 'global' ;
IF : 'if' ;
IMPORT : 'import' ;
IN : 'in' ;
IS : 'is' ;
LAMBDA : 'lambda' ;
NONLOCAL : 'nonlocal' ;
NOT : 'not' ;
OR : 'or' ;
PASS : 'pass' ;
RAISE : 'raise' ;
RETURN : 'return' ;
TRY : 'try' ;
WHILE : 'while' ;
WITH : 'with' ;
YIELD : 'yield' ;

NAME : ID_START ID_CONTINUE* ;

NEWLINE : '\r'? '\n' | '\r' ;

LPAR : '(' ;
RPAR : ')' ;
LSQB : '[' ;
RSQB : ']' ;
LBRACE : '{' ;
RBRACE : '}' ;
COMMA : ',' ;
COLON : ':' ;
SEMI : ';' ;
ELLIPSIS : '...' ;
DOT : '.' ;
ARROW : '->' ;
WALRUS : ':=' ;
ASSIGN : '=' ;
PLUS_ASSIGN : '+=' ;
MINUS_ASSIGN : '-=' ;
STAR_ASSIGN : '*=' ;
AT_ASSIGN : '@=' ;
DIV_ASSIGN : '/=' ;
MOD_ASSIGN : '%=' ;
AND_ASSIGN : '&=' ;
OR_ASSIGN : '|=' ;
XOR_ASSIGN : '^=' ;
LSHIFT_ASSIGN : '<<=' ;
RSHIFT_ASSIGN : '>>=' ;
POWER_ASSIGN : '**=' ;
FLOORDIV_ASSIGN : '//=' ;
POWER : '**' ;
FLOORDIV : '//' ;
LSHIFT : '<<' ;
RSHIFT : '>>' ;
LE : '<=' ;
GE : '>=' ;
EQ : '==' ;
NE : '!=' ;
LT : '<' ;
GT : '>' ;
PLUS : '+' ;
MINUS : '-' ;
STAR : '*' ;
SLASH : '/' ;
PERCENT : '%' ;
AT : '@' ;
AMPER : '&' ;
VBAR : '|' ;
CIRCUMFLEX : '^' ;
TILDE : '~' ;

COMMENT : '#' ~[\r\n]* -> channel(HIDDEN) ;
LINE_JOIN : '\\' [ \t]* ( '\r'? '\n' | '\r' ) -> channel(HIDDEN) ;
WS : [ \t\f\uFEFF]+ -> channel(HIDDEN) ;
// Anything else is passed on as one character, so the lexer never stops; the parser reports it.
ERRORCHAR : . ;

fragment STRING_PREFIX : [rR] [bBfF]? | [bBfF] [rR]? | [uU] ;
fragment SHORT_STRING
  : '\'' ( '\\' ( '\r\n' | . ) | ~[\\\r\n'] )* '\''
  | '"' ( '\\' ( '\r\n' | . ) | ~[\\\r\n"] )* '"'
  ;
fragment LONG_STRING
  : '\'\'\'' ( '\\' . | ~'\\' )*? '\'\'\''
  | '"""' ( '\\' . | ~'\\' )*? '"""'
  ;
// Since Python 3.12 a replacement field of an f-string may hold strings in the f-string's own quotes.
fragment F_PREFIX : [fF] [rR]? | [rR] [fF] ;
fragment F_SHORT_STRING
  : '\'' ( '\\' ( '\r\n' | . ) | '{' F_FIELD '}' | ~[\\\r\n'{] )* '\''
  | '"' ( '\\' ( '\r\n' | . ) | '{' F_FIELD '}' | ~[\\\r\n"{] )* '"'
  ;
fragment F_FIELD : ( STRING_PREFIX? SHORT_STRING | '{' F_FIELD '}' | ~[{}'"\r\n] )* ;
fragment DIGITS : [0-9] ( '_'? [0-9] )* ;
fragment EXPONENT : [eE] [+-]? DIGITS ;
fragment ID_START : [\p{L}\p{Nl}_] ;
fragment ID_CONTINUE : [\p{L}\p{Nl}\p{Mn}\p{Mc}\p{Nd}\p{Pc}_] ;
