package oracle.rdf.kv.client.jena;

import java.util.Comparator;

/**
 * Class to compare triple patterns, used in some operations
 * on triple lists
 * 
 * Compares triple patterns by number of variables, then by size.
 */
class TriplePatternComparator implements Comparator<TriplePatternNoSql> {

  /**
   * Orders patterns by variable count, then by size. Fewer variables sort first, and among equals
   * the smaller size sorts first.
   */
  static SimpleLog ms_log = SimpleLog.getLog(TriplePatternComparator.class);
  private static boolean ms_bDebug = ms_log.isDebugEnabled();
  
  /**
   * Compare two triple patterns
   * 
   * @param tp1
   *          triple pattern 1
   * @param tp2
   *          triple pattern 2
   * @return int
   *  <pre><ul>
   *    1 if t1 > t2
   *   -1 if t1 < t2
   *    2 if t1 has more variables than t2
   *   -2 if t2 has more variables than t1
   *    0 if t1 = t2
   * </ul></pre>
   */
  @Override
  public int compare(TriplePatternNoSql tp1, TriplePatternNoSql tp2) {
    
	if(ms_bDebug) {
      ms_log.debug("compare: started");
      ms_log.debug("compare: triple 1 is ", tp1);
      ms_log.debug("compare: triple 2 is ", tp2);
    }
    
	// For example, 2 variables against 1 gives 2, placing tp1 after tp2. Only the sign matters to
	// Comparator users, since ±2 marks the variable count and ±1 the size.
	long lCntVar1 = tp1.getNumberVars();
    long lCntVar2 = tp2.getNumberVars();
    
    if (lCntVar1 > lCntVar2) {
      if(ms_bDebug) { ms_log.debug("compare: triple 1 has more variables than triple 2, ", "return 2"); }
      return 2;
    }
    
    if (lCntVar1 < lCntVar2) {
      if(ms_bDebug) { ms_log.debug("compare: triple 1 has less variables than triple 2, ", "return -2"); }
      return -2;
    }
    
    if(ms_bDebug) { ms_log.debug("compare: triple 1 has equal variables than triple 2, ", "compare by size"); }
    // same number of variables, order by size
    return compareSize(tp1, tp2);
  }

  /**
   * Compare the size of two triple patterns
   * 
   * @param tp1
   *          triple pattern 1
   * @param tp2
   *          triple pattern 2
   * @return int
   *  <pre><ul>
   *    1 if t1 > t2
   *   -1 if t1 < t2
   *    0 if t1 = t2
   * </ul></pre>
   */
  public int compareSize(TriplePatternNoSql tp1, TriplePatternNoSql tp2) {
    
	if(ms_bDebug) {
      ms_log.debug("compareSize: started");
      ms_log.debug("compareSize: triple 1 is ", tp1);
      ms_log.debug("compareSize: triple 2 is ", tp2);
    }
    
	// Sizes are compared with < and > rather than subtraction, so large long values cannot
	// overflow the result.
	long lSize1 = tp1.getSize();
    long lSize2 = tp2.getSize();
    
    if (lSize1 > lSize2) {
      ms_log.debug("compareSize: triple 1 is greater than triple 2, return 1");
      return 1;
    } if (lSize1 < lSize2) {
      ms_log.debug("compareSize: triple 1 is smaller than triple 2, return -1");
      return -1;
    } else {
      ms_log.debug("compareSize: triple 1 is equal than triple 2, return 0");
      return 0;
    }
  }
}
