// Stand-in for the maker's semantic network locator: the default network lives in schema MDSYS, a named
// network NET of owner U in U's schema with names prefixed "NET#". Finds the network of a model name
// ("M" or "NET#M") and names the network's catalog tables.
package oracle.jdbc.stub;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

final class Network {

    /** Owning schema, and the name prefix ("" or "NET#"). */
    final String schema;
    final String prefix;

    Network(String schema, String prefix) {
        this.schema = schema;
        this.prefix = prefix;
    }

    static final Network DEFAULT = new Network("MDSYS", "");

    boolean isDefault() {
        return prefix.isEmpty();
    }

    /** A catalog object of the network, quoted for H2. */
    String table(String base) {
        return "\"" + schema + "\".\"" + prefix + base + "\"";
    }

    /** A model or entailment name as the network's catalog stores it ("NET#M" for a named network). */
    String fullName(String name) {
        return prefix + shortName(name);
    }

    /** The part after the network prefix ("MDSYS#" names the default network). */
    String shortName(String name) {
        String up = name.toUpperCase();
        if (isDefault())
            return up.startsWith("MDSYS#") ? up.substring(6) : up;
        return up.startsWith(prefix) ? up.substring(prefix.length()) : up;
    }

    static String currentUser(Connection h2) throws SQLException {
        Statement st = h2.createStatement();
        try {
            ResultSet rs = st.executeQuery("SELECT CURRENT_USER");
            rs.next();
            return rs.getString(1);
        } finally {
            st.close();
        }
    }

    /**
     * The network given by owner and name (network_owner, network_name arguments); a null name or the owner
     * MDSYS with no name is the default network. Fails when it does not exist and must.
     */
    static Network of(Connection h2, String owner, String name, boolean mustExist) throws SQLException {
        if (name == null || name.isEmpty())
            return DEFAULT;
        if (owner == null || owner.isEmpty())
            owner = currentUser(h2);
        Network net = new Network(owner.toUpperCase(), name.toUpperCase() + "#");
        if (mustExist && !net.exists(h2))
            throw new SQLException("ORA-55321: semantic network " + owner + "." + name + " does not exist",
                    "72000", 55321);
        return net;
    }

    /** The network of a model name "NET#M" (searched in the user's schema first) or "M" (default network). */
    static Network ofModel(Connection h2, String model) throws SQLException {
        int hash = model.indexOf('#');
        if (hash < 0 || model.toUpperCase().startsWith("MDSYS#"))
            return DEFAULT;
        String name = model.substring(0, hash).toUpperCase();
        String user = currentUser(h2);
        Network mine = new Network(user, name + "#");
        if (mine.exists(h2))
            return mine;
        for (Network n : all(h2))
            if (n.prefix.equals(name + "#"))
                return n;
        throw new SQLException("ORA-55321: semantic network " + name + " does not exist", "72000", 55321);
    }

    boolean exists(Connection h2) throws SQLException {
        PreparedStatement ps = h2.prepareStatement("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES "
                + "WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?");
        try {
            ps.setString(1, schema);
            ps.setString(2, prefix + "RDF_MODEL_INTERNAL$");
            ResultSet rs = ps.executeQuery();
            rs.next();
            return rs.getInt(1) > 0;
        } finally {
            ps.close();
        }
    }

    /** All networks of the database, the default one first. */
    static List<Network> all(Connection h2) throws SQLException {
        List<Network> out = new ArrayList<Network>();
        out.add(DEFAULT);
        Statement st = h2.createStatement();
        try {
            ResultSet rs = st.executeQuery("SELECT TABLE_SCHEMA, TABLE_NAME FROM INFORMATION_SCHEMA.TABLES "
                    + "WHERE TABLE_NAME LIKE '%#RDF_MODEL_INTERNAL$' ORDER BY 1, 2");
            while (rs.next()) {
                String t = rs.getString(2);
                out.add(new Network(rs.getString(1), t.substring(0, t.indexOf('#') + 1)));
            }
        } finally {
            st.close();
        }
        return out;
    }

    public boolean equals(Object o) {
        return o instanceof Network && ((Network) o).schema.equals(schema) && ((Network) o).prefix.equals(prefix);
    }

    public int hashCode() {
        return schema.hashCode() * 31 + prefix.hashCode();
    }
}
