package oracle.rdf.kv.client.jena;

import java.util.ArrayList;
import java.util.List;

/**
 * @hidden
 * Holds the rule base ids a triple or quad has to match
 * Attachment is used by {@link BulkQuadRetrievalExecuterNoSql} class
 */
public class Attachment {

    /**
     * The logger is shared by all instances, and the debug switch below is read from it once, when
     * the class loads.
     */
    private static SimpleLog ms_log = SimpleLog.
            getLog(Attachment.class);

    /**
     * @hidden
     * Switch for logging
     */
    private static boolean ms_bDebug = ms_log.isDebugEnabled();

    /**
     * @hidden
     * List of rule base ids
     */
    private List<Integer> m_RuleBaseIDList;

    /**
     * @hidden
     * Create a new Attachment providing a rule base id
     *
     * @param ruleBaseID rule base id to be attached
     */
    public Attachment(int ruleBaseID) {
        // The single-id constructor builds its own list, so the list holds exactly one entry.
        m_RuleBaseIDList = new ArrayList<Integer>();
        m_RuleBaseIDList.add(ruleBaseID);
        ms_log.debug("constructor: done");

    }

    /**
     * @hidden
     * Create a new Attachment providing a list of rule base id
     *
     * @param ruleBaseIDList list of rule base id
     */
    public Attachment(List<Integer> ruleBaseIDList) {
        // The caller's list is kept without copying, so later changes to it affect contains. A
        // null list is allowed and makes contains return false.
        m_RuleBaseIDList = ruleBaseIDList;
        ms_log.debug("constructor(list): done");

    }

    /**
     * @hidden
     * Return true if list of rule base id contains specified rule base id
     *
     * @param ruleBaseID rule base id
     * @return true if list of rule base id contains specified rule base id
     */
    public boolean contains(int ruleBaseID) {
        if (ms_bDebug) {
            ms_log.debug("contains: executed with ruleBaseId ", ruleBaseID);
        }
        if (m_RuleBaseIDList == null) {
            return false;
        }
        // The int is boxed and compared with equals, so ids match by value.
        return m_RuleBaseIDList.contains(ruleBaseID);
    }

}
