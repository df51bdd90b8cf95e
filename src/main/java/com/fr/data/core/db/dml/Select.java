package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * SELECT * from a table, where its columns equal some values.
 */
public class Select {

    private final Table table;
    private final Where where;
    private final Dialect dialect;

    public Select(Table table, Dialect dialect) {
        this(table, null, dialect);
    }

    public Select(Table table, Where where, Dialect dialect) {
        this.table = table;
        this.where = where;
        this.dialect = dialect;
    }

    public PreparedStatement createPreparedStatement(Connection conn) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement("SELECT * FROM " + table.toStatementSQLString(dialect)
                + (where == null ? "" : where.toSQL(dialect)));
        if (where != null) {
            try {
                where.applyValues(stmt, 1);
            } catch (Exception e) {
                try {
                    stmt.close();
                } catch (SQLException closeError) {
                    e.addSuppressed(closeError);
                }
                throw e;
            }
        }
        return stmt;
    }
}
