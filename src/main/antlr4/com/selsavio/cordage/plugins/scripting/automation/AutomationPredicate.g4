/*
 * Grammar of the automation rule predicates, e.g.
 *
 *   shipType IN "Ground"
 *   NOT shipType IN "Ground"
 *   WEIGHT >= "WEIGHT('123.0 mg')" AND shipTo.country ==[cd] "US"
 *   DECLARED_VALUE < "MONEY('100.00 USD')"
 *   ORDER MATCHES[cd] "text"
 *   TRUEPREDICATE
 *
 * Keywords are case-insensitive (NSPredicate style).
 */
grammar AutomationPredicate;

options { caseInsensitive = true; }

start
    : predicate EOF
    ;

// Alternatives are listed from the highest to the lowest precedence:
// NOT binds tighter than AND, AND binds tighter than OR.
predicate
    : TRUEPREDICATE                             # TruePredicate
    | FALSEPREDICATE                            # FalsePredicate
    | '(' predicate ')'                         # paraPredicate
    | expression operation expression           # ComparisonPredicate
    | NOT predicate                             # notPredicate
    | predicate AND predicate                   # andPredicate
    | predicate OR predicate                    # orPredicate
    ;

operation
    : eqOperation
    | notEqOperation
    | LESS_THAN_OP
    | LESS_THAN_OR_EQ_OP
    | GREATER_THAN_OP
    | GREATER_THAN_OR_EQ_OP
    | aggregateOperation
    ;

eqOperation
    : ('==' | '=') stringOptions?
    ;

notEqOperation
    : ('!=' | '<>') stringOptions?
    ;

aggregateOperation
    : inOperation
    | likeOperation
    | containsOperation
    | beginswithOperation
    | endswithOperation
    | matchesOperation
    ;

inOperation         : IN stringOptions? ;
likeOperation       : LIKE stringOptions? ;
containsOperation   : CONTAINS stringOptions? ;
beginswithOperation : BEGINSWITH stringOptions? ;
endswithOperation   : ENDSWITH stringOptions? ;
matchesOperation    : MATCHES stringOptions? ;

expression
    : '-' expression                            # exprNegativeExpr
    | expression binaryOperator expression      # binaryExpr
    | dateExpression                            # exprDate
    | moneyExpression                           # exprMoney
    | weightExpression                          # exprWeight
    | lengthExpression                          # exprLength
    | number                                    # exprNumber
    | STRING                                    # exprString
    | Identifier ('.' Identifier)+              # exprMultiKeyPath
    | Identifier                                # exprIdentifier
    ;

dateExpression   : DATESTRING ;
moneyExpression  : MONEYSTRING ;
weightExpression : WEIGHTSTRING ;
lengthExpression : LENGTHSTRING ;

binaryOperator
    : '+'
    | '-'
    | '*'
    | '/'
    ;

number
    : INTEGER
    | DECIMAL
    ;

// e.g. [c], [d] or [cd]: c = case-insensitive, d = diacritic-insensitive
stringOptions
    : '[' Identifier ']'
    ;

TRUEPREDICATE  : 'TRUEPREDICATE' ;
FALSEPREDICATE : 'FALSEPREDICATE' ;
NOT            : 'NOT' ;
AND            : 'AND' ;
OR             : 'OR' ;
IN             : 'IN' ;
LIKE           : 'LIKE' ;
CONTAINS       : 'CONTAINS' ;
BEGINSWITH     : 'BEGINSWITH' ;
ENDSWITH       : 'ENDSWITH' ;
MATCHES        : 'MATCHES' ;

LESS_THAN_OP          : '<' ;
LESS_THAN_OR_EQ_OP    : '<=' ;
GREATER_THAN_OP       : '>' ;
GREATER_THAN_OR_EQ_OP : '>=' ;

// Typed literals are written as quoted strings, e.g. "MONEY('100.00 USD')",
// so they must come before STRING.
DATESTRING   : '"DATE(' ~[")]* ')"' ;
MONEYSTRING  : '"MONEY(' ~[")]* ')"' ;
WEIGHTSTRING : '"WEIGHT(' ~[")]* ')"' ;
LENGTHSTRING : '"LENGTH(' ~[")]* ')"' ;

STRING
    : '"' ( '\\' . | ~["\\] )* '"'
    ;

INTEGER : [0-9]+ ;
DECIMAL : [0-9]+ '.' [0-9]+ ;

Identifier
    : [a-z_] [a-z_0-9]*
    ;

WS : [ \t\r\n]+ -> skip ;
