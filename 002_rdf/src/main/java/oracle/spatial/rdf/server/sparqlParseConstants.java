/*
 * Gives each SPARQL token kind a fixed int code, and gives tokenImage a printable form for each
 * code, indexed by that code. So tokenImage[k] shows token kind k, whether it is a named pattern
 * in angle brackets or a literal in quotes.
 */
package oracle.spatial.rdf.server;

/**
 * Token constants of the SPARQL parser.
 */
public interface sparqlParseConstants {

  /**
   * EOF is 0, so it matches tokenImage[0]. Kinds 1 to 4 have no constants here; their images are
   * the space, tab, newline and carriage-return literals.
   */
  int EOF                          = 0;
  /**
   * Named constants begin at 5 because 1 to 4 are the unnamed whitespace kinds.
   */
  int SINGLE_LINE_COMMENT          = 5;
  int URI                          = 6;
  int QNAME                        = 7;
  int VAR                          = 8;
  int LANG                         = 9;
  int A2Z                          = 10;
  int A2ZN                         = 11;
  int SIGNED_INTEGER_LITERAL       = 12;
  int UNSIGNED_INTEGER_LITERAL     = 13;
  int DECIMAL_LITERAL              = 14;
  int HEX_LITERAL                  = 15;
  int SIGNED_FLOATING_POINT_LITERAL= 16;
  int UNSIGNED_FLOATING_POINT_LITERAL=17;
  int EXPONENT                     = 18;
  int STRING_LITERAL2              = 19;
  int HEX                          = 20;
  int UCHAR                        = 21;
  int NCCHAR1p                     = 22;
  int NCCHAR1                      = 23;
  int NCCHAR                       = 24;
  int NCNAME                       = 25;
  int QNAMESUFFIX                  = 26;
  int VARNAME                      = 27;
  int PLUS                         = 28;
  int MINUS                        = 29;
  int NOTEQUAL                     = 30;
  int LESSEQUAL                    = 31;
  int GREATEREQUAL                 = 32;
  int EQUAL                        = 33;
  int LESSTHAN                     = 34;
  int GREATERTHAN                  = 35;
  int NOT                          = 36;
  int TIMES                        = 37;
  int DIV                          = 38;
  /**
   * Kinds 39, 42, 43, 45 and 46 have quoted keyword images, while 40, 41 and 44 are named patterns
   * in angle brackets.
   */
  int OPTIONAL                     = 39;
  int BUILTIN1                     = 40;
  int BUILTIN2                     = 41;
  int REGEX                        = 42;
  int BOUND                        = 43;
  int BOOL                         = 44;
  int FILTER                       = 45;
  /**
   * UNION, at 46, is the highest named kind. Kinds 47 to 55 ({ . } ( , ) || && ^^) have images but
   * no constants.
   */
  int UNION                        = 46;

  // Lexical state values
  int DEFAULT                      = 0;

  /**
   * The array holds 56 entries, indexes 0 to 55; for example, tokenImage[UNION] is "\"UNION\"".
   * DEFAULT is a lexical state, not a token kind, so its 0 does not index this array.
   */
  String[] tokenImage = {
    "<EOF>",
    "\" \"",
    "\"\\t\"",
    "\"\\n\"",
    "\"\\r\"",
    "<SINGLE_LINE_COMMENT>",
    "<URI>",
    "<QNAME>",
    "<VAR>",
    "<LANG>",
    "<A2Z>",
    "<A2ZN>",
    "<SIGNED_INTEGER_LITERAL>",
    "<UNSIGNED_INTEGER_LITERAL>",
    "<DECIMAL_LITERAL>",
    "<HEX_LITERAL>",
    "<SIGNED_FLOATING_POINT_LITERAL>",
    "<UNSIGNED_FLOATING_POINT_LITERAL>",
    "<EXPONENT>",
    "<STRING_LITERAL2>",
    "<HEX>",
    "<UCHAR>",
    "<NCCHAR1p>",
    "<NCCHAR1>",
    "<NCCHAR>",
    "<NCNAME>",
    "<QNAMESUFFIX>",
    "<VARNAME>",
    "\"+\"",
    "\"-\"",
    "\"!=\"",
    "\"<=\"",
    "\">=\"",
    "\"=\"",
    "\"<\"",
    "\">\"",
    "\"!\"",
    "\"*\"",
    "\"/\"",
    "\"OPTIONAL\"",
    "<BUILTIN1>",
    "<BUILTIN2>",
    "\"REGEX\"",
    "\"BOUND\"",
    "<BOOL>",
    "\"FILTER\"",
    "\"UNION\"",
    "\"{\"",
    "\".\"",
    "\"}\"",
    "\"(\"",
    "\",\"",
    "\")\"",
    "\"||\"",
    "\"&&\"",
    "\"^^\"",
  };

}
