package oracle.spatial.rdf.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * This class encapsulates a single SPARQL filter expression (in the form of an AST).
 * This wrapper enables the SPARQL query compiler to perform analysis on the filter
 * and to translate it into SQL.
 */
public class Filter implements Cloneable {

  // Constants and static data structures for building SQL
  private static final String DEFAULT_DATE   = "2009-06-26";
  private static final String DEFAULT_TZ     = "Z";

  public final static String TRUE_RDFTERM  = "'\"true\"^^<http://www.w3.org/2001/XMLSchema#boolean>'";
  public final static String FALSE_RDFTERM = "'\"false\"^^<http://www.w3.org/2001/XMLSchema#boolean>'";
 
  // Strings representing SPARQL operators for BuiltInCalls
  public static final String STR_OP                = "STR";
  public static final String LANG_OP               = "LANG";
  public static final String LANGMATCHES_OP        = "LANGMATCHES";
  public static final String DATATYPE_OP           = "DATATYPE";
  public static final String BOUND_OP              = "BOUND";
  public static final String SAMETERM_OP           = "SAMETERM";
  public static final String ISURI_OP              = "ISURI";
  public static final String ISIRI_OP              = "ISIRI";
  public static final String ISBLANK_OP            = "ISBLANK";
  public static final String ISLITERAL_OP          = "ISLITERAL";
  public static final String REGEX_OP              = "REGEX";

  // Strings representing SPARQL function return types
  public static final String FUNC_BOOLEAN          = "BOOLEAN";
  public static final String FUNC_LITERAL          = "LITERAL";
  public static final String FUNC_URI              = "URI";


  // Ids for XSD literal families
  public static final int LIT_STRING                       = 0;
  public static final int LIT_NUMERIC                      = 1;
  public static final int LIT_DATETIME                     = 2;
  public static final int LIT_DATE                         = 3;
  public static final int LIT_TIME                         = 4;
  public static final int LIT_BOOLEAN                      = 5;
  public static final int LIT_OTHER                        = 6;


  // Ids for the value types returned by filter nodes (see getNodeRetType())
  public static final int NUMERIC_OP_NODE                  = 0;
  public static final int BOOLEAN_CONST_NODE               = 1;
  public static final int BOOLEAN_NODE                     = 2;
  public static final int NUMERIC_NODE                     = 3;
  public static final int VAR_NODE                         = 4;
  public static final int URI_NODE                         = 5;
  public static final int URI_WRAPPED_NODE                 = 6;
  public static final int LIT_WRAPPED_NODE                 = 7;
  public static final int LIT_PLAIN_NODE                   = 8;
  public static final int LIT_LANG_NODE                    = 9;
  public static final int LIT_OTHER_NODE                   = 10;
  public static final int LIT_STRING_NODE                  = 11;
  public static final int LIT_NUMERIC_NODE                 = 12;
  public static final int LIT_BOOLEAN_NODE                 = 13;
  public static final int LIT_DATETIME_NODE                = 14;
  public static final int LIT_DATE_NODE                    = 15;
  public static final int LIT_TIME_NODE                    = 16;
  public static final int LIT_DATETIME_TZ_NODE             = 17;
  public static final int LIT_DATE_TZ_NODE                 = 18;
  public static final int LIT_TIME_TZ_NODE                 = 19;
  public static final int CONST_LIT_PLAIN_NODE             = 20;


  // Ids for SQL comparison families
  public static final int VAL_NUMERIC                      = 0;
  public static final int VAL_DATETIME                     = 1;
  public static final int VAL_DATE                         = 2;
  public static final int VAL_TIME                         = 3;
  public static final int VAL_DATETIME_TZ                  = 4;
  public static final int VAL_DATE_TZ                      = 5;
  public static final int VAL_TIME_TZ                      = 6;
  public static final int VAL_STRING                       = 7;
  public static final int VAL_BOOLEAN                      = 8;
  public static final int VAL_URI                          = 9;
  public static final int VAL_LANG_LIT                     = 10;
  public static final int VAL_OTHER_LIT                    = 11;
  public static final int VAL_VAR                          = 12;
  public static final int VAL_OTHER                        = 13;


  // Flags for special cases and translation optimizations
  public static final int BIT_IS_LOCAL                     = 1;
  public static final int BIT_USES_BOUND                   = 2;
  public static final int BIT_FAST_DATE                    = 1;
 
  // Strings for SQL to access value$ functions 
  public static final String NUMERIC_VDOLLAR_FUNC = "sem_apis.getV$NumericVal";
  public static final String EBV_VDOLLAR_FUNC = "sem_apis.getV$EBVVal";
  public static final String STRING_VDOLLAR_FUNC = "sem_apis.getV$StringVal";
  public static final String DTIME_VDOLLAR_FUNC = "sem_apis.getV$DateTimeTZVal";
  public static final String DATE_VDOLLAR_FUNC = "sem_apis.getV$DateTZVal";
  public static final String TIME_VDOLLAR_FUNC = "sem_apis.getV$TimeTZVal";
  public static final String BOOL_VDOLLAR_FUNC = "sem_apis.getV$BooleanVal";
  public static final String DTYPE_VDOLLAR_FUNC = "sem_apis.getV$DatatypeVal";
  public static final String LANG_VDOLLAR_FUNC = "sem_apis.getV$LangVal";
  public static final String STR_VDOLLAR_FUNC = "sem_apis.getV$STRVal";
  public static final String TXT_CONTAINS_FUNC = "contains";

  public static final String RDFT_VDOLLAR_FUNC = "sem_apis.compose_rdf_term";

  public static final int MAX_VDOLLAR_ARG_NUM = 6;


  // Mappings needed to construct value$ function calls: for each function, the indexes of the
  // columns (as built by popVDollarColArray) which are passed as arguments
  private static Map<String, List<Integer>> VAL_DOLLAR_ARG_MAP = new HashMap<String, List<Integer>>();


  // Static code to initialize VAL_DOLLAR_ARG_MAP
  static {
 
    // Args: value type, prefix, suffix, literal type, language
    List<Integer> tempList = new ArrayList<Integer>(5);
    tempList.add(new Integer(1));
    tempList.add(new Integer(2));
    tempList.add(new Integer(3));
    tempList.add(new Integer(4));
    tempList.add(new Integer(5));
    VAL_DOLLAR_ARG_MAP.put(NUMERIC_VDOLLAR_FUNC, tempList);

    // Args: value type, prefix, suffix, literal type, language
    tempList = new ArrayList<Integer>(5);
    tempList.add(new Integer(1));
    tempList.add(new Integer(2));
    tempList.add(new Integer(3));
    tempList.add(new Integer(4));
    tempList.add(new Integer(5));
    VAL_DOLLAR_ARG_MAP.put(EBV_VDOLLAR_FUNC, tempList);

    // Args: value type, prefix, suffix, literal type, language
    tempList = new ArrayList<Integer>(5);
    tempList.add(new Integer(1));
    tempList.add(new Integer(2));
    tempList.add(new Integer(3));
    tempList.add(new Integer(4));
    tempList.add(new Integer(5));
    VAL_DOLLAR_ARG_MAP.put(STRING_VDOLLAR_FUNC, tempList);

    // Args: value type, prefix, suffix, literal type, language
    tempList = new ArrayList<Integer>(5);
    tempList.add(new Integer(1));
    tempList.add(new Integer(2));
    tempList.add(new Integer(3));
    tempList.add(new Integer(4));
    tempList.add(new Integer(5));
    VAL_DOLLAR_ARG_MAP.put(DTIME_VDOLLAR_FUNC, tempList);

    // Args: value type, prefix, suffix, literal type, language
    tempList = new ArrayList<Integer>(5);
    tempList.add(new Integer(1));
    tempList.add(new Integer(2));
    tempList.add(new Integer(3));
    tempList.add(new Integer(4));
    tempList.add(new Integer(5));
    VAL_DOLLAR_ARG_MAP.put(DATE_VDOLLAR_FUNC, tempList);

    // Args: value type, prefix, suffix, literal type, language
    tempList = new ArrayList<Integer>(5);
    tempList.add(new Integer(1));
    tempList.add(new Integer(2));
    tempList.add(new Integer(3));
    tempList.add(new Integer(4));
    tempList.add(new Integer(5));
    VAL_DOLLAR_ARG_MAP.put(TIME_VDOLLAR_FUNC, tempList);

    // Args: value type, prefix, suffix, literal type, language
    tempList = new ArrayList<Integer>(5);
    tempList.add(new Integer(1));
    tempList.add(new Integer(2));
    tempList.add(new Integer(3));
    tempList.add(new Integer(4));
    tempList.add(new Integer(5));
    VAL_DOLLAR_ARG_MAP.put(BOOL_VDOLLAR_FUNC, tempList);


    // Args: full name (prefix || suffix), value type, literal type, language
    tempList = new ArrayList<Integer>(4);
    tempList.add(new Integer(0));
    tempList.add(new Integer(1));
    tempList.add(new Integer(4));
    tempList.add(new Integer(5));
    VAL_DOLLAR_ARG_MAP.put(RDFT_VDOLLAR_FUNC, tempList);

    // Args: value type, prefix, suffix, literal type, language
    tempList = new ArrayList<Integer>(5);
    tempList.add(new Integer(1));
    tempList.add(new Integer(2));
    tempList.add(new Integer(3));
    tempList.add(new Integer(4));
    tempList.add(new Integer(5));
    VAL_DOLLAR_ARG_MAP.put(DTYPE_VDOLLAR_FUNC, tempList);

    // Args: value type, prefix, suffix, literal type, language
    tempList = new ArrayList<Integer>(5);
    tempList.add(new Integer(1));
    tempList.add(new Integer(2));
    tempList.add(new Integer(3));
    tempList.add(new Integer(4));
    tempList.add(new Integer(5));
    VAL_DOLLAR_ARG_MAP.put(LANG_VDOLLAR_FUNC, tempList);

    // Args: value type, prefix, suffix, literal type, language
    tempList = new ArrayList<Integer>(5);
    tempList.add(new Integer(1));
    tempList.add(new Integer(2));
    tempList.add(new Integer(3));
    tempList.add(new Integer(4));
    tempList.add(new Integer(5));
    VAL_DOLLAR_ARG_MAP.put(STR_VDOLLAR_FUNC, tempList);

  } // end static


  /**
   * Performs a very basic concatenation of an array, using a provided join string between each element
   * @param parts array to concatenate
   * @param joinStr string to place between elements of array
   * @return a single string which is the concatenation of elements in array 'parts'
   */
  protected static String concatStrArray(String[] parts, String joinStr) {
    String out = "";
    for (int i = 0; i < parts.length; i++) {
      if (i > 0)
        out += joinStr + parts[i];
      else
        out += parts[i];
    }
    return out;
  }

  /**
   * Gets the value type (internal type, not SPARQL) of the value returned by an AST node.
   * @param node AST node for a subexpression
   * @param typeMap map from function name to its declared return type
   * @return value type constant defined at top of this file (e.g. BOOLEAN_NODE), or -1 if unknown
   */
  protected static int getNodeRetType(SimpleNode node, Map<String, String> typeMap) {
    int nodeType = -1;
    int id = node.id;
    switch (id) {
    case -1:  // boolean special node
    case 10:  // OR
    case 11:  // AND
    case 12:  // comparison
      nodeType = BOOLEAN_NODE;
      break;
    case 8:
    case 20:  // built-in call
    case 21:
      // Find the name of the function and look up its declared return type
      String funcStr;
      if (id == 20) {
        ASTBuiltInCall builtNode = (ASTBuiltInCall) node;
        funcStr = builtNode.name;
      }
      else {
        ASTTripleAtom builtNode = (ASTTripleAtom) node.jjtGetChild(0);
        funcStr = builtNode.name;
      }
      String altName = typeMap.get(funcStr);
      if (altName != null) {
        if (altName.equals(FUNC_BOOLEAN))
          nodeType = BOOLEAN_NODE;
        else if (altName.equals(FUNC_LITERAL))
          nodeType = LIT_PLAIN_NODE;
        else if (altName.equals(FUNC_URI)) {
          if (funcStr.equals(DATATYPE_OP))
            nodeType = URI_WRAPPED_NODE;
          else
            nodeType = URI_NODE;
        }
      }
      break;
    case 14:  // additive expression
    case 16:  // multiplicative expression
      nodeType = NUMERIC_NODE;
      break;
    case 15:  // additive operator
    case 17:  // multiplicative operator
      nodeType = NUMERIC_OP_NODE;
      break;
    case 18:  // unary expression
      ASTUnaryOperator op = (ASTUnaryOperator) node.jjtGetChild(0);
      if (op.name.equals("!"))
        nodeType = BOOLEAN_NODE;
      else {
        nodeType = NUMERIC_NODE;
      }
      break;
    case 22:  // boolean literal
      nodeType = BOOLEAN_CONST_NODE;
      break;
    case 23:  // triple atom (variable, URI or literal)
      ASTTripleAtom triple = (ASTTripleAtom) node;
      if (triple.type == 0)
        nodeType = VAR_NODE;
      else if (triple.type == 1)
        nodeType = URI_NODE;
      else if (triple.litType != null) {
        // Typed literal: classify by XSD family, calendar types also by presence of a time zone
        switch (litFamily(triple.litType)) {
        case LIT_STRING:
          nodeType = LIT_STRING_NODE;
          break;
        case LIT_NUMERIC:
          nodeType = LIT_NUMERIC_NODE;
          break;
        case LIT_DATETIME:
          if (triple.name.matches("^(-)?\\d\\d\\d\\d-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d(\\.(\\d)+)?(Z|(\\+|-)\\d\\d:\\d\\d)$"))
            nodeType = LIT_DATETIME_TZ_NODE;
          else
            nodeType = LIT_DATETIME_NODE;
          break;
        case LIT_DATE:
          if (triple.name.matches("^(-)?\\d\\d\\d\\d-\\d\\d-\\d\\d(Z|(\\+|-)\\d\\d:\\d\\d)$"))
            nodeType = LIT_DATE_TZ_NODE;
          else
            nodeType = LIT_DATE_NODE;
          break;
        case LIT_TIME:
          if (triple.name.matches("^\\d\\d:\\d\\d:\\d\\d(\\.(\\d)+)?(Z|(\\+|-)\\d\\d:\\d\\d)$"))
            nodeType = LIT_TIME_TZ_NODE;
          else
            nodeType = LIT_TIME_NODE;
          break;
        case LIT_BOOLEAN:
          nodeType = LIT_BOOLEAN_NODE;
          break;
        default:
          nodeType = LIT_OTHER_NODE;
        }
      }
      else if (triple.litLang != null)
        nodeType = LIT_LANG_NODE;
      else
        nodeType = CONST_LIT_PLAIN_NODE;
      break;
    default:
      nodeType = -1;
    } // end switch

    return nodeType;
  }

  /**
   * To pick the function name, we don't need to differentiate between the various forms of a calendar type
   * This method makes that happen
   * @param type input type
   * @return boolean which is true for calendar type, false otherwise
   */
  protected static boolean isCalendarType(int type) {
    boolean out = false;
    switch(type) {
    case Filter.LIT_DATE_NODE:
    case Filter.LIT_DATETIME_NODE:
    case Filter.LIT_TIME_NODE:
    case Filter.LIT_DATE_TZ_NODE:
    case Filter.LIT_DATETIME_TZ_NODE:
    case Filter.LIT_TIME_TZ_NODE:
      out = true;
      break;
    }
    return out;
  }

  /**
   * Get the comparison family for a given node return type
   * @param retType node return type constant
   * @return comparison family constant (VAL_*)
   */ 
  protected static int getCompFamily(int retType) {
    int compFamily = -1;
    switch (retType) {
    case Filter.LIT_PLAIN_NODE:
    case Filter.CONST_LIT_PLAIN_NODE:
    case Filter.LIT_STRING_NODE:
      compFamily = Filter.VAL_STRING;
      break;
    case Filter.LIT_NUMERIC_NODE:
    case Filter.NUMERIC_NODE:
      compFamily = Filter.VAL_NUMERIC;
      break;
    case Filter.LIT_DATETIME_NODE:
      compFamily = Filter.VAL_DATETIME;
      break;
    case Filter.LIT_DATETIME_TZ_NODE:
      compFamily = Filter.VAL_DATETIME_TZ;
      break;
    case Filter.LIT_DATE_NODE:
      compFamily = Filter.VAL_DATE;
      break;
    case Filter.LIT_DATE_TZ_NODE:
      compFamily = Filter.VAL_DATE_TZ;
      break;
    case Filter.LIT_TIME_NODE:
      compFamily = Filter.VAL_TIME;
      break;
    case Filter.LIT_TIME_TZ_NODE:
      compFamily = Filter.VAL_TIME_TZ;
      break;
    case Filter.URI_NODE:
    case Filter.URI_WRAPPED_NODE:
      compFamily = Filter.VAL_URI;
      break;
    case Filter.LIT_LANG_NODE:
      compFamily = Filter.VAL_LANG_LIT;
      break;
    case Filter.LIT_OTHER_NODE:
      compFamily = Filter.VAL_OTHER_LIT;
      break;
    case Filter.LIT_BOOLEAN_NODE:
    case Filter.BOOLEAN_NODE:
    case Filter.BOOLEAN_CONST_NODE:
      compFamily = Filter.VAL_BOOLEAN;
      break;
    case Filter.VAR_NODE:
      compFamily = Filter.VAL_VAR;
      break;
    default:
      compFamily = Filter.VAL_OTHER;
    }
    return compFamily;
  }

  /**
   * Find out which family an XSD literal type belongs to
   * @param litType XSD type to examine
   * @return literal family constant such as LIT_STRING
   */ 
  protected static int litFamily(String litType) {
    int lit = LIT_OTHER;
    // Make sure have a valid xsd: type
    String nsStr = "http://www.w3.org/2001/XMLSchema#";
    if (litType.startsWith(nsStr)) {

      // 33 is the length of the XSD namespace
      String truncStr = litType.substring(33);
      if (truncStr.equals("string")) 
        lit = LIT_STRING;
      else if (truncStr.equals("normalizedString")) 
        lit = LIT_STRING;
      else if (truncStr.equals("token")) 
        lit = LIT_STRING;
      else if (truncStr.equals("language")) 
        lit = LIT_STRING;
      else if (truncStr.equals("Name")) 
        lit = LIT_STRING;
      else if (truncStr.equals("NCName")) 
        lit = LIT_STRING;
      else if (truncStr.equals("NMTOKEN")) 
        lit = LIT_STRING;

      else if (truncStr.equals("double")) 
        lit = LIT_NUMERIC;
      else if (truncStr.equals("float")) 
        lit = LIT_NUMERIC;
      else if (truncStr.equals("decimal")) 
        lit = LIT_NUMERIC;
      else if (truncStr.equals("integer")) 
        lit = LIT_NUMERIC;
      else if (truncStr.equals("nonPositiveInteger")) 
        lit = LIT_NUMERIC;
      else if (truncStr.equals("negativeInteger")) 
        lit = LIT_NUMERIC;
      else if (truncStr.equals("long")) 
        lit = LIT_NUMERIC;
      else if (truncStr.equals("int")) 
        lit = LIT_NUMERIC;
      else if (truncStr.equals("short")) 
        lit = LIT_NUMERIC;
      else if (truncStr.equals("byte")) 
        lit = LIT_NUMERIC;
      else if (truncStr.equals("nonNegativeInteger")) 
        lit = LIT_NUMERIC;
      else if (truncStr.equals("unsignedLong")) 
        lit = LIT_NUMERIC;
      else if (truncStr.equals("unsignedInt")) 
        lit = LIT_NUMERIC;
      else if (truncStr.equals("unsignedShort")) 
        lit = LIT_NUMERIC;
      else if (truncStr.equals("unsignedByte")) 
        lit = LIT_NUMERIC;
      else if (truncStr.equals("positiveInteger")) 
        lit = LIT_NUMERIC;

      else if (truncStr.equals("boolean")) 
        lit = LIT_BOOLEAN;

      else if (truncStr.equals("date")) 
        lit = LIT_DATE;
      else if (truncStr.equals("dateTime")) 
        lit = LIT_DATETIME;
      else if (truncStr.equals("time")) 
        lit = LIT_TIME;
      else
        lit = LIT_OTHER; // all other XSD types
    }
    return lit;
  }
   
  /**
   * Map the SQL form of a boolean constant to the corresponding xsd:boolean RDF term
   * @param expr SQL form of the constant, e.g. 'true'
   * @return TRUE_RDFTERM for 'true' or '1' (case insensitive), FALSE_RDFTERM otherwise
   */
  protected static String normalizeBoolean(String expr) {

    String booleanExp = null;

    if (expr.toUpperCase().equals("'TRUE'") || 
        expr.toUpperCase().equals("'1'")) {
      booleanExp = TRUE_RDFTERM;
    }
    else {
      booleanExp = FALSE_RDFTERM;
    }

    return booleanExp;
  }

  // Variables fields of this object
  private SimpleNode filterRoot; 

  // All variables in the filter
  private Set<String> vars; 

  // All variables in the filter which are used inside a bound()
  private Set<String> fBoundVars; 

  // All variables in the filter which are *not* used inside of bound()
  private Set<String> fNonBoundVars;

  // Set of variables on which this filter depends
  private Set<String> depVars;
  
  // Binary flags for optimizations/special cases which have been applied to this filter
  private int specialCases; 

  // Number of times this filter has been pushed during query compilation
  private int pushCnt;

  // Has this filter been pushed into the join logic
  private boolean pushedToJoin;

  
  // Soft translation flags
  private int transFlags = 0;


  /**
   * Constructor for Filter object
   * @param n root node of a filter expression (in the form of an AST)
   * @param transFlags translation flags (e.g. BIT_FAST_DATE)
   */
  public Filter(SimpleNode n, int transFlags) {
    filterRoot = n;
    extractVars();
    depVars = new HashSet<String>();
    specialCases = 0;
    pushCnt      = 0;
    pushedToJoin = false;
    this.transFlags = transFlags;
  }


  /**
   * Creates a cloned copy of this Filter object (including a full copy of its filter tree structure)
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    SimpleNode clonedNode = (SimpleNode) filterRoot.cloneSubTree();

    // Create the new filter using the cloned node, then copy other properties
    Filter newFilter = new Filter(clonedNode, this.transFlags);

    // Clone the variables associated with the filter
    for (String oldVar: getDepVars()) {
      newFilter.addDepVar(new String(oldVar));
    }
    // Copy over properties related to the filter
    newFilter.setSpecialCase(getSpecialCaseFlags());
    newFilter.setPushCnt(getPushCnt());
    newFilter.setPushedToJoin(getPushedToJoin());

    return (newFilter);
  }

  /**
   * Extract the entire unique set of variables in the filter, and also derive the subset of these
   * vars used in bound() statements
   */
  private void extractVars() {
    vars = new HashSet<String>();
    fBoundVars = new HashSet<String>();
    fNonBoundVars = new HashSet<String>();

    Stack<SimpleNode> stack = new Stack<SimpleNode>();
    stack.push(filterRoot);
    while (!stack.empty()) {
      // Pop the item from stack
      SimpleNode curNode = stack.pop();

      // Save the var (if of right type) and go deeper
      if (curNode.getClass().getName().equals("oracle.spatial.rdf.server.ASTTripleAtom")) {
        ASTTripleAtom triple = (ASTTripleAtom)curNode;
        if (triple.type == 0) {
          vars.add(triple.name);

          // Check if var was used inside bound
          Node parent = triple.jjtGetParent();
          if (parent != null && ((SimpleNode)parent).id == 20) {
            if (((ASTBuiltInCall)parent).name.equals(BOUND_OP))
              fBoundVars.add(triple.name);
            else
              fNonBoundVars.add(triple.name);
          }
          else
            fNonBoundVars.add(triple.name);
        }
      }
      for (int i = curNode.jjtGetNumChildren() - 1; i >= 0; --i) {
        stack.push((SimpleNode)curNode.jjtGetChild(i));
      }
    }
  }

  /**
   * Construct a verbose string representation of a filter for debugging
   */
  @Override
  public String toString() {
    String out = "";
    out += "Filter: " + filterRoot.dumpToStr("") + "\n";
    out += "isLocal: " + ((specialCases & BIT_IS_LOCAL) > 0) + "\n";
    out += "usesBound: " + ((specialCases & BIT_USES_BOUND) > 0) + "\n";
    out += "Vars:";
    for (String var: vars)
      out += " " + var;
    out += "\n";
    out += "Dependent Vars:";
    for (String var: depVars)
      out += " " + var;
    out += "\n";
    return (out);
  }
  /**
   * Construct a string representation of a filter
   */
  public String toString(String indent) {
    String out = "";
    out += indent + "Filter: " + filterRoot.dumpToStr(indent) + "\n";
    out += indent + "Vars:";
    for (String var: vars)
      out += " " + var;
    out += "\n";
    return (out);
  }
  
  /**
   * Set whether a filter is safe to push into the start of the join
   * @param knownVars Variables which have been already been defined
   */
  public void setIsLocal(Set<String> knownVars) {
    boolean isLocal = true;
    
    // Traverse the AST looking for ASTTripleAtoms (these will change to vars or literals during SQL translation)
    Stack<SimpleNode> stack = new Stack<SimpleNode>();
    stack.push(filterRoot);
    while (!stack.empty() && isLocal) {
      // Grab the node from the top of the stack
      SimpleNode curNode = stack.pop();
      
      // Check if this is a variable and if so, whether we know it
      if (curNode.getClass().getName().equals("oracle.spatial.rdf.server.ASTTripleAtom")) {
        ASTTripleAtom triple = (ASTTripleAtom)curNode;
        if (triple.type == 0 && !knownVars.contains(triple.name))
          isLocal = false;
      }

      // Iterate deeper in the filter tree structure
      for (int i = curNode.jjtGetNumChildren() - 1; i >= 0; --i) {
        stack.push((SimpleNode)curNode.jjtGetChild(i));
      }
    }
    // If the filter is safe to push at the start, set the flag
    if (isLocal)
      setSpecialCase(BIT_IS_LOCAL);
  }
  
  /**
   * See if this filter contains a bound(x) statement
   */
  public void setUsesBound() {
    // Traverse the AST looking for an ASTBuiltInCall
    Stack<SimpleNode> stack = new Stack<SimpleNode>();
    boolean usesBound = false;
    stack.push(filterRoot);
    while (!stack.empty() && !usesBound) {
      // Grab the node from the top of the stack
      SimpleNode curNode = stack.pop();
      
      // Check if this is built in call
      if (curNode.id == 20 && ((ASTBuiltInCall)curNode).name.equals(BOUND_OP))
        usesBound = true;
      
      // Iterate deeper in the filter tree structure
      for (int i = curNode.jjtGetNumChildren() - 1; i >= 0; --i) {
        stack.push((SimpleNode)curNode.jjtGetChild(i));
      }
    }
    
    // If the filter uses bound, set the corresponding flag
    if (usesBound)
      setSpecialCase(BIT_USES_BOUND);
    
  }


  /**
   * Scan through the AST and build the corresponding SQL for this Filter
   *
   * @param vid2ColMap mapping from Variable identifier to corresponding SQL col name
   * @param typeMap mapping from function name to its declared return type
   * @return String representation of the filter in SQL
   */
  public String toSQL(Map<String, String> vid2ColMap, Map<String, String> typeMap) 
    throws RDFException {
    // Build the entire SQL "WHERE" expression
    String sql = filterToSQL(filterRoot, vid2ColMap, typeMap);

    // Wrap the expression in an effective boolean value (EBV) function if not a boolean expr
    String ebv_sql = getEBVSQL(filterRoot, sql, typeMap);

    return (ebv_sql);
  }

  /**
   * Scan through the AST and throw a TypeException if we find a condition not supported by our filter
   */
  public void validateFilter(Map<String, String> typeMap) throws TypeException {
    Stack<SimpleNode> stack = new Stack<SimpleNode>();
    String str = "";
    stack.push(filterRoot);
    while (!stack.empty()) {
      // Grab the node from the top of the stack
      SimpleNode n = stack.pop();
      switch (n.id) {
        case 8:
        case 21:
          // Only the text contains function is supported among function calls
          str = "";
          if (n.jjtGetNumChildren()==2) {
            str = ((ASTTripleAtom)n.jjtGetChild(0)).name;
          }
          if (!str.equals("http://xmlns.oracle.com/rdf/textContains"))
            throw new TypeException("Use of user-defined functions in SPARQL filter expressions is not yet supported");
          break;
        case 12:
          // Check if type of comparison supported
          if (n.jjtGetNumChildren() != 3) {
            throw new TypeException("Cannot directly compare more than two values in a SPARQL filter expression");
          }
          else {
            // Check the left and right children for compatible types
            SimpleNode left  = (SimpleNode)n.jjtGetChild(0);
            ASTComparisonOperator op = (ASTComparisonOperator)n.jjtGetChild(1);
            SimpleNode right = (SimpleNode)n.jjtGetChild(2);
            int leftNodeRetType   = getNodeRetType(left, typeMap);
            int leftFuncField     = getCompFamily(leftNodeRetType);
            int rightNodeRetType  = getNodeRetType(right, typeMap);
            int rightFuncField    = getCompFamily(rightNodeRetType);
            if (leftNodeRetType == VAR_NODE || rightNodeRetType == VAR_NODE) {
              // A variable may hold anything, so only check the family of the other side
              int funcField;
              if (leftNodeRetType == VAR_NODE && rightNodeRetType != VAR_NODE)
                funcField = rightFuncField;
              else
                funcField = leftFuncField;
              if (!op.name.equals("=") && !op.name.equals("!=") && (funcField == VAL_URI || funcField == VAL_OTHER))
                throw new TypeException("Comparison of incompatible types in SPARQL filter expression");
            } else if ((leftFuncField == VAL_DATETIME || leftFuncField == VAL_DATETIME_TZ) && 
                (rightFuncField == VAL_DATETIME || rightFuncField == VAL_DATETIME_TZ)) {
              // OK: Datetime comparison
            } else if ((leftFuncField == VAL_DATE || leftFuncField == VAL_DATE_TZ) && 
                (rightFuncField == VAL_DATE || rightFuncField == VAL_DATE_TZ)) {
              // OK: Date comparison
            } else if ((leftFuncField == VAL_TIME || leftFuncField == VAL_TIME_TZ) && 
                (rightFuncField == VAL_TIME || rightFuncField == VAL_TIME_TZ)) {
              // OK: Time comparison
            } else if (leftFuncField == rightFuncField) {
              if (leftFuncField == VAL_OTHER_LIT) {
                ASTTripleAtom leftLiteral = (ASTTripleAtom) left;
                ASTTripleAtom rightLiteral = (ASTTripleAtom) right;
                if (!leftLiteral.litType.equals(rightLiteral.litType))
                  throw new TypeException("Comparison of incompatible types in SPARQL filter expression");
              }
              if (!op.name.equals("=") && !op.name.equals("!=") &&
                  (leftFuncField == VAL_URI || leftFuncField == VAL_OTHER)) {
                throw new TypeException("Comparison of incompatible types in SPARQL filter expression");
              }
            } else {
              throw new TypeException("Comparison of incompatible types in SPARQL filter expression");
            }
          }
          break;
        case 14:
        case 16:
          for (int i=0; i < n.jjtGetNumChildren(); i++) {
            int nodeTyp = getNodeRetType((SimpleNode)n.jjtGetChild(i), typeMap);
            if (!(nodeTyp == NUMERIC_NODE || nodeTyp == LIT_NUMERIC_NODE || nodeTyp == NUMERIC_OP_NODE || nodeTyp == VAR_NODE) ) {
              throw new TypeException("Cannot add or multiply non-numeric values inside a SPARQL filter expression");
            }
          }
          break;
        case 18:
          if (n.jjtGetNumChildren()==2) {
            // Node is unary operator ! or a +/- 
            if (((ASTUnaryOperator)n.jjtGetChild(0)).name.equals("!")) break;
            int nodeTyp = getNodeRetType((SimpleNode)n.jjtGetChild(1), typeMap);
            if (!(nodeTyp == NUMERIC_NODE || nodeTyp == VAR_NODE) ) {
              throw new TypeException("Cannot use unary operators \"+\", \"-\" with non-numeric values");
            }
          } else {
            throw new TypeException("Cannot apply unary operator to more than one expression");
          }
          break;
        case 20:
          // Call to a built in function
          ASTBuiltInCall builtIn = (ASTBuiltInCall) n;
          if (builtIn.name.equals(LANGMATCHES_OP) || builtIn.name.equals(LANG_OP) || builtIn.name.equals(DATATYPE_OP)) {
            // Built-ins where input cannot be URI
            for (int i=0; i < builtIn.jjtGetNumChildren(); i++) {
              int arg = getNodeRetType((SimpleNode)builtIn.jjtGetChild(i), typeMap);
              if (arg == URI_NODE || arg == URI_WRAPPED_NODE) {
                throw new TypeException("Cannot use a URI as input to the following SPARQL built-ins: langMatches(), LANG(), DATATYPE()");
              }
            }
          }
          if (builtIn.name.equals(REGEX_OP)) {
            for (int i=0; i < 2; i++) {
              int arg = getNodeRetType((SimpleNode)builtIn.jjtGetChild(i), typeMap);
              if (arg == URI_NODE || arg == URI_WRAPPED_NODE) {
                throw new TypeException("Cannot use a URI as input to the REGEX() SPARQL built-in");
              }
            }
            // Third arg must be regex flag constant
            if (builtIn.jjtGetNumChildren() > 2) {
              SimpleNode node = (SimpleNode) builtIn.jjtGetChild(2);
              int arg = getNodeRetType(node,typeMap);
              if(arg != CONST_LIT_PLAIN_NODE) {
                throw new TypeException("Flag parameter for REGEX must be a constant literal");
              }
              // Also restrict each char to an exactly correct flag
              ASTTripleAtom val = (ASTTripleAtom) node;
              char[] chars = val.name.toCharArray();
              for (int i=0; i < chars.length; i++) {
                if (   (chars[i] != 's')
                    && (chars[i] != 'm')
                    && (chars[i] != 'i')
                    && (chars[i] != 'x')
                  ) throw new TypeException(chars[i] + " is not a valid REGEX flag");
              }
            }
          }
          break;
        case 23:
          // Validate the lexical form of calendar typed literals
          ASTTripleAtom triple = (ASTTripleAtom) n;
          if (triple.litType != null)
          {
            if (litFamily(triple.litType)==LIT_DATETIME){
              if (!triple.name.matches("^(-)?\\d\\d\\d\\d-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d(\\.(\\d){0,9})?(Z|(\\+|-)\\d\\d:\\d\\d)?$")) 
                throw new TypeException ("Invalid dateTime String");
            }
            else if (litFamily(triple.litType)==LIT_DATE){
              if (!triple.name.matches("^(-)?\\d\\d\\d\\d-\\d\\d-\\d\\d(Z|(\\+|-)\\d\\d:\\d\\d)?$")) 
                throw new TypeException ("Invalid date String");
            }
            else if (litFamily(triple.litType)==LIT_TIME){
              if (!triple.name.matches("^(T)?\\d\\d:\\d\\d:\\d\\d(\\.(\\d){0,9})?(Z|(\\+|-)\\d\\d:\\d\\d)?$"))
                throw new TypeException ("Invalid time String"); 
            }
          }
          break;
      }
      // Iterate deeper
      for (int i=n.jjtGetNumChildren()-1; i>=0; --i) {
        stack.push((SimpleNode)n.jjtGetChild(i));
      }    
    }
  }

  /**
   * Recursively build up a SQL representation for a Filter Node of the SPARQL Abstract Syntax tree
   * @param curNode node to translate
   * @param vid2SQLColMap mapping from variable name to SQL column
   * @param typeMap mapping from function name to its declared return type
   * @return a string which represents that portion of the SQL query
   */
  public String filterToSQL(SimpleNode curNode, Map<String, String> vid2SQLColMap, Map<String, String> typeMap) 
    throws RDFException {
    String sql = "";
    
    // Build SQL for subnodes
    String[] treeSQL = new String[0];
    if (curNode.jjtGetNumChildren() > 0) {
      treeSQL = new String[curNode.jjtGetNumChildren()];
      for (int i = 0; i < treeSQL.length; i++) {
        treeSQL[i] = filterToSQL((SimpleNode)curNode.jjtGetChild(i), vid2SQLColMap, typeMap);
      }
    }
    String op = "";
    ASTTripleAtom triple = null;
   
    // Build the right SQL for this node and all of it's children
    switch (curNode.id) {
      case -1:
        sql += ((ASTBooleanSpecialNode)curNode).name;
        break;
      case 8:
      case 21:
        // Only the text contains function is supported
        if (curNode.jjtGetNumChildren() > 0 && ((SimpleNode)curNode.jjtGetChild(0)).id == 23 &&
            ((ASTTripleAtom) curNode.jjtGetChild(0)).name.equals("http://xmlns.oracle.com/rdf/textContains")) {
          sql = getSQLforTxtContains(curNode, typeMap, vid2SQLColMap);
          break;
        }
        throw new RDFException("Unsupported FILTER function: " + curNode.toString());
      case 10:
        // OR
        sql += "(";
        for (int i = 0; i < treeSQL.length; ++i) {
          SimpleNode curChild = (SimpleNode) curNode.jjtGetChild(i);
          if (i > 0) {
            sql += " OR (" + getEBVSQL(curChild, treeSQL[i], typeMap) + ")";
          }
          else {
            sql += "(" + getEBVSQL(curChild, treeSQL[i], typeMap) + ")";
          }
        }
        sql += ")";
        break;
      case 11:
        // AND
        for (int i = 0; i < treeSQL.length; ++i) {
          SimpleNode curChild = (SimpleNode) curNode.jjtGetChild(i);
          if (i > 0) {
            sql += " AND (" + getEBVSQL(curChild, treeSQL[i], typeMap) + ")";
          }
          else {
            sql += "(" + getEBVSQL(curChild, treeSQL[i], typeMap) + ")";
          }
        }
        break;
      case 12:
        if (curNode.jjtGetNumChildren() == 3) {
          SimpleNode left = (SimpleNode)curNode.jjtGetChild(0);
          SimpleNode right = (SimpleNode)curNode.jjtGetChild(2);
          int leftNodeRetType  = getNodeRetType(left, typeMap);
          int leftFuncField    = getCompFamily(leftNodeRetType);
          int rightNodeRetType = getNodeRetType(right, typeMap);
          int rightFuncField   = getCompFamily(rightNodeRetType);
          // Special Case: one side is a variable and the other allows an index based comparison
          if ((leftNodeRetType == VAR_NODE && rightNodeRetType != VAR_NODE  && allowsIdxBasedComp(right, typeMap)) && !(treeSQL[1].equals("!="))) {
            String leftComp = getRelExprVal(left,treeSQL[0], typeMap, rightFuncField);
            String rightComp = getRelExprVal(right,treeSQL[2], typeMap, rightFuncField);
            sql = "(" + leftComp + " " + treeSQL[1] + " " + rightComp + ")";
            // An index based comparison can be used, but must also include function based comparison for calendar types
            if (isCalendarType(rightNodeRetType) && ((transFlags & BIT_FAST_DATE) == 0)) {
              String funcSql = buildFuncCompStr(left, treeSQL[0], treeSQL[1], right, treeSQL[2], typeMap);
              sql = "(" + sql + " AND " + funcSql + ")";
            }
          }
          else if ((rightNodeRetType == VAR_NODE && leftNodeRetType != VAR_NODE && allowsIdxBasedComp(left, typeMap)) && !(treeSQL[1].equals("!="))) {
            String leftComp = getRelExprVal(left,treeSQL[0], typeMap,leftFuncField);
            String rightComp = getRelExprVal(right,treeSQL[2], typeMap,leftFuncField);
            sql = "(" + leftComp + " " + treeSQL[1] + " " + rightComp + ")";
            // An index based comparison can be used, but must also include function based comparison for calendar types
            if (isCalendarType(leftNodeRetType) && ((transFlags & BIT_FAST_DATE) == 0)) {
              String funcSql = buildFuncCompStr(left, treeSQL[0], treeSQL[1], right, treeSQL[2], typeMap);
              sql = "(" + sql + " AND " + funcSql + ")";
            }
          }
          else {
            // Otherwise use function comparison
            sql = buildFuncCompStr(left, treeSQL[0], treeSQL[1], right, treeSQL[2], typeMap);
          }
        }
        break;
      case 13:
        sql += ((ASTComparisonOperator)curNode).name;
        break;
      case 14:
        // Additive expression: variables need their numeric value
        for (int i = 0; i < treeSQL.length; i ++) {
          if (getNodeRetType((SimpleNode)curNode.jjtGetChild(i), 
                             typeMap) == VAR_NODE)
            treeSQL[i] = buildVDollarFuncCall(NUMERIC_VDOLLAR_FUNC, (SimpleNode)curNode.jjtGetChild(i), 
                                              treeSQL[i],typeMap);
        }
        sql = "(" + treeSQL[0];
        for(int i=1; i<treeSQL.length; i++) {
          int prevNodeType = ((SimpleNode)curNode.jjtGetChild(i-1)).id;
          int nodeType = ((SimpleNode)curNode.jjtGetChild(i)).id;
          if(prevNodeType == 15 || nodeType == 15) {
            // next to an explicit additive operator
            sql += " " + treeSQL[i];
          }
          else {
            sql += " + " + treeSQL[i];
          }
        }    
        sql += ")";
        break;
      case 15:
        sql += ((ASTAdditiveOperator)curNode).name;
        break;
      case 16:
        // Multiplicative expression: variables need their numeric value
        for (int i = 0; i < treeSQL.length; i ++) {
          if (getNodeRetType((SimpleNode)curNode.jjtGetChild(i), 
                             typeMap) == VAR_NODE)
             treeSQL[i] = buildVDollarFuncCall(NUMERIC_VDOLLAR_FUNC, (SimpleNode)curNode.jjtGetChild(i), 
                                              treeSQL[i],typeMap);
        }
        sql = "(" + concatStrArray(treeSQL, " ") + ")";
        break;
      case 17:
        sql += ((ASTMultiplicativeOperator)curNode).name;
        break;
      case 18:
        if (curNode.jjtGetNumChildren() == 2) {
          // Check if this is a negated EBV or a negated numeric
          int fieldType = getNodeRetType(curNode, typeMap);
          SimpleNode childExpr = (SimpleNode)curNode.jjtGetChild(1);
          int childRetType = getNodeRetType(childExpr, typeMap);
          // If a boolean expr, wrap in an EBV
          if (fieldType == BOOLEAN_NODE)
            treeSQL[1] = getEBVSQL(childExpr, treeSQL[1], typeMap);
          // If not, but a var node, wrap in a numeric
          else if (fieldType == NUMERIC_NODE && childRetType == VAR_NODE)
            treeSQL[1] = buildVDollarFuncCall(NUMERIC_VDOLLAR_FUNC, childExpr,treeSQL[1],typeMap);
          sql = treeSQL[0] + "(" + treeSQL[1] + ")";
        }
        break;
      case 19:
        op = ((ASTUnaryOperator)curNode).name;
        // SPARQL uses ! for not, but SQL uses NOT
        if (op.equals("!")) {
          sql += "NOT";
        } else {
          sql += op;
        }
        break;
      case 20:
        sql = getSQLforBuiltIn((ASTBuiltInCall) curNode, treeSQL, typeMap);
        break;
      case 22:
        op = ((ASTBooleanLiteral)curNode).name;
        if (op.equalsIgnoreCase("TRUE")) {
          sql += "'true'";
        }
        else {
          sql += "'false'";
        }
        break;
      case 23:
        triple = (ASTTripleAtom)curNode;
        switch(getNodeRetType(curNode, typeMap)) {
          case VAR_NODE:
            sql += vid2SQLColMap.get(triple.name);
            break;
          case LIT_NUMERIC_NODE:
            if (!triple.name.matches("^[+-]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][+-]?\\d+)?$"))
              throw new RDFException("Invalid numeric literal in SPARQL filter expression");
            sql += triple.name; 
            break;
          default:
            if (triple != null && triple.name.length() != 0) {
              sql += "'" + triple.name.replace("'", "''") + "'";
            }
            else {
              sql += "chr(0)";
            }
        }
        break;
    }
    return (sql);
  }

  private String getSQLforTxtContains(SimpleNode curNode, Map<String,String> typeMap, Map<String,String> vid2SQLColMap) throws RDFException {
    String sql = "";
    String orSqlRegular = ""; 
    boolean exception = true;
    // Expected form: textContains(?var, "plain literal")
    if (curNode.jjtGetNumChildren()==2 && ((SimpleNode)curNode.jjtGetChild(0)).id==23 && ((SimpleNode)curNode.jjtGetChild(1)).id==9){
      ASTArgList args = (ASTArgList) curNode.jjtGetChild(1);
      if (args.jjtGetNumChildren() == 2 && ((SimpleNode)args.jjtGetChild(0)).id==23 && ((SimpleNode)args.jjtGetChild(1)).id==23) {
        ASTTripleAtom var = (ASTTripleAtom) args.jjtGetChild(0);
        ASTTripleAtom txt = (ASTTripleAtom) args.jjtGetChild(1);
        if (var.type == 0) {
          String alias = vid2SQLColMap.get(var.name);
          if (!isSubQAlias(alias) && txt.type == 3) {
            if (txt != null && txt.name.length() != 0)
              sql += "'" + txt.name.replace("'", "''") + "'";
            else
              sql += "chr(0)";
            exception = false;
            orSqlRegular = "contains(" + alias + ".VNAME_PREFIX, " + sql + ") > 0";
          }
        }
      }
    }
    if (exception)
      throw new RDFException("Invalid invocation of orardf:textContains: first argument must be a local variable and second argument must be a constant plain literal");
    return (orSqlRegular);
  }

  /**
   * Choose the most appropriate SQL for a SPARQL built-in function call.
   * @param curNode AST node of the built-in call
   * @param treeSQL SQL of the arguments (may be rewritten in place)
   * @param typeMap mapping from function name to its declared return type
   * @return the SQL for the built-in call
   */
  public String getSQLforBuiltIn(ASTBuiltInCall curNode, String[] treeSQL, Map<String,String> typeMap) {
    String sql = "";
    String headerSQL = "";
    String op = curNode.name;
    if (op.equals(STR_OP)) {
      // STR() converts its argument to a string
      int arg;
      for (int i = 0; i < treeSQL.length; i++) {
        arg = getNodeRetType((SimpleNode) curNode.jjtGetChild(i), typeMap);
        switch(arg) { 
          case BOOLEAN_NODE:
            treeSQL[i] = wrapSQLforBooleanNoQuotes(treeSQL[i]);
            break;
          case VAR_NODE:
            treeSQL[i] = buildVDollarFuncCall(STR_VDOLLAR_FUNC, (SimpleNode) curNode.jjtGetChild(i),
                               treeSQL[i], typeMap);
            break;
          case URI_WRAPPED_NODE:
            // Strip the '<>' from the uri and wrap
            treeSQL[i] = stripEnclosingChars(treeSQL[i]);
            treeSQL[i] = wrapSQLforVCHARcomp(treeSQL[i]);
            break;
          case LIT_NUMERIC_NODE:
            // Numeric literals are not quoted in the SQL
            treeSQL[i] = wrapSQLforVCHARcomp("'" + treeSQL[i] + "'");
            break;
          default:
            treeSQL[i] = wrapSQLforVCHARcomp(treeSQL[i]);
        }
      }
      sql = concatStrArray(treeSQL, " ");
    }
    else if (op.equals(LANG_OP)) {
      if (curNode.jjtGetNumChildren() == 1) {
        treeSQL[0] = getLangSQL(curNode, treeSQL[0], 0, typeMap);
      }
      sql = concatStrArray(treeSQL, " ");
    }
    else if (op.equals(LANGMATCHES_OP)) {
      if (curNode.jjtGetNumChildren() == 2) {
        // Decompose each expression and pass the parts to the function
        String[] value1, extra1, kind1, datatype1, lang1, value2, extra2, kind2, datatype2, lang2;
        value1 = new String[1];
        extra1 = new String[1];
        kind1 = new String[1];
        datatype1 = new String[1];
        lang1 = new String[1];
        value2 = new String[1];
        extra2 = new String[1];
        kind2 = new String[1];
        datatype2 = new String[1];
        lang2 = new String[1];
        decomposeRDFTerm((SimpleNode)curNode.jjtGetChild(0), treeSQL[0],
                         typeMap, kind1, value1, extra1, datatype1, lang1);
        decomposeRDFTerm((SimpleNode)curNode.jjtGetChild(1), treeSQL[1],
                         typeMap, kind2, value2, extra2, datatype2, lang2);

        sql = "(sem_apis.langMatches(" + kind1[0] + ", " + value1[0] + ", " + extra1[0] + ", " + 
              datatype1[0] + ", " + lang1[0] + ", " + kind2[0] + ", " + value2[0] + ", " + extra2[0] + ", " + 
              datatype2[0] + ", " + lang2[0] + ") = 1)";
      }
    }
    else if (op.equals(DATATYPE_OP)) {
      if (curNode.jjtGetNumChildren() == 1) {
        // Check node type of the one and only argument
        SimpleNode child = (SimpleNode) curNode.jjtGetChild(0);
        switch(getNodeRetType(child, typeMap)) {
          case BOOLEAN_CONST_NODE:
            treeSQL[0] = "'<http://www.w3.org/2001/XMLSchema#boolean>'";
            break;
          case BOOLEAN_NODE:
            // NULL if the inner expression is unknown
            headerSQL = "NVL((case when((";
            treeSQL[0] = headerSQL + treeSQL[0] + ") OR (NOT(" + treeSQL[0] + "))) " +
                         "then '<http://www.w3.org/2001/XMLSchema#boolean>' " +
                         "else NULL end), NULL)";
            break;
          case NUMERIC_NODE:
            treeSQL[0] = "NVL2(" + treeSQL[0] + ", '<http://www.w3.org/2001/XMLSchema#decimal>', NULL)";
            break;
          case VAR_NODE:
            treeSQL[0] = buildVDollarFuncCall(DTYPE_VDOLLAR_FUNC, child, treeSQL[0], typeMap);
            break;
          case LIT_PLAIN_NODE:
            treeSQL[0] = "NVL2(" + treeSQL[0] + ", '<http://www.w3.org/2001/XMLSchema#string>', NULL)";
            break;
          case LIT_LANG_NODE:
          case CONST_LIT_PLAIN_NODE:
            treeSQL[0] = "'<http://www.w3.org/2001/XMLSchema#string>'";
            break;
          case LIT_OTHER_NODE:
          case LIT_STRING_NODE:
          case LIT_NUMERIC_NODE:
          case LIT_BOOLEAN_NODE:
          case LIT_DATETIME_NODE:
          case LIT_DATE_NODE:
          case LIT_TIME_NODE:
          case LIT_DATETIME_TZ_NODE:
          case LIT_DATE_TZ_NODE:
          case LIT_TIME_TZ_NODE:
            ASTTripleAtom triple = (ASTTripleAtom) child;
            treeSQL[0] = "'<" + triple.litType + ">'";
            break;
          default:
            break;
        } // end switch
      } // end if
      sql = concatStrArray(treeSQL, " ");
    }
    else if (op.equals(BOUND_OP)) {
      if (curNode.jjtGetNumChildren() == 1) {
        switch(getNodeRetType((SimpleNode) curNode.jjtGetChild(0), typeMap)) {
          case BOOLEAN_NODE:
            // Bound iff the expression evaluates to true or false
            headerSQL = "((case when((";
            treeSQL[0] = headerSQL + treeSQL[0] + ") OR (NOT(" + treeSQL[0] + "))) " +
                         "then 1 " +
                         "else 0 end) = 1)";
            break;
          case NUMERIC_NODE:
          case URI_NODE:
          case URI_WRAPPED_NODE:
          case LIT_PLAIN_NODE:
            treeSQL[0] = "(NVL2(" + treeSQL[0] + ", 1, 0) = 1)";
            break;
          case VAR_NODE:
            if (isSubQAlias(treeSQL[0]))
              treeSQL[0] = "(" + treeSQL[0] + "$RDFVID" + " IS NOT NULL)";
            else
              treeSQL[0] = "(1 = 1)";
            break;
          default:
            treeSQL[0] = "(1 = 1)"; //true
        }
      } // end if
      sql = concatStrArray(treeSQL, " ");
    }
    else if (op.equals(SAMETERM_OP)) {
      if (curNode.jjtGetNumChildren() == 2) {
        SimpleNode left = (SimpleNode) curNode.jjtGetChild(0);
        SimpleNode right = (SimpleNode) curNode.jjtGetChild(1);
        int lType = getNodeRetType(left, typeMap);
        int rType = getNodeRetType(right, typeMap);     
        String val = "";
        if (lType == VAR_NODE && rType == VAR_NODE) {
          // Two variables: compare value ids
          if (isSubQAlias(treeSQL[0])) {
            val = "(" + treeSQL[0] + "$RDFVID = ";
          }
          else {
            val = "(" + treeSQL[0] + ".VALUE_ID = ";
          }
          if (isSubQAlias(treeSQL[1])) {
            val += treeSQL[1] + "$RDFVID)";
          }
          else {
            val += treeSQL[1] + ".VALUE_ID)";
          }
        }
        else {
          // Otherwise compare the composed RDF terms
          val = "(" + 
                getSameTermVal(left, treeSQL[0], typeMap) + " = " +
                getSameTermVal(right, treeSQL[1], typeMap) +
                ")";
        }
        sql = val;
      }
    }
    else if (op.equals(ISURI_OP) || op.equals(ISIRI_OP)) {
      if (curNode.jjtGetNumChildren() == 1) {
        switch(getNodeRetType((SimpleNode) curNode.jjtGetChild(0), typeMap)) {
          case BOOLEAN_NODE:
            headerSQL = "(NVL((case when((";
            treeSQL[0] = headerSQL + treeSQL[0] + ") OR (NOT(" + treeSQL[0] + "))) " +
                         "then 0 " +
                         "else NULL end), NULL) = 1)";
            break;
          case NUMERIC_NODE:
          case LIT_PLAIN_NODE:
            treeSQL[0] = "(NVL2(" + treeSQL[0] + ", 0, null) = 1)";
            break;
          case VAR_NODE:
            if (isSubQAlias(treeSQL[0]))
              treeSQL[0] = "(" + treeSQL[0] + "$RDFVTYP = 'URI')";
            else
              treeSQL[0] = "(" + treeSQL[0] + ".VALUE_TYPE = 'UR')";
            break;
          case URI_NODE:
          case URI_WRAPPED_NODE:
            treeSQL[0] = "(NVL2(" + treeSQL[0] + ", 1, NULL) = 1)";
            break;
          default:
            treeSQL[0] = "(1 = 0)"; //false
        }
      } // end if
      sql = concatStrArray(treeSQL, " ");
    }
    else if (op.equals(ISBLANK_OP)) {
      if (curNode.jjtGetNumChildren() == 1) {
        switch(getNodeRetType((SimpleNode) curNode.jjtGetChild(0), typeMap)) {
          case BOOLEAN_NODE:
            headerSQL = "(NVL((case when((";
            treeSQL[0] = headerSQL + treeSQL[0] + ") OR (NOT(" + treeSQL[0] + "))) " +
                         "then 0 " +
                         "else NULL end), NULL) = 1)";
            break;
          case NUMERIC_NODE:
          case URI_NODE:
          case URI_WRAPPED_NODE:
          case LIT_PLAIN_NODE:
            treeSQL[0] = "(NVL2(" + treeSQL[0] + ", 0, NULL) = 1)";
            break;
          case VAR_NODE:
            if (isSubQAlias(treeSQL[0])) {
              treeSQL[0] = "(" + treeSQL[0] + "$RDFVTYP = 'BLN')";
            }
            else {
              treeSQL[0] = "(" + treeSQL[0] + ".VALUE_TYPE = 'BN')";
            }
            break;
          default:
            treeSQL[0] = "(1 = 0)"; //false
        }
      } // end if
      sql = concatStrArray(treeSQL, " ");
    }
    else if (op.equals(ISLITERAL_OP)) {
      if (curNode.jjtGetNumChildren() == 1) {
        switch(getNodeRetType((SimpleNode) curNode.jjtGetChild(0), typeMap)) {
          case BOOLEAN_NODE:
            headerSQL = "(NVL((case when((";
            treeSQL[0] = headerSQL + treeSQL[0] + ") OR (NOT(" + treeSQL[0] + "))) " +
                         "then 1 " +
                         "else NULL end), NULL) = 1)";
            break;
          case NUMERIC_NODE:
          case LIT_PLAIN_NODE:
            treeSQL[0] = "(NVL2(" + treeSQL[0] + ", 1, NULL) = 1)";
            break;
          case VAR_NODE:
            if (isSubQAlias(treeSQL[0])) {
              treeSQL[0] = "(" + treeSQL[0] + "$RDFVTYP = 'LIT')";
            }
            else {
              treeSQL[0] = "(" + treeSQL[0] + ".VALUE_TYPE IN ('PL', 'PLL', 'TL', 'TLL', 'PL@', 'PLL@'))";
            }
            break;
          case URI_NODE:
          case URI_WRAPPED_NODE:
            treeSQL[0] = "(NVL2(" + treeSQL[0] + ", 0, NULL) = 1)";
            break;
          default:
            treeSQL[0] = "(1 = 1)"; //true
        }
      } // end if
      sql = concatStrArray(treeSQL, " ");
    }
    else if (op.equals(REGEX_OP)) {
      for (int i = 0; i < 2; i++) {
        switch(getNodeRetType((SimpleNode) curNode.jjtGetChild(i), typeMap)) {
          case BOOLEAN_NODE:
            treeSQL[i] = wrapSQLforBooleanNoQuotes(treeSQL[i]);
            break;
          case NUMERIC_NODE:
            treeSQL[i] = wrapSQLforVCHARcomp(treeSQL[i]);
            break;
          case VAR_NODE:
            if (! isSubQAlias(treeSQL[i])) {
              treeSQL[i] = treeSQL[i] + ".VNAME_PREFIX || " + treeSQL[i] + ".VNAME_SUFFIX";
            }
            break;
          case URI_WRAPPED_NODE:
            treeSQL[i] = stripEnclosingChars(treeSQL[i]);
            break;
          default:
            if (i == 1) treeSQL[i] = removeEscapeChars(treeSQL[i]);
            break;
        } // end switch
      } // end for
      // Third param (regex flag) is optional
      String regexFlag = null;
      if (curNode.jjtGetNumChildren() > 2) {
        regexFlag = getRegexFlag(treeSQL[2]);
      }
      // True if instr() is > 0
      if (regexFlag != null) {
        sql = "(REGEXP_INSTR(" + 
              treeSQL[0] + ", " + treeSQL[1] + ", 1,1,0, " + regexFlag +
              ") > 0)";
      }
      else {
        sql = "(REGEXP_INSTR(" + 
              treeSQL[0] + ", " + treeSQL[1] +
              ") > 0)";
      }

    } // end else if REGEX
    
    return(sql);
  }

  /**
   * Given an expression of a particular type, return its effective boolean value in SQL
   * @param curNode AST node of the expression
   * @param nodeSql SQL of the expression
   * @param typeMap mapping from function name to its declared return type
   * @return SQL boolean condition
   */
  public String getEBVSQL(SimpleNode curNode, String nodeSql, Map<String, String> typeMap) {
    String ebvSql = "";
    
    switch(getNodeRetType(curNode, typeMap)) {
      case BOOLEAN_CONST_NODE:
      case LIT_BOOLEAN_NODE:
        ebvSql = "(" + normalizeBoolean(nodeSql) + " = " + TRUE_RDFTERM + ")";
        break;
      case BOOLEAN_NODE:
        // Boolean already true or false
        ebvSql = nodeSql;
        break;
      case NUMERIC_NODE:
        // Numeric value is true iff value != 0
        ebvSql = "((" + nodeSql + ") != 0)";
        break;
      case VAR_NODE:
        // Var could point to anything so must call EBV()
        ebvSql = "(" + buildVDollarFuncCall(EBV_VDOLLAR_FUNC, curNode, nodeSql,typeMap) + " = 1)";
        break;
      case LIT_PLAIN_NODE:
      case LIT_STRING_NODE:
      case CONST_LIT_PLAIN_NODE:
        // Strings are true iff not empty
        ebvSql = "(" + wrapSQLforVCHARcomp(nodeSql) + " != chr(0))";
        break;
      case LIT_NUMERIC_NODE:
        ebvSql = "(" + nodeSql + " != 0)";
        break;
      default:
        ebvSql = "(null=null)";
    }

    return (ebvSql);

  }

  /**
   * Converts a string of SPARQL regex flags into Oracle REGEXP_INSTR() flags
   * @param input s, m, i or x (s = dot-all, m = multiline, i = case insensitive, x = free spacing)
   * @return Oracle REGEXP_INSTR compatible string
   */
  public String getRegexFlag(String input) {
    String regexFlag;
    regexFlag = "'";
    char[] chars = input.toCharArray();
    
    for (int i = 0; i < chars.length; i++) {
      if (chars[i] == 's') regexFlag += "n"; // s == dot-all
      else if (chars[i] == 'm') regexFlag += "m"; // m == multiline
      else if (chars[i] == 'i') regexFlag += "i";
      else if (chars[i] == 'x') regexFlag += "x";
    }
    regexFlag += "'";
    
    return (regexFlag);
  }

  public String removeEscapeChars(String regex) {
    String tempStr = regex.replace("\\\\", "\\");
    return (tempStr);
  }

  /**
   * Returns whether the current node is inside a negation (!) expression.
   * @param curNode node whose parents are traversed
   * @return true if one of the parents is a unary expression with operator !, false otherwise.
   */
  public boolean hasNegationParent(Node curNode) {
    boolean res = false;
    Node runner = curNode.jjtGetParent(); 
    while (runner != null && !res) {
      if(((SimpleNode)runner).id == 18) {
        Node runnerChild = runner.jjtGetChild(0);
        if (((SimpleNode)runnerChild).id == 19) {
          ASTUnaryOperator unOp = (ASTUnaryOperator)runnerChild;
          if (unOp.name.equals("!")) {
            res = true;
          }
        } 
      }
      runner = runner.jjtGetParent();
    }
    return res;
  }

  /**
   * Checks whether we are allowed to perform index lookup on the current node given its type.
   * @param partNode the AST node to evaluate.
   * @return true if allowed to do index lookup, false otherwise.
   */ 
  public boolean allowsIdxBasedComp(SimpleNode partNode, Map<String, String> typeMap) {
    boolean res = false;
    if (hasNegationParent(partNode)) {
      // limit usage of index to positive filters.
      return res;
    }
    switch(getNodeRetType(partNode, typeMap)) {
      case BOOLEAN_CONST_NODE:
      case LIT_PLAIN_NODE:
      case LIT_STRING_NODE:
      case LIT_NUMERIC_NODE:
      case LIT_BOOLEAN_NODE:
      case LIT_DATETIME_NODE:
      case LIT_DATE_NODE:
      case LIT_TIME_NODE:
      case LIT_DATETIME_TZ_NODE:
      case LIT_DATE_TZ_NODE:
      case LIT_TIME_TZ_NODE:
      case CONST_LIT_PLAIN_NODE:
        res = true;
        break;
      default:
        res = false;
        break;
    }
    return res;
  }


  /**
   * Build a function based comparison of two RDF terms
   * @param leftNode left side node
   * @param leftNodeSql SQL of the left side
   * @param op comparison operator
   * @param rightNode right side node
   * @param rightNodeSql SQL of the right side
   * @param typeMap mapping from function name to its declared return type
   * @return SQL comparison expression
   */
  public String buildFuncCompStr(SimpleNode leftNode, String leftNodeSql, String op, SimpleNode rightNode, String rightNodeSql,Map<String, 
                                 String> typeMap) {
    String compSql = "";

    String[] part1l, part1h, part2, part3, part4;
    String[] part1lr, part1hr, part2r, part3r, part4r;
    // Wrap each side in a generic call to decomposeRDFTerm
    int i, j;
    i = 0; j = 0;
    part1l = new String[1]; part1h = new String[1]; part2 = new String[1]; part3 = new String[1]; part4 = new String[1];
    part1lr = new String[1]; part1hr = new String[1]; part2r = new String[1]; part3r = new String[1]; part4r = new String[1];
    decomposeRDFTerm(leftNode, leftNodeSql, typeMap, part1l, part1h, part2, part3, part4);
    decomposeRDFTerm(rightNode, rightNodeSql, typeMap, part1lr, part1hr, part2r, part3r, part4r);
    if (op.equals("=") || op.equals("!="))
      compSql = "(sem_apis.rdfTermEqual(" + 
                part1l[i] + ", " + part1h[i] + ", " + part2[i] + ", " + part3[i] + ", " + part4[i] + ", " + 
                part1lr[j] + ", " + part1hr[j] + ", " + part2r[j] + ", " + part3r[j] + ", " + part4r[j] + 
                ") " + op + " 1)";
    else
      compSql = "(sem_apis.rdfTermComp(" + 
                part1l[i] + ", " + part1h[i] + ", " + part2[i] + ", " + part3[i] + ", " + part4[i] + ", " + 
                part1lr[j] + ", " + part1hr[j] + ", " + part2r[j] + ", " + part3r[j] + ", " + part4r[j] + 
                ") " + op + " 0)";

    return (compSql);

  }

  /**
   * Create a string SQL expression which drops the first and last character (e.g. the enclosing '<>')
   * @param expr
   * @return
   */
  public String stripEnclosingChars(String expr) {
    return("substr(to_char(" + expr + "), 2, (length(to_char(" + expr + ")) - 2))");
  }

  /**
   * Create a string SQL expression which returns a boolean condition as an xsd:boolean typed literal.
   * The expression will be NULL if the original expr = null
   * @param expr the expression to convert (nested expressions inside parens)
   * @return the SQL expression
   */
  public String wrapSQLforBoolean(String expr) {
    String caseExpr = "";
    caseExpr += "(case  when (" + expr + ") then " + 
          " '\"true\"^^<http://www.w3.org/2001/XMLSchema#boolean>'" + 
          " when NOT (" + expr + ") then " + 
          " '\"false\"^^<http://www.w3.org/2001/XMLSchema#boolean>'" + 
          " else NULL end)";
    return (caseExpr);
  }

  /**
   * Create a string SQL expression which returns a boolean condition as a quoted plain literal.
   * The expression will be NULL if the original expr = null
   * @param expr the expression to convert (nested expressions inside parens)
   * @return the SQL expression
   */
  public String wrapSQLforBooleanPL(String expr) {
    String caseExpr = "";
    caseExpr += "(case  when (" + expr + ") then " + 
          " '\"' || 'true' || '\"' " + 
          " when NOT (" + expr + ") then " + 
          " '\"' || 'false' || '\"' " + 
          " else NULL end)";
    return (caseExpr);
  }

  /**
   * Create a string SQL expression which returns a boolean condition as 'true' or 'false'.
   * The expression will be NULL if the original expr = null
   * @param expr the expression to convert (nested expressions inside parens)
   * @return the SQL expression
   */
  public String wrapSQLforBooleanNoQuotes(String expr) {
    String caseExpr = "";

    caseExpr += "(case  when (" + expr + ") then " + 
          " 'true' " + 
          " when NOT (" + expr + ") then " + 
          " 'false' " + 
          " else NULL end)";
    return (caseExpr);
  }

  /**
   * Create a string SQL expression which converts the expression to a number
   * @param expr the expression to convert
   * @return the SQL expression
   */
  public String wrapSQLforNumeric(String expr) {
    String newExpr;

    newExpr = "to_number(" + expr + ")";

    return (newExpr);
  }

  /**
   * Create SQL which converts a quoted calendar literal to a timestamp
   * @param expr quoted literal
   * @param hasTZ use to_timestamp_tz instead of to_timestamp
   * @param defTZ append the default time zone
   * @param defDate prefix the default date (for time values)
   * @param format Oracle format string
   * @return the SQL expression
   */
  public String wrapSQLforTimestamp(String expr, boolean hasTZ, boolean defTZ, boolean defDate, String format) {
    String newExpr;

    // Get rid of the quotes around the literal
    newExpr = expr.substring(1,expr.length()-1);
    if (defDate) {
      if (!newExpr.startsWith("T")) {
        newExpr = "T" + newExpr;
      }
      newExpr = DEFAULT_DATE + newExpr;
    }
    //adds time zone
    if (defTZ) {
      newExpr = newExpr + DEFAULT_TZ;
    }
    if (hasTZ) {
      newExpr = "to_timestamp_tz('" + newExpr + "', '" + format + "')";
    }
    else {
      newExpr = "to_timestamp('" + newExpr + "', '" + format + "')";
    }

    return (newExpr);
  }

  /**
   * Return a SQL expression which builds a quoted literal from a value, with an optional type and language
   * @param valueID value expression
   * @param typeID literal type, or null
   * @param langID language, or null
   * @param hasNulls wrap the expression in a null check
   * @return SQL expression
   */
  public String wrapSQLforLit(String valueID, String typeID, String langID, boolean hasNulls) {
    String newExpr = "'\"' || to_char(" + valueID + ") || '\"";
    if (typeID != null) {
      newExpr += "^^<" + typeID + ">";
    }
    // Add lang, if specified
    if (langID != null) {
      newExpr += "@" + langID;
    }
    String fullExpr = newExpr + "'";
    if (hasNulls) {
      // if value is null, then the composed value will be NULL
      fullExpr = "NVL2(" + valueID + ", " + fullExpr + ", NULL)";
    }
    return (fullExpr);
  }

  public String wrapSQLforVCHARcomp(String expr) {
    return ("to_char(" + expr + ")");
  }

  /**
   * Create a string SQL expression which returns an IRI from an expression
   * @param expr
   * @return
   */
  public String wrapSQLforURI(String expr) {
    String newExpr;

    newExpr = "'<' || to_char(" + expr + ") || '>'";

    return (newExpr);
  }

  /**
   * Get the appropriate SQL which maps to a LANG() call on the i-th child of the node
   * @param curNode
   * @param expr SQL of the argument
   * @param i index of the argument
   * @return
   */
  public String getLangSQL(SimpleNode curNode, String expr, int i, Map<String, String> typeMap) {
    
    String sql = "";
    SimpleNode childNode = (SimpleNode) curNode.jjtGetChild(i);
    ASTTripleAtom triple = null;
      
    switch (getNodeRetType(childNode, typeMap)) {
      case BOOLEAN_NODE:
        sql = "NVL((case when ((" + expr + ") OR (NOT (" + expr + "))) then chr(0) " +
              "else NULL end), NULL)";
        break;
      case VAR_NODE:
        sql = buildVDollarFuncCall(LANG_VDOLLAR_FUNC, childNode, expr, typeMap);
        break;
      case LIT_LANG_NODE:
        triple = (ASTTripleAtom) childNode;
        sql = "'" + triple.litLang + "'";
        break;
      case LIT_OTHER_NODE:
      case LIT_STRING_NODE:
      case LIT_NUMERIC_NODE:
      case LIT_BOOLEAN_NODE:
      case LIT_DATETIME_NODE:
      case LIT_DATE_NODE:
      case LIT_TIME_NODE:
      case LIT_DATETIME_TZ_NODE:
      case LIT_DATE_TZ_NODE:
      case LIT_TIME_TZ_NODE:
      case CONST_LIT_PLAIN_NODE:
        // literal without language tag
        sql = "chr(0)";
        break;
      default:
        sql = "NVL2 (" + expr + ", chr(0), NULL)";
    }
    return (sql);
  }

  /**
   * Build the SQL which composes the full RDF term of an expression
   * @param curNode
   * @param expr
   * @param typeMap
   * @return
   */
  public String getSameTermVal(SimpleNode curNode, String expr,Map<String, String> typeMap) {
    String retVal = "";
    retVal = buildVDollarFuncCall(RDFT_VDOLLAR_FUNC, curNode, expr, typeMap,true);
    return retVal;
  }

  /**
   * Maps an expression into the SQL parts of an RDF term
   * @param curNode AST node of the expression
   * @param expr SQL of the expression
   * @param typeMap mapping from function name to its declared return type
   * @param part1 receives the value type
   * @param part2 receives the value (name prefix)
   * @param part3 receives the name suffix
   * @param part4 receives the literal type
   * @param part5 receives the language
   */
  public void decomposeRDFTerm(SimpleNode curNode, String expr, Map<String, String> typeMap, 
                               String[] part1, String[] part2, String[] part3, String[] part4, String[] part5) {
    ASTTripleAtom triple = null;
    
    switch (getNodeRetType(curNode, typeMap)) {
      case BOOLEAN_CONST_NODE:
        part1[0] = "NVL2(" + expr + ",'LIT',NULL)";
        part2[0] = "to_char(" + expr + ")";
        part3[0] = "''";
        part4[0] = "'http://www.w3.org/2001/XMLSchema#boolean'";
        part5[0] = "''";
        break;
      case BOOLEAN_NODE:
        part1[0] = "NVL2(to_char(" + wrapSQLforBooleanNoQuotes(expr) + "),'LIT',NULL)";
        part2[0] = "to_char(" + wrapSQLforBooleanNoQuotes(expr) + ")";
        part3[0] = "''";
        part4[0] = "'http://www.w3.org/2001/XMLSchema#boolean'";
        part5[0] = "''";
        break;
      case NUMERIC_NODE:
        part1[0] = "NVL2(to_char(" + expr + "),'LIT',NULL)";
        part2[0] = "to_char(" + expr + ")";
        part3[0] = "''";
        part4[0] = "'http://www.w3.org/2001/XMLSchema#decimal'";
        part5[0] = "''";
        break;
      case VAR_NODE:
        getVDollarColNames(expr, part1, part4, part5, part2, part3);
        break;
      case URI_NODE:
        part1[0] = "NVL2(" + expr + ",'URI',NULL)";
        part2[0] = "to_char(" + expr + ")";
        part3[0] = "''";
        part4[0] = "''";
        part5[0] = "''";
        break;
      case URI_WRAPPED_NODE:
        part1[0] = "NVL2(" + expr + ",'URI',NULL)";
        part2[0] = "to_char(" + stripEnclosingChars(expr) + ")";
        part3[0] = "''";
        part4[0] = "''";
        part5[0] = "''";
        break;
      case LIT_PLAIN_NODE:
        part1[0] = "NVL2(" + expr + ",'LIT',NULL)";
        part2[0] = "to_char(" + expr + ")";
        part3[0] = "''";
        part4[0] = "''";
        part5[0] = "''";
        break;
      case LIT_NUMERIC_NODE:
        triple = (ASTTripleAtom)curNode;
        part1[0] = "'LIT'";
        part2[0] = "to_char('" + expr + "')";
        part3[0] = "''";
        if (triple.litType != null) 
          part4[0] = "'" + triple.litType + "'";
        else
          part4[0] = "''";
        part5[0] = "''";
        break;
      default:
        part1[0] = "'LIT'";
        part2[0] = "to_char(" + expr + ")";
        part3[0] = "''";
        triple = (ASTTripleAtom)curNode;
        if (triple.litType != null) 
          part4[0] = "'" + triple.litType + "'";
        else
          part4[0] = "''";
        if (triple.litLang != null)
          part5[0] = "'" + triple.litLang + "'";
        else 
          part5[0] = "''";
        break;
    } // end case  
  }

  /**
   * Builds the names of the value columns of a variable, either of a subquery alias or of a VALUE$ alias.
   * 
   * @param expr the column alias of the variable
   */
  public void getVDollarColNames(String expr, String[] typeCol, String[] idCol, 
                                 String[] langCol, String[] nameCol, String[] longCol) {
      
    if (isSubQAlias(expr)) {
      // If the expr is a subquery alias, just use the value of it's '$' columns
      typeCol[0] = expr + "$RDFVTYP";
      idCol[0] = expr + "$RDFLTYP";
      langCol[0] = expr + "$RDFLANG";
      nameCol[0] = expr + "$_PREFIX";
      longCol[0] = expr + "$_SUFFIX";
    }
    else {
      typeCol[0] = expr + ".VALUE_TYPE";
      idCol[0] = expr + ".LITERAL_TYPE";
      langCol[0] = expr + ".LANGUAGE_TYPE";

      nameCol[0] = expr + ".VNAME_PREFIX";
      longCol[0] = expr + ".VNAME_SUFFIX";
    } // end if-else
  }

  /**
   * Fill the column array used for value$ function calls from the decomposed RDF term.
   * 
   * @param cols receives: full name, value type, prefix, suffix, literal type, language
   */
  public void popVDollarColArray(SimpleNode curNode, String expr, Map<String, String> typeMap, boolean isRDFTerm, String[] cols) {
    String[] col1, col2, col3, col4, col5;
    col1 = new String[1]; 
    col2 = new String[1]; 
    col3 = new String[1]; 
    col4 = new String[1]; 
    col5 = new String[1];
    decomposeRDFTerm(curNode, expr, typeMap, col1, col2, col3, col4, col5);
    cols[0] = col2[0] + " || " + col3[0]; // names can be split, cat together
    cols[1] = col1[0];
    cols[2] = col2[0];
    cols[3] = col3[0];
    cols[4] = col4[0];
    cols[5] = col5[0];
    if (isRDFTerm)
    {
      cols[5]=cols[5].toLowerCase();
    }
  }

  /**
   * Build a call to a value$ function on an expression
   */
  public String buildVDollarFuncCall(String funcName, SimpleNode curNode, String expr, Map<String, String> typeMap) {
    return(buildVDollarFuncCall(funcName, curNode, expr, typeMap,false));
  }

  /**
   * Build a call to a value$ function on an expression, passing the columns listed for the function
   * in VAL_DOLLAR_ARG_MAP.
   * 
   * @param funcName value$ function
   * @param expr the SQL expression
   * @param isRDFTerm lower case the language column
   * @return SQL function call
   */
  public String buildVDollarFuncCall(String funcName, SimpleNode curNode, String expr, Map<String, String> typeMap, boolean isRDFTerm) {
    String retVal = "";
    String[] cols = new String[6];
    popVDollarColArray(curNode, expr, typeMap, isRDFTerm, cols);
    // Map of FUNC_NAME -> List-of-ColIdxs
    List<Integer> idxs = VAL_DOLLAR_ARG_MAP.get(funcName);
    retVal = funcName + "(";
    boolean needSep = false;
    for (Integer idx : idxs) {
      if (needSep)
        retVal += ", ";
      retVal += cols[idx.intValue()];
      needSep = true;
    }
    retVal += ")";
      
    return  retVal;
  }
      
  /**
   * Builds the SQL value of one side of an index based comparison
   * @param curNode AST node of the expression
   * @param expr the SQL of the expression
   * @param funcField comparison family (VAL_*)
   * @return SQL value expression
   */
  public String getRelExprVal(SimpleNode curNode, String expr, Map<String, String> typeMap, int funcField) {
    String retVal = "";
    int nodeRetType = getNodeRetType(curNode, typeMap);

    switch(funcField) {
      case VAL_NUMERIC:
        if (nodeRetType == VAR_NODE) {
          retVal = buildVDollarFuncCall(Filter.NUMERIC_VDOLLAR_FUNC, curNode, expr, typeMap);
        } else {
          retVal = wrapSQLforNumeric(expr);
        }
        break;
      case VAL_DATETIME:
        if (nodeRetType == VAR_NODE) {
          retVal = buildVDollarFuncCall(Filter.DTIME_VDOLLAR_FUNC, curNode, expr, typeMap);
        } else {
          retVal = wrapSQLforTimestamp(expr, true, true, false, 
                                "SYYYY-MM-DD\"T\"HH24:MI:SS.FF9TZH:TZM");
        }
        break;
      case VAL_DATE:
        if (nodeRetType == VAR_NODE) {
          retVal = buildVDollarFuncCall(Filter.DATE_VDOLLAR_FUNC, curNode, expr, typeMap);
        } else {
          retVal = wrapSQLforTimestamp(expr, true, true, false, 
                                "SYYYY-MM-DDTZH:TZM");
        }
        break;
      case VAL_TIME:
        if (nodeRetType == VAR_NODE) {
          retVal = buildVDollarFuncCall(Filter.TIME_VDOLLAR_FUNC, curNode, expr, typeMap);
        } else {
          retVal = wrapSQLforTimestamp(expr, true, true, true, 
                                "SYYYY-MM-DD\"T\"HH24:MI:SS.FF9TZH:TZM");
        }
        break;
      case VAL_DATETIME_TZ:
        if (nodeRetType == VAR_NODE) {
          retVal = buildVDollarFuncCall(Filter.DTIME_VDOLLAR_FUNC, curNode, expr, typeMap);
        } else {
          retVal = wrapSQLforTimestamp(expr, true, false, false, 
                                "SYYYY-MM-DD\"T\"HH24:MI:SS.FF9TZH:TZM");
        }
        break;
      case VAL_DATE_TZ:
        if (nodeRetType == VAR_NODE) {
          retVal = buildVDollarFuncCall(Filter.DATE_VDOLLAR_FUNC, curNode, expr, typeMap);
        } else {
          retVal = wrapSQLforTimestamp(expr, true, false, false, 
                                "SYYYY-MM-DDTZH:TZM");
        }
        break;
      case VAL_TIME_TZ:
        if (nodeRetType == VAR_NODE) {
          retVal = buildVDollarFuncCall(Filter.TIME_VDOLLAR_FUNC, curNode, expr, typeMap);
        } else {
          retVal = wrapSQLforTimestamp(expr, true, false, true, 
                                "SYYYY-MM-DD\"T\"HH24:MI:SS.FF9TZH:TZM");
        }
        break;
      case VAL_STRING:
        switch(nodeRetType) {
          case VAR_NODE:
            retVal = buildVDollarFuncCall(Filter.STRING_VDOLLAR_FUNC, curNode, expr, typeMap);
            break;
          default:
            retVal = wrapSQLforVCHARcomp(expr);
            break;
        }
        break;
      case VAL_BOOLEAN:
        if (nodeRetType == VAR_NODE) {
          retVal = buildVDollarFuncCall(Filter.BOOL_VDOLLAR_FUNC, curNode, expr, typeMap);
        } else {
          retVal = normalizeBoolean(expr);
        }
        break;
      default:
        retVal = getSameTermVal(curNode, expr, typeMap);
    } // end switch
    return retVal;
  }

  /**
   * Checks whether a column expression refers to a subquery alias
   * 
   * @param expr the SQL expression or column name to check
   * @return true if the expression starts with a subquery alias prefix
   */
  public boolean isSubQAlias(String expr) {
    if (expr.startsWith("R.") || expr.startsWith("r1.") || expr.startsWith("r2.")) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Determines if the filter that this object represents contains only references to variables found in the
   * set knownVars
   * @param knownVars - set of known variables
   * @return true if all variables in this filter are contained in knownVars
   */
  public boolean isValidForVars(Set<String> knownVars) {
    boolean isValid = true;
    
    // Check if every variable in this filter is already known 
    for (String var: vars) {
      if (!knownVars.contains(var)) {
        isValid = false;
        break;
      }
    }
    
    return isValid;
  }

  /**
   * Create mapping from the dependent vars of this filter to this filter node.
   * @param var2Filters 
   */
  public void updateVarDependencyMap(Map<String, List<Filter>> var2Filters) {
    for (String var: depVars) {
      List<Filter> cur = var2Filters.get(var);
      if (cur == null) {
        cur = new ArrayList<Filter>();
        var2Filters.put(var, cur);
      }
      cur.add(this);
    }
  }
   
  /**
   * Apply the filter optimizer to the current filter,
   * retrieve the new AST, and extract variables again
   * @param opt optimizer containing all the optimization logic
   * @throws FilterException
   */
  public void applyFilterOptimizer(SparqlFilterOptimizer opt) throws FilterException {
    this.filterRoot = (SimpleNode)opt.optimizeFilter(filterRoot);
    extractVars();
  }
   
  public int getSpecialCaseFlags() {
    return (specialCases);
  }
   
  public void setSpecialCase(int bitField) {
    specialCases += bitField;
  }
   
  public void clearSpecialCase() {
    specialCases = 0;
  }
  
  public SimpleNode getFilterTree() {
    return (filterRoot);
  }

  public Set<String> getVars() {
    return vars;
  }

  public Set<String> getfBoundVars() {
    return fBoundVars;
  }

  public Set<String> getfNonBoundVars() {
    return fNonBoundVars;
  }
  
  public void setDepVars(Set<String> depVars) {
    this.depVars = depVars;
  }
  
  public void addDepVar(String var) {
    depVars.add(var);
  }
  
  public void addDepVarSet(Set<String> vars) {
    depVars.addAll(vars);
  }
  
  public Set<String> getDepVars() {
    return depVars;
  }
   
  // Tracking push counts during filter optimizations
  public int getPushCnt() {
    return pushCnt;
  }
   
  public void incrementPushCnt() {
    pushCnt++;
  }
   
  public void setPushCnt(int cnt) {
    pushCnt = cnt;
  }

  // Tracking whether filter was moved into the join
  public boolean getPushedToJoin() {
    return pushedToJoin;
  }
   
  public void setPushedToJoin(boolean inJoin) {
    pushedToJoin = inJoin;
  }

}
