package com.fr.data.core.db;

import com.fr.data.core.DataCoreUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Where;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.web.TestServer;
import org.junit.Test;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The statements the data entry submit builds, on the sample database.
 */
public class DBStatementTest {

    @Test
    public void selectsByKeyAndReadsColumnTypes() throws Exception {
        TestServer.start();
        Connection conn = new NameDatabaseConnection("Sample").createConnection();
        try {
            Dialect dialect = DialectFactory.generateDialect(conn);
            assertEquals("\"Unit Price\"", dialect.column2SQL("Unit Price"));
            assertEquals("PUBLIC.PRODUCTS", new Table("PUBLIC", "PRODUCTS").toStatementSQLString(dialect));

            String sql = DataCoreUtils.createSelectSQL(new Table("PRODUCTS"), dialect);
            assertArrayEquals(new String[]{"ID", "NAME", "CATEGORY", "PRICE"}, DBUtils.checkInColumnNames(conn, sql));
            assertEquals(Types.DECIMAL, DBUtils.checkInColumnInformation(conn, sql)[3].getColumnType());

            Where where = new Where();
            where.addColumn("CATEGORY", Types.VARCHAR, 0, "Office");
            where.addColumn("ID", "4");
            PreparedStatement stmt = new Select(new Table("PRODUCTS"), where, dialect).createPreparedStatement(conn);
            ResultSet rs = stmt.executeQuery();
            assertTrue(rs.next());
            assertEquals("Desk Lamp", rs.getString("NAME"));
            assertFalse(rs.next());
            stmt.close();
        } finally {
            conn.close();
        }
    }
}
