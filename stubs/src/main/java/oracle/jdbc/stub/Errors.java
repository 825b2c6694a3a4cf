// Stand-in for the maker's error reporting: H2's errors as the numbered ORA- errors the project's code
// looks for (955 name already used, 942 table or view does not exist, ...).
package oracle.jdbc.stub;

import java.sql.SQLException;
import java.sql.SQLTimeoutException;

final class Errors {

    private Errors() {
    }

    static SQLException translate(SQLException e) {
        String msg = e.getMessage() == null ? "" : e.getMessage();
        if (msg.startsWith("ORA-") || msg.startsWith("PLS-")) {
            // raised by the stand-in's own functions inside H2: without H2's statement text
            int cut = msg.indexOf("; SQL statement:");
            if (cut < 0)
                return e;
            SQLException o = new SQLException(msg.substring(0, cut), e.getSQLState(), e.getErrorCode());
            o.initCause(e);
            return o;
        }
        int code;
        String text;
        switch (e.getErrorCode()) {
        case 42101: case 42111: case 90045: case 90068: case 90076:
            code = 955; text = "name is already used by an existing object"; break;
        case 42102: case 42103: case 42104:
            code = 942; text = "table or view does not exist"; break;
        case 42122: case 90022: case 90052:
            code = 904; text = "invalid identifier"; break;
        case 23505:
            code = 1; text = "unique constraint violated"; break;
        case 23502:
            code = 1400; text = "cannot insert NULL"; break;
        case 23503: case 23506:
            code = 2291; text = "integrity constraint violated"; break;
        case 42000: case 42001:
            code = 900; text = "invalid SQL statement"; break;
        case 90079:
            code = 1918; text = "user does not exist"; break;
        case 22001:
            code = 12899; text = "value too large for column"; break;
        case 22018: case 22007:
            code = 1722; text = "invalid number"; break;
        case 22012:
            code = 1476; text = "divisor is equal to zero"; break;
        case 42112:
            code = 1418; text = "specified index does not exist"; break;
        case 90107:
            code = 2449; text = "unique/primary keys in table referenced by foreign keys"; break;
        case 90020:
            code = 1034; text = "ORACLE not available: the database folder is in use by another process"; break;
        case 57014:
            SQLException t = new SQLTimeoutException("ORA-01013: user requested cancel of current operation", "72000", 1013);
            t.initCause(e);
            return t;
        default:
            // Any H2 error code not listed above becomes ORA-00604 here, whereas the real database
            // reports the specific error that occurred.
            code = 604; text = "error occurred at recursive SQL level 1";
        }
        // H2's own words follow, so that the cause stays readable
        String detail = msg.indexOf(';') > 0 ? msg.substring(0, msg.indexOf(';')) : msg;
        SQLException o = new SQLException(String.format("ORA-%05d: %s (%s)", code, text, detail), e.getSQLState(), code);
        o.initCause(e);
        return o;
    }
}
