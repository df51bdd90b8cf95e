package com.fr.data.impl;

import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TemplateUtils;
import com.fr.data.AbstractTableData;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * A data set that runs an SQL query on a database connection. The ${formula} places of the query are filled
 * when the data set is run, its parameters known by name.
 */
public class DBTableData extends AbstractTableData {

    private static final long serialVersionUID = 1L;

    private Connection database;
    private String query;
    private String pageQuerySql;
    private boolean share;

    public DBTableData() {
    }

    public DBTableData(Connection database, String query) {
        this.database = database;
        this.query = query;
    }

    /**
     * @return whether the entries worked out of the data set may serve its other uses while its query is the same
     */
    public boolean isShare() {
        return share;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    public Connection getDatabase() {
        return database;
    }

    public String getQuery() {
        return query;
    }

    /**
     * @return the query a layered report reads its pages with, null when it pages the query itself
     */
    public String getPageQuerySql() {
        return pageQuerySql;
    }

    public DataModel createDataModel(Calculator cal) {
        List values = new ArrayList();
        return new DBDataModel(database, createQuery(cal, values), values);
    }

    /**
     * @return the query with its places filled for the calculator, a quoted text that holds one made a ? whose
     * value is added to the values
     */
    public String createQuery(Calculator cal, List values) {
        return renderQuery(query, cal, values);
    }

    /**
     * @return the SQL with its ${name} places filled by the parameters' values, as TemplateUtils.renderSql does
     */
    private String renderQuery(String sql, Calculator cal, List values) {
        if (cal == null) {
            cal = Calculator.createCalculator();
        }
        ParameterMapNameSpace nameSpace = ParameterMapNameSpace.create(processParameters(cal));
        cal.pushNameSpace(nameSpace);
        try {
            return TemplateUtils.renderSql(cal, sql, values);
        } finally {
            cal.removeNameSpace(nameSpace);
        }
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Connection".equals(tagName)) {
                database = DataCoreXmlUtils.readXMLConnection(reader);
            } else if ("Query".equals(tagName)) {
                query = reader.getElementValue();
            } else if ("PageQuery".equals(tagName)) {
                pageQuerySql = reader.getElementValue();
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        DataCoreXmlUtils.writeXMLConnection(writer, database);
        writer.startTAG("Query").textNode(query).end();
        if (pageQuerySql != null) {
            writer.startTAG("PageQuery").textNode(pageQuerySql).end();
        }
    }
}
