package oracle.spatial.rdf.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HintZeroHintGenerator implements HintGenerator {

    /**
     * Hint names recognised inside BGP_JOIN(...); they are matched as space-delimited words in the
     * upper-cased clause content, so the case used in the user text does not matter.
     */
    public static final String NL_HINT          = "USE_NL";
    public static final String HASH_HINT        = "USE_HASH";
    public static final String SWAP_HINT        = "SWAP_JOIN_INPUTS";
    public static final String NO_MERGE_HINT    = "NO_MERGE";
    /**
     * Searched for anywhere in the whole user hint, ignoring case, not only inside the HINT0
     * block.
     */
    public static final String PUSH_BGP_HINT    = "PULL_PARENT_BGP";
  
  
  /**
   * Bit values ORed into queryFlags by the first pass of generateHint; each is a distinct power of
   * two, so any combination can be tested with &.
   */
  public static final int FLAG_USE_EXACT_VALS           = 1;
  public static final int FLAG_NO_OPT_TRANS_FOR_LEADING = 2;
  public static final int FLAG_USE_WITH                 = 4;

  /**
   * Matches '?' followed by upper-case letters, digits or underscores; it is applied to
   * upper-cased text, so lower-case variable names are found too, while a '?*' wildcard is not.
   */
  private static final String VAR_REGEX = "\\?([A-Z]|[0-9]|_)+";

  public static final String BGP_JOIN_KEYWORD = "BGP_JOIN";
  private static final String JOIN_HINT_REGEX = " " + BGP_JOIN_KEYWORD + " *\\([^\\)]*\\)";

  /**
   * Shared context; the first pass adds variable names to the sets in ctx.varMap.
   */
  SQLGenContext ctx;
  boolean m_bLog;
  boolean hint0present;
  String  userHint;
  /**
   * Accumulates the SQL hint text; it is never cleared, so every generateHint call appends to what
   * earlier calls produced.
   */
  StringBuffer hintStr;
  /**
   * A triple alias tN is accepted only when N is below this count.
   */
  int     numTriples;

  // maps alias (variable alias or tN) to its LEADING position
  Map<String,Integer> hint0leadPosMap;
  /**
   * Variable name to alias, both upper-cased on insert, so lookups with upper-cased names ignore
   * the case the caller used.
   */
  Map<String,String> varAliases;

  /**
   * Bitmask of FLAG_* values, set only during the first pass and read during the second.
   */
  int queryFlags = 0;


    public HintZeroHintGenerator(SQLGenContext cntxt, boolean bLog) {
	ctx        = cntxt;
	m_bLog     = bLog;
	hint0present  = false;
	userHint = null;
	hintStr    = new StringBuffer("");
	numTriples = 0;
	varAliases = new HashMap<String,String>();
	hint0leadPosMap = new HashMap<String,Integer>();
	queryFlags = 0;
    }
  
    public void setUserHint(String hint) {
        userHint = hint;
    }

    public void addVarAlias(String var, String alias) {
        varAliases.put(var.toUpperCase(),alias.toUpperCase());
    }

    public void setNumTriples(int ntriples) {
        numTriples = ntriples;
    }

    /**
     * The order matters: the first pass may set FLAG_NO_OPT_TRANS_FOR_LEADING, which the second
     * pass checks before recording LEADING positions. The result is empty when there is no user
     * hint or no well-formed HINT0 block.
     */
    public String generateHint() {
      buildHint(false);
      buildHint(true);
      return hintStr.toString();
    }

    public String generateJoinHint(String leftAlias, String rightAlias) {

      String joinHint = "";

      if (userHint != null) {
        String szHint = userHint;
        String szHint0 = "";
        String joinHintCand = "";

        {
          String[] out1 = new String[1];
          // Only the join-clause output is used; the HINT0 body goes to a throwaway array.
          extractAndPadHint0(szHint, new String[1], out1);
          joinHintCand = out1[0];
        }

        if (hasBadCharSeq(joinHintCand)) {
          GenerateQuery.log("SKIPPED JOIN HINT due to presence of bad char seq: "
                            + joinHintCand + "\n");
        } else if (joinHintCand.length() > 0) {
          // The regex that found the clause guarantees a '(' and a later ')' with no ')' between
          // them, so both indexes are valid.
          int iLParen = joinHintCand.indexOf("(");
          int iRParen = joinHintCand.lastIndexOf(")");
          String joinHintContent = joinHintCand.substring(iLParen+1, iRParen);

          // Padding lets the first and last words match the space-delimited searches below.
          joinHintContent = " " + joinHintContent + " ";

          joinHintCand = joinHintContent.toUpperCase();

          if (m_bLog) {
            GenerateQuery.log("EXTRACTED_JOIN_HINT==>[" +
                              joinHintCand + "]\n");
          }
          if (joinHintCand.indexOf(" " + NO_MERGE_HINT + " ") >= 0) {
            joinHint += NO_MERGE_HINT + "(" + leftAlias + ") ";
            joinHint += NO_MERGE_HINT + "(" + rightAlias + ") ";
          }

          if (joinHintCand.indexOf(" " + NL_HINT + " ") >= 0) {
            joinHint += NL_HINT + "(" + leftAlias + " " + rightAlias + ")";
          } else if (joinHintCand.indexOf(" " + SWAP_HINT + " ") >= 0) {
            // SWAP_JOIN_INPUTS implies a hash join, so USE_HASH is emitted with it and the right
            // alias is named as the swapped input.
            joinHint += HASH_HINT + "(" + leftAlias + " " + rightAlias + ") ";
            joinHint += SWAP_HINT + "(" + rightAlias + ")";
          } else if (joinHintCand.indexOf(" " + HASH_HINT + " ") >= 0) {
            joinHint += HASH_HINT + "(" + leftAlias + " " + rightAlias + ")";
          }

          if (joinHint.length() > 0) {
            joinHint = "/*+ " + joinHint + " */";
          }
        }
        if (m_bLog) {
          GenerateQuery.log("GENERATED_JOIN_SQL_HINT==>[" +
                            joinHint + "]\n");
        }
      }
      return joinHint;
    }

    public boolean specifiesBGPPushDown() {
        boolean specifies = false;
        if (userHint != null && userHint.toUpperCase().contains(PUSH_BGP_HINT)) {
            specifies = true;
        }
        return specifies;
    }

    /**
     * Collects every ?NAME in the whole user hint, upper-cased and without the '?'; for example
     * "LEADING(?x ?y2)" gives X and Y2. Duplicates collapse in the set, and a null hint gives an
     * empty set.
     */
    public Set<String> getHintVars() {
      Set<String> hintVars = new HashSet<String>();

      if (userHint != null) {
        String hintCand = userHint;
        hintCand = hintCand.toUpperCase();

        Pattern varPattern = Pattern.compile(VAR_REGEX);
        Matcher hintMatcher = varPattern.matcher(hintCand);

        while (hintMatcher.find()) {
          hintVars.add(hintCand.substring(hintMatcher.start(), hintMatcher.end()).substring(1));
        }
      }

      return hintVars;
    }

    public int getQueryOptions() {
        return queryFlags;
    }

    /**
     * Returns the live map, not a copy; it holds 1-based LEADING positions keyed by upper-cased
     * alias and is filled only by generateHint's second pass.
     */
    public Map<String,Integer> getTransOrderMap() {
        return hint0leadPosMap;
    }

  
  /**
   * With bGenerateSqlHint false, it reads option keywords into queryFlags and handles
   * GET_CANON_VALUE and EXACT_VIA_FUNCTION; with true, it checks for disallowed sequences and
   * appends the SQL hint. Both passes return early when HINT0 is missing or malformed.
   */
  private void buildHint(boolean bGenerateSqlHint) {
    if (userHint != null) {
      String szHint = userHint;

      if (m_bLog) {
        GenerateQuery.log(varAliases.toString() + "\n");
      }

      // hint part
      if (m_bLog) {
        GenerateQuery.log("HINT0 processing ... \n");
      }

      {
        String szHint0 = szHint;
        String[] out1 = new String[1];
        extractAndPadHint0(szHint, out1, new String[1]);
        szHint0 = out1[0];

        if (szHint0.equals("")) {
          return;
        }

        if (bGenerateSqlHint) {
          // Only this pass copies user text into SQL, so only it rejects blocks that contain
          // quote, comment or statement-ending sequences.
          if (hasBadCharSeq(szHint0)) {
            GenerateQuery.log("SKIPPED HINT0 due to presence of bad char seq: "
                              + szHint0 + "\n");
          } else {
            computeSqlHint0(szHint0, true);

            if (m_bLog) {
              GenerateQuery.log("final hint==> " + hintStr.toString() + "\n");
            }
          }
        } else {
          hint0present = true;
            // extractAndPadHint0 pads the block with spaces, so a keyword at either end still
            // matches this space-delimited search.
            if (szHint0.toUpperCase().indexOf(" " + "NO_OPT_TRANSITIVITY" + " ") >= 0) {
                queryFlags |= FLAG_NO_OPT_TRANS_FOR_LEADING;
            }
            if (szHint0.toUpperCase().indexOf(" " + "USE_WITH" + " ") >= 0) {
                queryFlags |= FLAG_USE_WITH;
            }
            if (szHint0.toUpperCase().indexOf(" " + "GET_EXACT_VALUES" + " ") >= 0) {
                queryFlags |= FLAG_USE_EXACT_VALS;
            }

            computeSqlHint0(szHint0, false);
        }
      }
    }
    }

    private boolean hasBadCharSeq(String szHint0) {
        boolean bBadCharSeq = (szHint0.indexOf("'") >= 0 ||
                               szHint0.indexOf("--") >= 0 ||
                               szHint0.indexOf(";") >= 0 ||
                               szHint0.indexOf("/*") >= 0 ||
                               szHint0.indexOf("*/") >= 0);
        return bBadCharSeq;
    }

    /**
     * Returns two results through single-element arrays: the HINT0 body wrapped as "{ ... }" with
     * the BGP_JOIN clause cut out, and that clause on its own. Both stay empty unless HINT0 is
     * followed by '=' and a '{'...'}' pair. For example "hint0 = {LEADING(?x t0)
     * BGP_JOIN(USE_NL)}" gives " { LEADING(?x t0)  }" and " BGP_JOIN(USE_NL)".
     */
    private void extractAndPadHint0(String inputHint,
                                    String[] outputHint0,
                                    String[] outputJoinHint) {

        String joinRegexStr = " " + BGP_JOIN_KEYWORD + " *\\([^\\)]*\\)";
        
        String               szHint0     = "";
        String               szJoinHint  = "";
        String               szKeyword;
      
        outputHint0[0]    = szHint0;
        outputJoinHint[0] = szJoinHint;
        
        if (m_bLog) {
          GenerateQuery.log("Input HINT==> " + inputHint + "\n");
        }
          
        // Matching ignores case, and only the first occurrence of HINT0 is used.
        int iBegPos = inputHint.toUpperCase().indexOf("HINT0");
      
        if (iBegPos < 0) {
          return;
        }
        szKeyword = "HINT0";
      
        // Remove first keyword ("HINT0") and trim blanks
        szHint0 = inputHint.substring(iBegPos + szKeyword.length(), inputHint.length()).trim();
        if (m_bLog) {
          GenerateQuery.log("1st cut: szHint0==> " + szHint0 + "\n");
        }
        if (szHint0.equals("") || szHint0.charAt(0) != '=') {
          return;
        }
      
        // Remove equal sign ("=") and trim blanks
        szHint0 = szHint0.substring(1, szHint0.length()).trim();
        if (m_bLog) {
          GenerateQuery.log("2nd cut: szHint0==> " + szHint0 + "\n");
        }
        if (szHint0.equals("") || szHint0.charAt(0) != '{') {
          return;
        }
      
        // Find ending part ("}") and do a substring
        int iEndPos = szHint0.indexOf("}");
        if (iEndPos < 0) {
          return;
        }
        // Padding lets keyword searches that need a space on each side match at the start and end
        // of the block.
        szHint0 = "{ " + szHint0.substring(1, iEndPos) + " }";

        // Find join hint
        Pattern joinPattern = Pattern.compile(joinRegexStr, Pattern.CASE_INSENSITIVE);
        Matcher joinHintMatcher = joinPattern.matcher(szHint0);

        if (joinHintMatcher.find()) {
          szJoinHint = joinHintMatcher.group();
          outputJoinHint[0] = szJoinHint;
          if (m_bLog) {
            GenerateQuery.log("JOIN HINT==> " + outputJoinHint[0] + "\n");
          }

          // Remove join hint
          String strippedHint0= "";
          // Splitting on the clause and rejoining the parts with spaces removes it without gluing
          // together the words on either side.
          String[] hint0Parts = joinPattern.split(szHint0);

          for (int i = 0; i < hint0Parts.length; i++) {
            strippedHint0 += " " + hint0Parts[i];
          }
          szHint0 = strippedHint0;
        }

        if (m_bLog) {
          GenerateQuery.log("HINT0 content==> " + szHint0 + "\n");
        }

        outputHint0[0] = szHint0;
    }
    

  /**
   * The four keyword lists are handled differently. Single keywords are copied as they are. For
   * user multi-alias keywords, every listed item is translated. For general multi-alias keywords,
   * only the first item is translated and the rest is copied. Value keywords are used only in the
   * first pass.
   */
  private void computeSqlHint0(String szHint0, boolean bGenerateSqlHint) {
      String[] usrKeywordArray = {"RESULT_CACHE", "NO_REWRITE",
                                  "NO_QUERY_TRANSFORMATION",
                                  "ORDERED",
                                  "FIRST_ROWS", "ALL_ROWS",};
    String[] usrMultiKeywordArray = {"LEADING", "USE_NL", "USE_HASH",
                                     "USE_MERGE",
                                     "NO_USE_NL", "NO_USE_HASH",
                                     "NO_USE_MERGE",
                                     "SWAP_JOIN_INPUTS",
                                     "NO_SWAP_JOIN_INPUTS",};
    String[] generalMultiKeywordArray = {"INDEX", "INDEX_FFS", "INDEX_SS",
                                         "INDEX_JOIN", "INDEX_COMBINE",
                                         "FULL", "USE_NL_WITH_INDEX",
                                         "PARALLEL_INDEX", "PARALLEL",
                                         "INDEX_ASC", "INDEX_DESC",
                                         "INDEX_SS_ASC", "INDEX_SS_DESC",
                                         "NO_INDEX", "NO_INDEX_FFS",
                                         "NO_INDEX_SS",
                                         "NO_PARALLEL_INDEX", "NO_PARALLEL",};
    String[] vDollarMultiKeywordArray = {"GET_CANON_VALUE",
                                         "EXACT_VIA_FUNCTION"};

    if (bGenerateSqlHint) {
      hintStr.append(" /*+ ");
         for (int iUsr = 0; iUsr < usrKeywordArray.length; iUsr++) {
        // This search is case-sensitive and needs a space on each side, so only upper-case single
        // keywords are copied.
        if (szHint0.indexOf(" " + usrKeywordArray[iUsr] + " ") >= 0) {
          hintStr.append(" " + usrKeywordArray[iUsr] + " ");
        }
      }
      for (int iUsr = 0; iUsr < usrMultiKeywordArray.length; iUsr++) {
        computeSqlMultiAliasHint0(usrMultiKeywordArray[iUsr],"(",")",
                                  usrMultiKeywordArray[iUsr],"(",")",
                                  szHint0,true,true,true,false);
      }
      // onlyFirstLeading is true here: in INDEX(?x MYIDX), only ?x becomes an alias, and MYIDX is
      // copied unchanged.
      for (int iUsr2 = 0; iUsr2 < generalMultiKeywordArray.length; iUsr2++) {
        computeSqlMultiAliasHint0(generalMultiKeywordArray[iUsr2],
                                  "(",")",
                                  generalMultiKeywordArray[iUsr2],
                                  "(",")",
                                  szHint0,true,true,true,true);
      }
      hintStr.append(" */ ");
    } else {
        for (int iVdol = 0; iVdol < vDollarMultiKeywordArray.length; iVdol++) {
            computeSqlMultiAliasHint0(vDollarMultiKeywordArray[iVdol],"(",")",
                                      null,null,null,szHint0,false,true,false,false);
      }
    }
  }
  
    /**
     * Finds each KEYWORD(...) group and translates its space-separated items: ?var becomes its
     * registered alias, and tN stays as it is when N is below numTriples. The SQL pass writes "
     * KEYWORD(" only before the first accepted item, so a group with none adds nothing. With ?x
     * aliased to V0 and two or more triples, USE_NL(?x ?zz t1) becomes " USE_NL(V0 t1 )" when ?zz
     * has no alias.
     */
    private void computeSqlMultiAliasHint0(String           szKeyword,
                                         String           szUsrKeywordPrefix,
                                         String           szUsrKeywordSuffix,
                                         String           szSqlKeywordPrefix,
                                         String           szSqlKeywordInfix,
                                         String           szSqlKeywordSuffix,
                                         String           szHint0,
                                         boolean          bGenerateSqlHint,
                                         boolean          bHandleVariables,
                                         boolean          bHandleTriples,
                                         boolean          onlyFirstLeading) {
      int      iBegPos;
      int      iStartPos;
      
      iBegPos = 0;
      String nl = " ";

      if (m_bLog) {
          GenerateQuery.log("****************** User Keyword=" + szKeyword + "\n");
      }

      do {
          boolean insertedHintText = false;
          int iPosCtr = 0;

          iStartPos = iBegPos;

          // The search ignores case, but the index found is applied to the original text, which
          // has the same length.
          iBegPos = szHint0.toUpperCase().indexOf(szKeyword, iStartPos);
          if (m_bLog) {
              GenerateQuery.log("-------------------- UsrKeyword=" + szKeyword +
                                " iStartPos=" + iStartPos + " iBegPos=" +
                                iBegPos + "\n" + " Remaining Hint0==> " +
                                szHint0.substring(iStartPos, szHint0.length()) + "\n");
          }

          if (iBegPos < 0) {
              return;
          }
          // A match with no space before it is the tail of a longer word, such as USE_NL inside
          // NO_USE_NL, so the search resumes at the next space.
          if (iBegPos > 0 && szHint0.charAt(iBegPos - 1) != ' ') {
              int spacePos = szHint0.indexOf(" ", iBegPos);
              if (spacePos < 0) {
                  return;
              }
              iBegPos = spacePos;
              continue;
          }

          String szHint0Remaining =
              szHint0.substring(iBegPos + szKeyword.length(),
                                szHint0.length()).trim();

          // A match not followed by '(' is the head of a longer word, such as INDEX in INDEX_FFS,
          // or a bare word, so it is skipped.
          if (szHint0Remaining.indexOf(szUsrKeywordPrefix) != 0) {
              int spacePos = szHint0Remaining.indexOf(" ");
              if (spacePos < 0) {
                  return;
              }
              iBegPos += (szKeyword.length() + spacePos);
              continue;
          }

          int iTail = szHint0Remaining.indexOf(szUsrKeywordSuffix);
          if (iTail < 0) {
              return;
          }

          if (m_bLog) {
              GenerateQuery.log("hint0 w/o UsrKeyword=" + szHint0Remaining + "\n");
          }
          String szHint0Parm =
              szHint0Remaining.substring(szUsrKeywordPrefix.length(),
                                         iTail).trim();
          if (m_bLog) {
              GenerateQuery.log("list=" + szHint0Parm + "\n");
          }
          // The count restarts for each group, so LEADING positions are 1-based within a group,
          // and a later LEADING group overwrites entries for the same alias.
          int iLeadPos = 0;
          while (szHint0Parm.length() > 0) {

              int iTailParm = 0;
              iPosCtr++;
              iTailParm = szHint0Parm.indexOf(" ");
              if (iTailParm < 0) {
                  iTailParm = szHint0Parm.length();
              }

              // If we only want the first leading and we found it, it's one of the non leadings
              if(onlyFirstLeading && iPosCtr > 1) {
                  iTailParm = szHint0Parm.length();

                  // If already inserted text for leading, add the rest
                  if (insertedHintText) {
                      hintStr.append(szHint0Parm);
                  }
              }
              else if (bHandleVariables && szHint0Parm.charAt(0) == '?' && (!onlyFirstLeading || (onlyFirstLeading && iPosCtr == 1))) {
                  String varName = szHint0Parm.substring(1,iTailParm);
                  if (m_bLog) {
                      GenerateQuery.log("Var:" + varName + "%\n");
                  }

                  if (bGenerateSqlHint) {

                      // A variable with no alias is dropped silently and takes no LEADING
                      // position.
                      String alias = varAliases.get(varName.toUpperCase());
                      if (m_bLog) {
                          GenerateQuery.log("alias=" + alias + "$\n");
                      }
                          
                      if (alias != null) {
                          if(!insertedHintText) {
                              hintStr.append(" " + szSqlKeywordPrefix + szSqlKeywordInfix);
                              if (m_bLog) {
                                  GenerateQuery.log("hintStr=" + hintStr.toString() + "%\n");
                              }
                          }
                          insertedHintText = true;
                          hintStr.append(alias + " ");

                          // When NO_OPT_TRANSITIVITY is in the block, LEADING order is not
                          // recorded.
                          if ((queryFlags & FLAG_NO_OPT_TRANS_FOR_LEADING) == 0) {
                              String hintName = szSqlKeywordPrefix;
                              if (hintName.equalsIgnoreCase("LEADING")) {
                                  iLeadPos++;
                                  hint0leadPosMap.put(alias.toUpperCase(), iLeadPos);
                              }
                          }

                          if (m_bLog) {
                              GenerateQuery.log("SqlHint0:" + hintStr.toString() + "%\n");
                          }
                      }
                  } else {

                      // Only variables with a registered alias are marked; '?*' marks every
                      // registered variable.
                      if (varAliases.containsKey(varName.toUpperCase())) {
                          if (szKeyword.equalsIgnoreCase("GET_CANON_VALUE")) {
                              ctx.varMap.alwaysCanonNames.add(varName.toUpperCase());
                          } else if (szKeyword.equalsIgnoreCase("EXACT_VIA_FUNCTION")) {
                              ctx.varMap.funcExactNames.add(varName.toUpperCase());
                          }
                      }
                      else if (varName.equals("*")) {
                          // Handle wildcard
                          if (m_bLog) {
                              GenerateQuery.log("wildcard variable\n");
                          }

                          if (szKeyword.equalsIgnoreCase("GET_CANON_VALUE")) {
                              Set<String> varNameSet = varAliases.keySet();
                              Iterator<String> varNameIterator = varNameSet.iterator();
                              while (varNameIterator.hasNext()) {
                                  ctx.varMap.alwaysCanonNames.add(varNameIterator.next().toUpperCase());
                              }
                          } else if (szKeyword.equalsIgnoreCase("EXACT_VIA_FUNCTION")) {
                              Set<String> varNameSet = varAliases.keySet();
                              Iterator<String> varNameIterator = varNameSet.iterator();
                              while (varNameIterator.hasNext()) {
                                  ctx.varMap.funcExactNames.add(varNameIterator.next().toUpperCase());
                              }
                          }
                      }
                  }
              } else if (bHandleTriples && 
                         (szHint0Parm.charAt(0) == 't' || szHint0Parm.charAt(0) == 'T')
                       && szHint0Parm.substring(1, iTailParm).matches("[0-9]+")
                       && (!onlyFirstLeading || (onlyFirstLeading && iPosCtr == 1))) {
                  String tripleAlias = szHint0Parm.substring(0,iTailParm);
                  if (m_bLog) {
                      GenerateQuery.log("TripleAlias: " + tripleAlias + "*\n");
                  }
                  // "t3" gives 3. A suffix that is not a number, or a bare "t", does not reach
                  // this branch and is skipped below. Accepted values are 0 to
                  // numTriples-1.
                  int aliasNum = new Integer(tripleAlias.substring(1,tripleAlias.length())).intValue();
                  if (m_bLog) {
                      GenerateQuery.log("AliasNum: " + aliasNum + "*" + "nTriples=" + numTriples + "\n");
                  }
                  // A triple alias out of range is dropped in the same way as an unknown variable.
                  if (aliasNum < numTriples) {
                      if(!insertedHintText) {
                          hintStr.append(" " + szSqlKeywordPrefix + szSqlKeywordInfix);
                          if (m_bLog) {
                              GenerateQuery.log("hintStr=" + hintStr.toString() + "%\n");
                          }
                      }
                      insertedHintText = true;
                      if (bGenerateSqlHint) {
                          hintStr.append(tripleAlias + " ");
                          if ((queryFlags & FLAG_NO_OPT_TRANS_FOR_LEADING) == 0) {
                              String hintName = szSqlKeywordPrefix;
                              if (hintName.equalsIgnoreCase("LEADING")) {
                                  iLeadPos++;
                                  hint0leadPosMap.put(tripleAlias.toUpperCase(), iLeadPos);
                              }
                          }
                          if (m_bLog) {
                              GenerateQuery.log("SqlHint0:" + hintStr.toString() + "%\n");
                          }
                      }
                  }
              }
              // Skipping values
              else {
                  if (m_bLog) {
                      GenerateQuery.log("Skipped Item#" + iPosCtr + "* Item=" + szHint0Parm.substring(0,iTailParm) + "*\n");
                  }
              }
              // Truncate the original string
              szHint0Parm =
                  szHint0Parm.substring(iTailParm, szHint0Parm.length()).trim();
          }

          if(bGenerateSqlHint && insertedHintText) {
              hintStr.append(szSqlKeywordSuffix);
              if (m_bLog) {
                  GenerateQuery.log(hintStr.toString() + "%\n");
              }
          }
          // The keyword search resumes just past this group's closing suffix, so each repeated
          // group of the same keyword is processed.
          iBegPos = szHint0.indexOf(szUsrKeywordSuffix, iBegPos) + 1;
      } while (true);

      }
}
