/*
 * Installs and calls database-side routines that turn a SPARQL-style graph pattern into SQL text,
 * and builds cache keys for those requests. loadPackages reads user_procedures for seven routine
 * names and creates each one that is missing in the current schema. The PL/SQL wrappers S2SUSR and
 * S2SUSRNG call SGC, S2SGETSRC, S2SLG and S2SSVR or S2SSVRNG by name, so all of them must exist by
 * the time a wrapper runs. convert calls the S2SUSRNG wrapper on a given connection and returns
 * the SQL string it assembles. getQueryDigest builds a length-prefixed key from the same kind of
 * inputs.
 */
package oracle.spatial.rdf.client.jena;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.rdf.kv.client.jena.SimpleLog;

/**
 * Holds only static members; each method works on the connection or Oracle object passed to it.
 */
class OracleSqlGenerator {
   static SimpleLog m_log = SimpleLog.getLog(OracleSqlGenerator.class);


   /**
    * Checks which of the seven routines already exist, then creates each missing one with its own
    * try block. An SQLException with error code 955 is taken to mean the routine already exists
    * and is logged. Any other SQLException is rethrown at once, so the routines after it in this
    * method are not created on that call.
    */
   static void loadPackages(Oracle orcl)
     throws SQLException
   {
     // Each flag starts false and becomes true only if the lookup below returns that exact routine
     // name.
     boolean foundS2SSVR = false;
     boolean foundS2SUSR = false;
     boolean foundS2SUSRNG = false;
     boolean foundSGC = false;
     boolean foundS2SSVRNG = false;
     boolean foundS2SGETSRC = false;
     boolean foundS2SLG = false;

     ResultSet rs = null;
     try {
       // user_procedures lists only the connecting schema's objects, so a routine of the same name
       // in another schema does not count as present. Only column 1, OBJECT_NAME, is read.
       rs = orcl.executeQuery
         (" select OBJECT_NAME, DETERMINISTIC from user_procedures where object_name in ('" 
          + "ORACLE_ORARDF_S2SSVR" + "', '"
          + "ORACLE_ORARDF_S2SUSR" + "',"
          + "'" + "ORACLE_ORARDF_SGC" + "'," 
          + "'" + "ORACLE_ORARDF_S2SSVRNG" + "'," 
          + "'" + "ORACLE_ORARDF_S2SGETSRC" + "'," 
          + "'" + "ORACLE_ORARDF_S2SUSRNG" + "'," 
          + "'" + "ORACLE_ORARDF_S2SLG" + "'" 
          + ")");
       String name;
       while (rs.next()) {
         name = rs.getString(1);
         // The |= keeps a flag true once set, so row order and repeated rows make no difference.
         foundS2SSVR   |= "ORACLE_ORARDF_S2SSVR".equals(name);
         foundS2SUSR   |= "ORACLE_ORARDF_S2SUSR".equals(name);
         foundSGC      |= "ORACLE_ORARDF_SGC".equals(name);
         foundS2SSVRNG |= "ORACLE_ORARDF_S2SSVRNG".equals(name);
         foundS2SGETSRC|= "ORACLE_ORARDF_S2SGETSRC".equals(name);
         foundS2SUSRNG |= "ORACLE_ORARDF_S2SUSRNG".equals(name);
         foundS2SLG    |= "ORACLE_ORARDF_S2SLG".equals(name);
       }
     }
     finally {
       // Closing the statement also closes the result set. If executeQuery itself threw, rs is
       // still null and nothing is closed.
       if (rs != null) { // close the underlying statement
         rs.getStatement().close();
       }
     }

    try {
      // Declares S2SSVR as a Java stored procedure bound to translateQueryPattern on the server.
      // Each OUT parameter maps to a Java array argument (ARRAY[], int[], String[]), the usual way
      // a Java stored procedure returns OUT values through a one-element array.
      if (!foundS2SSVR) {
         orcl.executeCall
           ("  create or replace PROCEDURE " + "ORACLE_ORARDF_S2SSVR" + " \n" +
            "                                (attrs              SYS.ODCINumberList, \n" +
            "                                 query              varchar2, \n" +
            "                                 models             " + "MDSYS.RDF_Models" + ", \n" +
            "                                 precompIdx         varchar2, \n" +
            "                                 idxStatus          varchar2, \n" +
            "                                 nsp                " + "MDSYS.RDF_Aliases" + ", \n" +
            "                                 flag               number, \n" +
            "                                 str_out        OUT " + "MDSYS.RDF_longVarcharArray" + ", \n" +
            "                                 sig_out        OUT " + "MDSYS.RDF_varcharArray" + ", \n" +
            "                                 options            varchar2, \n" +
            "                                 vmViewName         varchar2, \n" +
            "                                 flag_out       OUT number, \n" +
            "                                 valIdCover_out OUT SYS.ODCINumberList, \n" +
            "                                 orderBy_out    OUT varchar2) is \n" +
            "  language java name \n" +
            "    'oracle.spatial.rdf.server.SQLEntryPoints.translateQueryPattern( \n" +
            "       oracle.sql.ARRAY, \n" +
            "       java.lang.String, \n" +
            "       oracle.sql.ARRAY, \n" +
            "       java.lang.String, \n" +
            "       java.lang.String, \n" +
            "       oracle.sql.ARRAY, \n" +
            "       int, \n" +
            "       oracle.sql.ARRAY[], \n" +
            "       oracle.sql.ARRAY[], \n" +
            "       java.lang.String, \n" +
            "       java.lang.String, \n" +
            "       int[], \n" +
            "       oracle.sql.ARRAY[], \n" +
            "       java.lang.String[])' \n" +
            "  ; ");
      }
      else {
        m_log.debug("loadPackages: skip S2SSVR");
      }

    } catch (SQLException e) {
     // Code 955 means another object already uses the name, so creation is skipped and logging
     // happens only in verbose debug mode.
     if (e.getErrorCode() == 955) {
       if (Parameters.getInstance().isVerboseDebugOn())
         m_log.debug("constructor: no need to create procedure");
     } else {
      // Rethrowing here ends loadPackages, which leaves the remaining routines uncreated.
      throw e;
     }
    }

    try {
      // S2SGETSRC takes the query text and alias list and returns two graph lists through OUT
      // parameters. S2SUSRNG reads them as the default graphs and the named graphs.
      if (!foundS2SGETSRC) {
         orcl.executeCall
           ("  create or replace PROCEDURE " + "ORACLE_ORARDF_S2SGETSRC" + " \n" +
            "                                (query              varchar2, \n" +
            "                                 nsp                " + "MDSYS.RDF_Aliases" + ", \n" +
            "                                 defaultG_out   OUT " + "MDSYS.RDF_GRAPHS" + ", \n" +
            "                                 sig_out        OUT " + "MDSYS.RDF_GRAPHS" + ") is \n" +
            "  language java name \n" +
            "    'oracle.spatial.rdf.server.SQLEntryPoints.getSources( \n" +
            "       java.lang.String, \n" +
            "       oracle.sql.ARRAY, \n" +
            "       oracle.sql.ARRAY[], \n" +
            "       oracle.sql.ARRAY[])' \n" +
            "  ; ");
      }
      else {
        m_log.debug("loadPackages: skip S2SGETSRC");
      }

    } catch (SQLException e) {
     if (e.getErrorCode() == 955) {
       if (Parameters.getInstance().isVerboseDebugOn())
         m_log.debug("constructor: no need to create procedure");
     } else {
      throw e;
     }
    }


    try {
      // S2SSVRNG has the same Java target as S2SSVR but a longer signature. It adds precompIdxID
      // (long), three number lists for default graph IDs, named graph IDs and default model IDs,
      // and a default model array, all placed before nsp.
      if (!foundS2SSVRNG) {
         orcl.executeCall
           ("  create or replace PROCEDURE " + "ORACLE_ORARDF_S2SSVRNG" + " \n" +
            "                                (attrs              SYS.ODCINumberList, \n" +
            "                                 query              varchar2, \n" +
            "                                 models             " + "MDSYS.RDF_Models" + ", \n" +
            "                                 precompIdx         varchar2, \n" +
            "                                 precompIdxID       number, \n" +
            "                                 idxStatus          varchar2, \n" +
            "                                 defaultGIDs        SYS.ODCINumberList, \n" +
            "                                 namedGIDs          SYS.ODCINumberList, \n" +
            "                                 defaultMIDs        SYS.ODCINumberList, \n" +            
            "                                 defaultModels      " + "MDSYS.RDF_Models" + ", \n" +
            "                                 nsp                " + "MDSYS.RDF_Aliases" + ", \n" +
            "                                 flag               number, \n" +
            "                                 str_out        OUT " + "MDSYS.RDF_longVarcharArray" + ", \n" +
            "                                 sig_out        OUT " + "MDSYS.RDF_varcharArray" + ", \n" +
            "                                 options            varchar2, \n" +
            "                                 vmViewName         varchar2, \n" +
            "                                 flag_out       OUT number, \n" +
            "                                 valIdCover_out OUT SYS.ODCINumberList, \n" +
            "                                 orderBy_out    OUT varchar2) is \n" +
            "  language java name \n" +
            "    'oracle.spatial.rdf.server.SQLEntryPoints.translateQueryPattern( \n" +
            "       oracle.sql.ARRAY, \n" +
            "       java.lang.String, \n" +
            "       oracle.sql.ARRAY, \n" +
            "       java.lang.String, \n" +
            "       long, \n" +
            "       java.lang.String, \n" +
            "       oracle.sql.ARRAY, \n" +
            "       oracle.sql.ARRAY, \n" +
            "       oracle.sql.ARRAY, \n" +
            "       oracle.sql.ARRAY, \n" +
            "       oracle.sql.ARRAY, \n" +
            "       int, \n" +
            "       oracle.sql.ARRAY[], \n" +
            "       oracle.sql.ARRAY[], \n" +
            "       java.lang.String, \n" +
            "       java.lang.String, \n" +
            "       int[], \n" +
            "       oracle.sql.ARRAY[], \n" +
            "       java.lang.String[])' \n" +
            "  ; ");
      }
      else {
        m_log.debug("loadPackages: skip S2SSVRNG");
      }

    } catch (SQLException e) {
     if (e.getErrorCode() == 955) {
       if (Parameters.getInstance().isVerboseDebugOn())
         m_log.debug("constructor: no need to create procedure");
     } else {
      throw e;
     }
    }

    try {
      // SGC returns the pattern's variables as a flat varchar array. The wrappers below read only
      // its even positions (2, 4, …) as variable names.
      if (!foundSGC) {
         orcl.executeCall
           ("  create or replace FUNCTION " + "ORACLE_ORARDF_SGC" + "(query varchar2) \n" +
            "    return " + "MDSYS.RDF_varcharArray" + " AS \n" +
            "    language java name \n" +
            "      'oracle.spatial.rdf.server.SQLEntryPoints.getPatternVariables( \n" +
            "         java.lang.String) \n" +
            "    return oracle.sql.STRUCT' \n" +
            "  ; ");
      }
      else {
        m_log.debug("loadPackages: skip SGC");
      }

    } catch (SQLException e) {
     if (e.getErrorCode() == 955) {
       if (Parameters.getInstance().isVerboseDebugOn())
         m_log.debug("constructor: no need to create procedure");
     } else {
      throw e;
     }
    }

    try {
      // S2SUSR derives attrs from SGC's output: for each even position it counts an ordinal iCount
      // and keeps that ordinal when ' NAME ' occurs in the upper-cased projectionVar. Example: out
      // = (a, X, b, Y) and projectionVar ' y ' gives iCount 1 for X (no match) and 2 for Y
      // (match), so attrs = (2). It then calls S2SSVR with nsp null and flag 0 and joins the
      // str_out pieces into one varchar2(32767).
      if (!foundS2SUSR) {
         orcl.executeCall
           ("" +
            "create or replace function " + "ORACLE_ORARDF_S2SUSR" + "( \n" +
            "  query          varchar2, \n" +
            "  projectionVar  varchar2, \n" +
            "  precompIdx     varchar2, \n" +
            "  options        varchar2, \n" +
            "  models         " + "MDSYS.RDF_MODELS" + ", \n" +
            "  vmViewName     varchar2, \n" +
            "  idxStatus      varchar2 \n" +
            ") return varchar2 \n" +
            "as \n" +
            "  attrs          SYS.ODCINumberList; \n" +
            "  nsp            " + "MDSYS.RDF_Aliases" + "; \n" +
            "  flag           number; \n" +
            "  str_out        " + "MDSYS.RDF_longVarcharArray" + "; \n" +
            "  sig_out        " + "MDSYS.RDF_varcharArray" + "; \n" +
            "  flag_out       number; \n" +
            "  valIdCover_out SYS.ODCINumberList; \n" +
            "  orderBy_out    varchar2(4000); \n" +
            "  out            " + "MDSYS.RDF_varcharArray" + "; \n" +
            "  iCount         integer; \n" +
            "  vcStmt         varchar2(32767); \n" +
            "begin \n" +
            "  begin \n" +
            "    attrs := SYS.ODCINumberList(); \n" +
            "    iCount := 0; \n" +
            "    out := " + "ORACLE_ORARDF_SGC" + "(query); \n" +
            "    FOR idx IN 1..out.count LOOP \n" +
            "      IF (mod(idx, 2) = 0) THEN \n" +
            "        iCount := iCount + 1; \n" +
            "        IF (instr(upper(projectionVar), ' '||upper(out(idx))||' ') > 0) THEN \n" +
            "          attrs.extend(1); \n" +
            "          attrs(attrs.count) := iCount; \n" +
            "        END IF; \n" +
            "      END IF; \n" +
            "    END LOOP; \n" +
            "  end; \n" +
            " \n" +
            "  nsp := null; \n" +
            "  flag := 0; \n" +
            " \n" +
            "  " + "ORACLE_ORARDF_S2SSVR" + "(attrs, query, models, precompIdx, idxStatus, nsp, flag, str_out, sig_out, options, \n" +
            "         vmViewName, flag_out, valIdCover_out, orderBy_out \n" +
            "       ); \n" +
            "  vcStmt := null; \n" +
            "  FOR idx IN 1..str_out.count LOOP \n" +
            "    vcStmt := vcStmt || str_out(idx); \n" +
            "  END LOOP; \n" +
            "  return vcStmt; \n" +
            "end; ");
      }
      else {
        m_log.debug("loadPackages: skip S2SUSR");
      }

    } catch (SQLException e) {
     if (e.getErrorCode() == 955) {
       if (Parameters.getInstance().isVerboseDebugOn())
         m_log.debug("constructor: no need to create procedure");
     } else {
      throw e;
     }
    }

    try {
      // S2SUSRNG does what S2SUSR does, plus graph handling. It first gets the default and named
      // graphs through S2SGETSRC with a null alias list. S2SLG turns those graphs into value ID
      // lists. It then calls S2SSVRNG, passing null for precompIdxID, for the default model IDs
      // and for the default models. If str_out is empty, the loop never runs and the function
      // returns null.
      if (!foundS2SUSRNG) {
         orcl.executeCall
           ("" +
            "create or replace function " + "ORACLE_ORARDF_S2SUSRNG" + "( \n" +
            "  query          varchar2, \n" +
            "  projectionVar  varchar2, \n" +
            "  precompIdx     varchar2, \n" +
            "  options        varchar2, \n" +
            "  models         " + "MDSYS.RDF_MODELS" + ", \n" +
            "  vmViewName     varchar2, \n" +
            "  idxStatus      varchar2 \n" +
            ") return varchar2 \n" +
            "as \n" +
            "  attrs          SYS.ODCINumberList; \n" +
            "  nsp            " + "MDSYS.RDF_Aliases" + "; \n" +
            "  flag           number; \n" +
            "  str_out        " + "MDSYS.RDF_longVarcharArray" + "; \n" +
            "  sig_out        " + "MDSYS.RDF_varcharArray" + "; \n" +
            "  flag_out       number; \n" +
            "  valIdCover_out SYS.ODCINumberList; \n" +
            "  orderBy_out    varchar2(4000); \n" +
            "  out            " + "MDSYS.RDF_varcharArray" + "; \n" +
            "  iCount         integer; \n" +
            "  vcStmt         varchar2(32767); \n" +
            "  namedGIDs      SYS.ODCINumberList; \n" +
            "  defaultGIDs    SYS.ODCINumberList; \n" +
            "  defaultG       " + "MDSYS.RDF_GRAPHS" + "; \n" +
            "  namedG         " + "MDSYS.RDF_GRAPHS" + "; \n" +
            "begin \n" +
            "  begin \n" +
            "    attrs := SYS.ODCINumberList(); \n" +
            "    iCount := 0; \n" +
            "    " + "ORACLE_ORARDF_S2SGETSRC" + "(query, null, defaultG, namedG); \n" +
            "    namedGIDs   := " + "ORACLE_ORARDF_S2SLG" + "(namedG); \n" +
            "    defaultGIDs := " + "ORACLE_ORARDF_S2SLG" + "(defaultG); \n" +
            "    out := " + "ORACLE_ORARDF_SGC" + "(query); \n" +
            "    FOR idx IN 1..out.count LOOP \n" +
            "      IF (mod(idx, 2) = 0) THEN \n" +
            "        iCount := iCount + 1; \n" +
            "        IF (instr(upper(projectionVar), ' '||upper(out(idx))||' ') > 0) THEN \n" +
            "          attrs.extend(1); \n" +
            "          attrs(attrs.count) := iCount; \n" +
            "        END IF; \n" +
            "      END IF; \n" +
            "    END LOOP; \n" +
            "  end; \n" +
            " \n" +
            "  nsp := null; \n" +
            "  flag := 0; \n" +
            " \n" +
            "  " + "ORACLE_ORARDF_S2SSVRNG" + "(attrs, query, models, precompIdx, null, idxStatus, defaultGIDs, namedGIDs, null, null, nsp, flag, str_out, sig_out, options, \n" +
            "         vmViewName, flag_out, valIdCover_out, orderBy_out \n" +
            "       ); \n" +
            "  vcStmt := null; \n" +
            "  FOR idx IN 1..str_out.count LOOP \n" +
            "    vcStmt := vcStmt || str_out(idx); \n" +
            "  END LOOP; \n" +
            "  return vcStmt; \n" +
            "end; ");
      }
      else {
        m_log.debug("loadPackages: skip S2SUSRNG");
      }

    } catch (SQLException e) {
     if (e.getErrorCode() == 955) {
       if (Parameters.getInstance().isVerboseDebugOn())
         m_log.debug("constructor: no need to create procedure");
     } else {
      throw e;
     }
    }

    try {
      // S2SLG maps graph names to value IDs. A null or empty input returns an empty list. Each
      // name loses its first and last character, so "<urn:g>" becomes "urn:g". The name is then
      // looked up as a URI by prefix and suffix in rdf_value$. A null suffix is matched with IS
      // NULL because "= NULL" never matches. Any lookup failure, including no row found, skips
      // that graph, so the output can be shorter than the input and its positions need not line up
      // with it.
      if (!foundS2SLG) {
         orcl.executeCall
           ("create or replace function " + "ORACLE_ORARDF_S2SLG" + "( \n" +
            "  graphs_in      " + "MDSYS.RDF_GRAPHS" + " \n" +
            ") return SYS.ODCINumberList \n" +
            "as \n" +
            "      graphIDs   SYS.ODCINumberList; \n" +
            "      graph      varchar2(4000); \n" +
            "      sv_id      number; \n" +
            "      new_sv     boolean; \n" +
            "   \n" +
            "      vname_prefix     VARCHAR2(4000); \n" +
            "      vname_suffix     VARCHAR2(4000) := NULL; \n" +
            "      sel_sv_id        VARCHAR2(6000); \n" +
            "      sv_type          VARCHAR2(10); \n" +
            "      v_subject        VARCHAR2(4000); \n" +
            "   BEGIN \n" +
            "     graphIds := new SYS.ODCINumberList(); \n" +
            "     IF (graphs_in IS NULL OR graphs_in.count = 0) THEN \n" +
            "       return graphIDs; \n" +
            "     END IF; \n" +
            " \n" +
            "     FOR idx IN 1..graphs_in.count LOOP \n" +
            "       graph := graphs_in(idx); \n" +
            "       graph := substr(graph, 2, length(graph) - 2); \n" +
            "       IF (true) THEN \n" +
            "         -- IF (sdo_sem_utl.get_value_type(graph) != 'UR') THEN \n" +
            "         --   raise_application_error(-20000,'Only URIs allowed for graph names!');  \n" +
            "         -- END IF; \n" +
            "         sv_type := 'UR'; -- the graph names MUST be URIs \n" +
            "         v_subject := graph; \n" +
            "         vname_prefix := mdsys.rdf_apis.value_name_prefix(v_subject,sv_type); \n" +
            "         vname_suffix := mdsys.rdf_apis.value_name_suffix(v_subject,sv_type); \n" +
            " \n" +
            "         sel_sv_id := ' \n" +
            "          SELECT /*+ INDEX(a RDF_VAL_NAMETYLITLNG_IDX) */ a.value_id  \n" +
            "          FROM mdsys.rdf_value$ a  \n" +
            "          WHERE value_type =:vtyp AND literal_type IS NULL AND language_type IS NULL \n" +
            "            AND vname_prefix = :vpfx \n" +
            "            AND vname_suffix ' || \n" +
            "            (case when vname_suffix IS NULL then 'IS NULL' else '= :vsfx' end); \n" +
            " \n" +
            "        BEGIN \n" +
            "          IF (vname_suffix IS NULL) THEN \n" +
            "            EXECUTE IMMEDIATE sel_sv_id INTO sv_id USING sv_type,vname_prefix; \n" +
            "          ELSE \n" +
            "            EXECUTE IMMEDIATE sel_sv_id  \n" +
            "              INTO sv_id USING sv_type,vname_prefix,vname_suffix; \n" +
            "          END IF; \n" +
            " \n" +
            "         graphIDs.extend(); \n" +
            "         graphIDs(graphIds.last) := sv_id;   \n" +
            "        EXCEPTION \n" +
            "          WHEN OTHERS THEN  NULL ; \n" +
            "        END; \n" +
            "       END IF; \n" +
            "     END LOOP; \n" +
            "     return graphIDs; \n" +
            "end; ");
      }
      else {
        m_log.debug("loadPackages: skip S2SLG");
      }

    } catch (SQLException e) {
     if (e.getErrorCode() == 955) {
       if (Parameters.getInstance().isVerboseDebugOn())
         m_log.debug("constructor: no need to create procedure");
     } else {
      throw e;
     }
    }
}

  /**
   * Not used by convert, which prepares and closes its own statement on the connection it is given.
   */
  static OracleCallableStatement ms_csConvert = null;

  /**
   * Translates the pattern by calling S2SUSRNG, never S2SUSR, on o_conn. It binds seven inputs,
   * reads back the VARCHAR result and closes the statement it prepared before returning. A null
   * result from the function comes back as null.
   */
  static String convert(String pattern_query, String projVarName, String precompIdx, String options, 
                        ARRAY models, String vmViewName, String szIdxStatus, OracleConnection o_conn)
    throws SQLException
  {
    if (m_log.isDebugEnabled()) {
      m_log.debug("convert: starts with ", "sem_match patterns " + pattern_query +
                 ", szProjVars " + projVarName +
                 ", szVmViewName " + vmViewName +
                 ", szIdxStatus " + szIdxStatus);

      m_log.debug("convert: sem_match patterns " + pattern_query + "\n |||| options "+options);
    }

    // The wrappers search for ' NAME ' inside the projection list, so padding with spaces lets the
    // first and last names match too. For example, "x y" becomes " x y ", which contains both ' X
    // ' and ' Y ' after upper-casing.
    String new_pv = " " + projVarName +" ";
    m_log.debug("convert:", new_pv);

    String fn = pattern_query.trim();   // "...  {?x  radFunc:orchestration   [?y]  }  ...";
    // options must be non-null: toUpperCase on null throws a NullPointerException here, before any
    // statement is prepared.
    String fo = options.toUpperCase();
    int lang = 1;
    if (m_log.isDebugEnabled())
      m_log.debug("convert: sem_match patterns " + fn +"\n |||| options "+fo);

    // The statement is prepared outside the try block, so if prepareCall fails there is nothing to
    // close.
    OracleCallableStatement csConvert = (OracleCallableStatement)o_conn.prepareCall
      ("begin ? := " + "ORACLE_ORARDF_S2SUSRNG" + "(?, ?, ?, ?, ?, ?, ?); end;");
    try {
      // 12 is java.sql.Types.VARCHAR, which matches the varchar2 return of S2SUSRNG.
      csConvert.registerOutParameter(1, 12);

      csConvert.setString(2, fn);
      csConvert.setString(3, new_pv);
      csConvert.setString(4, precompIdx);
      csConvert.setString(5, fo);
      csConvert.setArray(6, models);
      csConvert.setString(7, vmViewName);
      csConvert.setString(8, szIdxStatus);

      csConvert.execute();
      return csConvert.getString(1);
    }
    finally {
      csConvert.close();
    }
  }

  /** appendLeng: adds the length of a string (0 for null) to builder 
  */
   static void appendLeng(StringBuilder sbDgst, String str) {
     if (str==null) {
       sbDgst.append(" ").append("0");
     } else {
       sbDgst.append(" ").append(Integer.toString(str.length()));
     }
  }

  /** appendBody: adds body of a non-null string to builder 
  */
  static void appendBody(StringBuilder sbDgst, String str) {
       if (str!=null)
         sbDgst.append(str);
  }

  /** buildDidgest: adds the length and the body of one digest element
  */
   static void buildDidgest(StringBuilder sbDgst, StringBuilder sbDgstBody, String str) {
     appendLeng(sbDgst, str);
     appendBody(sbDgstBody, str);
   }


  /** getQueryDigest:
      digest is used as a cache KEY to reuse the same results.
      MODEL NAMES are the model names, NOT the model IDS.

      The digest starts with the length of every element, each preceded by a space,
      followed by the bodies of all elements concatenated in the same order:
              patterns, projVars, precompIdx, options, vmViewName, idxStatus, model names...
      If any of the parameters is NULL, then the corresponding length will be 0 and there will
      be no body. No delimiter is placed between the bodies.
      Example: patterns="?x ?p ?v1", precompIdx="ridx", one model name "M", everything else null:
              " 9 0 4 0 0 0 1?x ?p ?v1ridxM"
  */
  static String getQueryDigest(String patterns, String projVars, String precompIdx, String options, 
                               String[] modelNames, String vmViewName, String szIdxStatus)
  {
     // Without the length prefix the key would be ambiguous, because bodies are joined with no
     // separator. Patterns "ab" with projVars "c" and patterns "a" with projVars "bc" both join to
     // "abc", but their prefixes differ (" 2 1" and " 1 2"). A null and an empty string both give
     // length 0 and no body, so they produce the same key.
     StringBuilder sbDgst= new StringBuilder();
     StringBuilder sbDgstBody= new StringBuilder();

     buildDidgest(sbDgst, sbDgstBody, patterns);
     buildDidgest(sbDgst, sbDgstBody, projVars);
     buildDidgest(sbDgst, sbDgstBody, precompIdx);
     buildDidgest(sbDgst, sbDgstBody, options);
     buildDidgest(sbDgst, sbDgstBody, vmViewName);
     buildDidgest(sbDgst, sbDgstBody, szIdxStatus);
     // modelNames must be non-null. An empty array adds nothing, and the number of model names
     // shows only as the number of length fields after the first six.
     for (int i=0; i<modelNames.length; i++) {
       buildDidgest(sbDgst, sbDgstBody, modelNames[i]);
     }
     // All bodies are appended once, after every length, which gives the "lengths then bodies"
     // layout.
     sbDgst.append(sbDgstBody);
     return sbDgst.toString();
 }            

   /**
    * Convenience form for a single model. It wraps modelName in a one-element MDSYS.RDF_MODELS
    * array on o_conn and delegates to the ARRAY overload, so the same call and cleanup apply.
    */
   static String convert(String patterns, String projVars, String precompIdx, String options, 
                        String modelName, String vmViewName, String szIdxStatus, OracleConnection o_conn)
    throws SQLException
  {
    if (m_log.isDebugEnabled()) {
      m_log.debug("convert: starts with ", "sem_match patterns " + patterns +
                 ", szProjVars " + projVars +
                 ", model name " + modelName);

      m_log.debug("convert: sem_match patterns " + patterns + "\n |||| options "+options);
    }

    // Could cache this
    ArrayDescriptor desc = ArrayDescriptor.createDescriptor( "MDSYS.RDF_MODELS", o_conn );

    String names[] = new String[1];
    names[0] = modelName;

    return convert(patterns, projVars, precompIdx, options, new ARRAY(desc, o_conn, names), vmViewName, szIdxStatus, o_conn);
  }


}
