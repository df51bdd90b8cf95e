package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A database table, by its name and schema; written as {@code <Table schema=".." name=".."/>}.
 */
public class Table implements XMLable, Cloneable {

    private String schema;
    private String name;

    public Table() {
    }

    public Table(String name) {
        this.name = name;
    }

    public Table(String schema, String name) {
        this.schema = schema;
        this.name = name;
    }

    public String getSchema() {
        return schema == null ? StringUtils.EMPTY : schema;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the table as the dialect writes it in a statement
     */
    public String toStatementSQLString(Dialect dialect) {
        return dialect.table2SQL(this);
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            schema = reader.getAttrAsString("schema", null);
            name = reader.getAttrAsString("name", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Table").attr("schema", schema).attr("name", name).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return StringUtils.isEmpty(schema) ? name : schema + "." + name;
    }
}
