package com.fr.data.core.db.dialect;

import com.fr.base.FRContext;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Gives the dialect of a database.
 */
public class DialectFactory {

    private DialectFactory() {
    }

    /**
     * @return the dialect of the connection's database, with its quote of names
     */
    public static Dialect generateDialect(Connection conn) {
        try {
            return new Dialect(conn.getMetaData().getIdentifierQuoteString());
        } catch (SQLException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return new Dialect(null);
        }
    }
}
