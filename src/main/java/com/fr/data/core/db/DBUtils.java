package com.fr.data.core.db;

import com.fr.base.FRContext;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Table;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * JDBC helpers.
 */
public class DBUtils {

    private DBUtils() {
    }

    /**
     * Closes the connection, if any; a failure is logged.
     */
    public static void closeConnection(Connection conn) {
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (SQLException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    public static void closeStatement(Statement stmt) {
        try {
            if (stmt != null) {
                stmt.close();
            }
        } catch (SQLException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    public static void closeResultSet(ResultSet rs) {
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (SQLException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * @return the names of the columns of the query, none where it fails (logged)
     */
    public static String[] checkInColumnNames(Connection conn, String sql) {
        try {
            ColumnInformation[] columns = checkInColumnInformation(conn, sql);
            String[] names = new String[columns.length];
            for (int i = 0; i < names.length; i++) {
                names[i] = columns[i].getColumnName();
            }
            return names;
        } catch (SQLException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return new String[0];
        }
    }

    /**
     * @return the names and types of the columns of the query, read from its first row at most
     */
    public static ColumnInformation[] checkInColumnInformation(Connection conn, String sql) throws SQLException {
        Statement stmt = conn.createStatement();
        try {
            stmt.setMaxRows(1);
            ResultSetMetaData meta = stmt.executeQuery(sql).getMetaData();
            ColumnInformation[] columns = new ColumnInformation[meta.getColumnCount()];
            for (int i = 0; i < columns.length; i++) {
                columns[i] = new ColumnInformation(meta.getColumnLabel(i + 1), meta.getColumnType(i + 1));
            }
            return columns;
        } finally {
            stmt.close();
        }
    }

    /**
     * Sets a value as the statement's parameter, converted by the driver to the column's type where it is known
     * (not 0); a null, or an empty text for a column that holds no text, is set as NULL.
     */
    public static void applyColumnTypeValue(Dialect dialect, Connection conn, Table table, String columnName,
                                            PreparedStatement stmt, int index, int type, Object value) throws SQLException {
        if (value == null || ("".equals(value) && !isTextType(type))) {
            stmt.setNull(index, type == 0 ? Types.VARCHAR : type);
        } else if (type == 0) {
            stmt.setObject(index, value);
        } else {
            stmt.setObject(index, value, type);
        }
    }

    private static boolean isTextType(int type) {
        return type == 0 || type == Types.CHAR || type == Types.VARCHAR || type == Types.LONGVARCHAR
                || type == Types.NCHAR || type == Types.NVARCHAR || type == Types.LONGNVARCHAR || type == Types.CLOB;
    }
}
