/*
 * Python 3 statements and expressions, written for the grammar-based splitter after the Python
 * language reference. It accepts somewhat more than Python does (no ordering of parameters or
 * arguments is checked); the splitter only needs the statement structure.
 */
parser grammar PythonParser;

options { tokenVocab = PythonLexer; }

root : ( NEWLINE | stmt )* EOF ;

suite : simple_stmts | NEWLINE INDENT stmt+ DEDENT ;

stmt
  : simple_stmts
  | class_or_func_def_stmt
  | if_stmt
  | while_stmt
  | for_stmt
  | try_stmt
  | with_stmt
  | match_stmt
  ;

// ---- compound statements ----

class_or_func_def_stmt : decorator* ( classdef | funcdef ) ;
decorator : '@' named_expr NEWLINE ;

funcdef : ASYNC? 'def' name type_params? parameters ( '->' test )? ':' suite ;
classdef : 'class' name type_params? ( '(' arglist? ')' )? ':' suite ;

type_params : '[' type_param ( ',' type_param )* ','? ']' ;
type_param : ( '*' | '**' )? name ( ':' test )? ( '=' test )? ;

parameters : '(' typedargslist? ')' ;
typedargslist : typedarg ( ',' typedarg )* ','? ;
typedarg : tfpdef ( '=' test )? | '*' tfpdef? | '**' tfpdef | '/' ;
tfpdef : name ( ':' ( test | star_expr ) )? ;
varargslist : vararg ( ',' vararg )* ','? ;
vararg : name ( '=' test )? | '*' name? | '**' name | '/' ;

if_stmt : 'if' named_expr ':' suite elif_clause* else_clause? ;
elif_clause : 'elif' named_expr ':' suite ;
else_clause : 'else' ':' suite ;
while_stmt : 'while' named_expr ':' suite else_clause? ;
for_stmt : ASYNC? 'for' exprlist 'in' testlist_star_expr ':' suite else_clause? ;
try_stmt : 'try' ':' suite ( except_clause+ else_clause? finally_clause? | finally_clause ) ;
except_clause : 'except' '*'? ( test ( ( 'as' | ',' ) name )? )? ':' suite ;
finally_clause : 'finally' ':' suite ;
with_stmt : ASYNC? 'with' ( '(' with_item ( ',' with_item )* ','? ')' | with_item ( ',' with_item )* ) ':' suite ;
with_item : test ( 'as' expr )? ;

// `match` and `case` are soft keywords: names that open a statement only where one is expected.
match_stmt : { _input.LT(1).getText().equals("match") }? NAME ( star_expr | named_expr ) ( ',' ( star_expr | named_expr ) )* ','? ':' NEWLINE INDENT case_block+ DEDENT ;
case_block : { _input.LT(1).getText().equals("case") }? NAME pattern ( ',' pattern )* ','? ( 'if' named_expr )? ':' suite ;
pattern : ( test | star_expr ) ( 'as' name )? ;

// ---- simple statements ----

simple_stmts : simple_stmt ( ';' simple_stmt )* ';'? NEWLINE ;
simple_stmt
  : expr_stmt
  | yield_expr
  | 'pass'
  | 'break'
  | 'continue'
  | 'del' exprlist
  | 'return' testlist_star_expr?
  | 'raise' ( test ( 'from' test )? )?
  | ( 'global' | 'nonlocal' ) name ( ',' name )*
  | 'assert' test ( ',' test )?
  | import_stmt
  | type_alias
  ;
// `type` is a soft keyword too.
type_alias : { _input.LT(1).getText().equals("type") }? NAME name type_params? '=' test ;
expr_stmt
  : testlist_star_expr
    ( ':' test ( '=' ( yield_expr | testlist_star_expr ) )?
    | augassign ( yield_expr | testlist_star_expr )
    | ( '=' ( yield_expr | testlist_star_expr ) )*
    )
  ;
augassign : '+=' | '-=' | '*=' | '@=' | '/=' | '%=' | '&=' | '|=' | '^=' | '<<=' | '>>=' | '**=' | '//=' ;

import_stmt
  : 'import' dotted_as_name ( ',' dotted_as_name )*
  | 'from' ( ( '.' | '...' )* dotted_name | ( '.' | '...' )+ ) 'import' ( '*' | '(' import_as_names ')' | import_as_names )
  ;
import_as_names : import_as_name ( ',' import_as_name )* ','? ;
import_as_name : name ( 'as' name )? ;
dotted_as_name : dotted_name ( 'as' name )? ;
dotted_name : name ( '.' name )* ;

// ---- expressions ----

named_expr : name ':=' test | test ;
test : or_test ( 'if' or_test 'else' test )? | lambdef ;
test_nocond : or_test | lambdef ;
lambdef : 'lambda' varargslist? ':' test ;
or_test : and_test ( 'or' and_test )* ;
and_test : not_test ( 'and' not_test )* ;
not_test : 'not' not_test | comparison ;
comparison : expr ( comp_op expr )* ;
comp_op : '<' | '>' | '==' | '>=' | '<=' | '!=' | 'in' | 'not' 'in' | 'is' 'not'? ;
star_expr : '*' expr ;

expr
  : AWAIT? atom trailer*
  | <assoc = right> expr '**' expr
  | ( '+' | '-' | '~' ) expr
  | expr ( '*' | '@' | '/' | '%' | '//' ) expr
  | expr ( '+' | '-' ) expr
  | expr ( '<<' | '>>' ) expr
  | expr '&' expr
  | expr '^' expr
  | expr '|' expr
  ;

atom
  : '(' ( yield_expr | testlist_comp )? ')'
  | '[' testlist_comp? ']'
  | '{' dictorsetmaker? '}'
  | name
  | NUMBER
  | STRING+
  | '...'
  | 'None'
  | 'True'
  | 'False'
  ;
name : NAME ;

testlist_comp : ( named_expr | star_expr ) ( comp_for | ( ',' ( named_expr | star_expr ) )* ','? ) ;
trailer : '(' arglist? ')' | '[' subscriptlist ']' | '.' name ;
subscriptlist : subscript ( ',' subscript )* ','? ;
subscript : test? ':' test? ( ':' test? )? | named_expr | star_expr ;
exprlist : ( expr | star_expr ) ( ',' ( expr | star_expr ) )* ','? ;
testlist_star_expr : ( test | star_expr ) ( ',' ( test | star_expr ) )* ','? ;
dictorsetmaker
  : ( test ':' test | '**' expr ) ( comp_for | ( ',' ( test ':' test | '**' expr ) )* ','? )
  | ( named_expr | star_expr ) ( comp_for | ( ',' ( named_expr | star_expr ) )* ','? )
  ;
arglist : argument ( ',' argument )* ','? ;
argument : name ':=' test | test comp_for? | test '=' test | '**' test | '*' test ;
comp_for : ASYNC? 'for' exprlist 'in' or_test comp_iter? ;
comp_iter : comp_for | comp_if ;
comp_if : 'if' test_nocond comp_iter? ;
yield_expr : 'yield' ( 'from' test | testlist_star_expr )? ;
