package oracle.spatial.rdf.client.jena;

import java.io.IOException;
import java.io.Reader;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.rdf.kv.client.jena.SimpleLog;

import org.apache.jena.datatypes.TypeMapper;
import org.apache.jena.graph.Node;
import org.apache.jena.graph.NodeFactory;

/**
 * Static helpers: nodes from query results, and model management through SEM_APIS.
 */
public class OracleUtils {
	static SimpleLog log = SimpleLog.getLog(OracleUtils.class);

	/** Name of the helper procedure OracleSemIterator calls for value ids */
	static final String VID2NAME_PROC = "ORACLE_ORARDF_VID2NAME_TYPE";

	/**
	 * Installs the helper procedures the adapter calls, unless the user's schema has them already.
	 */
	public static void addHelperFunctions(Oracle oracle) throws SQLException {
		ResultSet rs = oracle.executeQuery("select OBJECT_NAME from user_procedures where object_name = ?", 0, 0, 0,
				VID2NAME_PROC);
		boolean bFound;
		try {
			bFound = rs.next();
		} finally {
			rs.getStatement().close();
		}
		if (bFound) {
			log.debug("addHelperFunctions: helper procedures present");
			return;
		}
		try {
			oracle.executeCall("create or replace procedure " + VID2NAME_PROC + " (\n"
					+ "  vid varchar2, vname out varchar2, vtype out varchar2, ltype out varchar2,\n"
					+ "  lang_type out varchar2, long_value out clob, rdf_term out varchar2) as\n"
					+ "begin\n"
					+ "  select value_name, value_type, literal_type, language_type, long_value\n"
					+ "    into vname, vtype, ltype, lang_type, long_value\n"
					+ "    from mdsys.rdf_value$ where value_id = to_number(vid);\n"
					+ "  rdf_term := case when vtype = 'UR' then '<' || vname || '>'\n"
					+ "                   when vtype = 'BN' then vname\n"
					+ "                   when lang_type is not null then '\"' || vname || '\"@' || lang_type\n"
					+ "                   when ltype is not null then '\"' || vname || '\"^^<' || ltype || '>'\n"
					+ "                   else '\"' || vname || '\"' end;\n"
					+ "end;");
			// DDL: commits as the database does
			oracle.getConnection().commit();
		} catch (SQLException e) {
			// Another session may have created it meanwhile.
			if (e.getErrorCode() != 955)
				throw e;
		}
	}

	public static Node createUriNode(String value, OracleTranslator translator) {
		return NodeFactory.createURI(value);
	}

	/**
	 * value is the label, with or without its leading "_:".
	 */
	public static Node createBNode(String value, OracleTranslator translator) {
		if (value.startsWith("_:"))
			value = value.substring(2);
		return NodeFactory.createBlankNode(value);
	}

	/**
	 * A literal with language tag lang, else datatype ltype, else a plain literal. A non-null
	 * longValue holds the lexical form of a long literal and takes the place of value.
	 */
	public static Node createLiteralNode(String value, String ltype, String lang, Clob longValue,
			OracleTranslator translator) throws SQLException {
		if (longValue != null)
			value = readClob(longValue);
		if (value == null)
			value = "";
		if (lang != null && lang.length() > 0)
			return NodeFactory.createLiteral(value, lang);
		if (ltype != null && ltype.length() > 0)
			return NodeFactory.createLiteral(value, TypeMapper.getInstance().getSafeTypeByName(ltype));
		return NodeFactory.createLiteral(value);
	}

	static String readClob(Clob clob) throws SQLException {
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[8192];
		try (Reader r = clob.getCharacterStream()) {
			for (int n; (n = r.read(buf)) > 0;)
				sb.append(buf, 0, n);
		} catch (IOException e) {
			throw new SQLException("readClob: " + e.getMessage(), e);
		}
		return sb.toString();
	}

	/**
	 * Table or view name prefix of a semantic network: MDSYS. for the default network, NET# for a
	 * network NET.
	 */
	static String networkPrefix(String networkName) {
		return networkName == null ? "MDSYS." : networkName + "#";
	}

	/**
	 * Names of the models (not virtual models) of the default network, then of each local
	 * network as NET#MODEL.
	 */
	public static List<String> getAllReadableModels(Oracle oracle) throws SQLException {
		return listModels(oracle, "model_id > 0");
	}

	/**
	 * Names of the virtual models, as getAllReadableModels lists models.
	 */
	public static List<String> getAllReadableVirtualModels(Oracle oracle) throws SQLException {
		return listModels(oracle, "model_id < 0");
	}

	private static List<String> listModels(Oracle oracle, String szCondition) throws SQLException {
		List<String> names = new ArrayList<String>();
		List<String> networks = new ArrayList<String>();
		networks.add(null);
		networks.addAll(getLocalNetworks(oracle));
		for (String net : networks) {
			ResultSet rs;
			try {
				rs = oracle.executeQuery("select model_name from " + networkPrefix(net)
						+ "RDF_MODEL$ where " + szCondition + " order by model_name");
			} catch (SQLException e) {
				// 942: no default network in this database
				if (net == null && e.getErrorCode() == 942)
					continue;
				throw e;
			}
			try {
				while (rs.next())
					names.add(net == null ? rs.getString(1).toUpperCase()
							: net + "#" + rs.getString(1).toUpperCase());
			} finally {
				rs.getStatement().close();
			}
		}
		return names;
	}

	/**
	 * Names of the semantic networks the connected user owns.
	 */
	public static List<String> getLocalNetworks(Oracle oracle) throws SQLException {
		List<String> list = new ArrayList<String>();
		ResultSet rs = oracle.executeQuery("select view_name from sys.all_views where owner = ? and view_name like '%#RDF_MODEL$'",
				0, 0, 0, oracle.getConnection().getUserName().toUpperCase());
		try {
			while (rs.next()) {
				String viewName = rs.getString(1);
				int idx = viewName.indexOf('#');
				if (idx > 0)
					list.add(viewName.substring(0, idx));
			}
		} finally {
			rs.getStatement().close();
		}
		return list;
	}

	public static void dropSemanticModel(Oracle oracle, String modelName) throws SQLException {
		dropSemanticModel(oracle, modelName, null, null);
	}

	/**
	 * Drops the model, and the application table and prefix table the adapter created for it
	 * (MODEL_TPL, MODEL_TPL_NS). A table the model was given by others stays.
	 */
	public static void dropSemanticModel(Oracle oracle, String modelName, String networkOwner,
			String networkName) throws SQLException {
		String szModel = modelName.toUpperCase();
		String szTable = null;
		ResultSet rs = oracle.executeQuery("select table_name from " + networkPrefix(networkName)
				+ "RDF_MODEL$ where model_name = ?", 0, 0, 0, szModel);
		try {
			if (rs.next())
				szTable = rs.getString(1);
		} finally {
			rs.getStatement().close();
		}
		callSemApis(oracle, "sem_apis.drop_sem_model(?", networkOwner, networkName, szModel);
		if (szTable != null && szTable.equalsIgnoreCase(OracleModelBase.defaultTableName(szModel))) {
			new OraclePrefixMapping(oracle, OracleModelBase.prefixTableName(szTable)).dropTable();
			oracle.executeUpdate("DROP TABLE " + szTable);
		}
	}

	public static void renameModel(Oracle oracle, String oldName, String newName) throws SQLException {
		renameModel(oracle, oldName, newName, null, null);
	}

	public static void renameModel(Oracle oracle, String oldName, String newName,
			String networkOwner, String networkName) throws SQLException {
		callSemApis(oracle, "sem_apis.rename_model(?, ?", networkOwner, networkName,
				oldName.toUpperCase(), newName.toUpperCase());
	}

	public static void swapNames(Oracle oracle, String model1, String model2) throws SQLException {
		swapNames(oracle, model1, model2, null, null);
	}

	public static void swapNames(Oracle oracle, String model1, String model2, String networkOwner,
			String networkName) throws SQLException {
		callSemApis(oracle, "sem_apis.swap_names(?, ?", networkOwner, networkName,
				model1.toUpperCase(), model2.toUpperCase());
	}

	/**
	 * Runs begin szCall[, network_owner => ?, network_name => ?]); end; with the given values,
	 * then commits. The network arguments are sent when an owner or a network is named.
	 */
	static void callSemApis(Oracle oracle, String szCall, String networkOwner, String networkName,
			String... values) throws SQLException {
		boolean bNetwork = networkOwner != null || networkName != null;
		String sql = "begin " + szCall + (bNetwork ? ", network_owner => ?, network_name => ?" : "")
				+ "); end;";
		String[] params = values;
		if (bNetwork) {
			params = java.util.Arrays.copyOf(values, values.length + 2);
			params[values.length] = networkOwner;
			params[values.length + 1] = networkName;
		}
		oracle.executeSQL(sql, params);
		oracle.getConnection().commit();
	}
}
