/*
 * Stand-in: olap4j's XMLA driver and the XMLA server it would talk to, which can't be had here (see the README).
 */
package org.olap4j.driver.xmla;

import org.olap4j.CellSet;
import org.olap4j.OlapConnection;
import org.olap4j.OlapException;
import org.olap4j.OlapStatement;
import org.olap4j.metadata.Catalog;
import org.olap4j.metadata.Cube;
import org.olap4j.metadata.NamedList;
import org.olap4j.metadata.Schema;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Collections;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stands in for olap4j's XMLA driver (org.olap4j:olap4j-xmla), which no registry here serves, and for the XMLA
 * server it talks to (SQL Server Analysis Services, Essbase), which can't be had. It takes the URLs the driver
 * takes, {@code jdbc:xmla:Server=...;Catalog=...}, and whatever their Server connects to the one cube it holds in
 * memory (StandInCube: catalog Retail, cube Sales); a Catalog other than Retail is refused when the schema is
 * asked for. A connection answers the calls of the report's XMLA connection and data models: its catalogs, its
 * schema's cubes with their dimensions, hierarchies, levels, members and measures, and statements that run MDX
 * (StandInQuery).
 */
public class XmlaOlap4jDriver implements Driver {

    private static final String PREFIX = "jdbc:xmla:";
    private static final StandInCube CUBE = new StandInCube();

    static {
        try {
            DriverManager.registerDriver(new XmlaOlap4jDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String catalog = null;
        String[] properties = url.substring(PREFIX.length()).split(";");
        for (int i = 0; i < properties.length; i++) {
            int equals = properties[i].indexOf('=');
            if (equals > 0 && "Catalog".equalsIgnoreCase(properties[i].substring(0, equals).trim())) {
                catalog = properties[i].substring(equals + 1).trim();
            }
        }
        return StandInProxy.wrap(OlapConnection.class, new ConnectionElement(catalog));
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 2;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    /**
     * An open connection, as olap4j's OlapConnection.
     */
    static class ConnectionElement {

        private final String catalog;

        ConnectionElement(String catalog) {
            this.catalog = catalog;
        }

        public NamedList<Catalog> getOlapCatalogs() {
            return StandInProxy.list(Catalog.class, Collections.singletonList(new StandInCube.Element(StandInCube.CATALOG, StandInCube.CATALOG)));
        }

        public Schema getOlapSchema() throws OlapException {
            if (catalog != null && !StandInCube.CATALOG.equalsIgnoreCase(catalog)) {
                throw new OlapException("No catalog " + catalog);
            }
            return StandInProxy.wrap(Schema.class, new SchemaElement());
        }

        public OlapStatement createStatement() {
            return StandInProxy.wrap(OlapStatement.class, new StatementElement());
        }

        public void close() {
        }
    }

    static class SchemaElement extends StandInCube.Element {

        SchemaElement() {
            super(StandInCube.CATALOG, StandInCube.CATALOG);
        }

        public NamedList<Cube> getCubes() {
            return StandInProxy.list(Cube.class, Collections.singletonList(CUBE.new CubeElement()));
        }
    }

    static class StatementElement {

        public CellSet executeOlapQuery(String mdx) throws OlapException {
            return StandInProxy.wrap(CellSet.class, new StandInQuery(CUBE).execute(mdx));
        }

        public void close() {
        }
    }
}
