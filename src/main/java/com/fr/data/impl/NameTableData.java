package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.data.AbstractTableData;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A server data set (of datasource.xml) named by a template: {@code <TableData class=".." name=".."/>}.
 */
public class NameTableData extends AbstractTableData {

    private String name;

    public NameTableData() {
    }

    public NameTableData(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the server data set of the name, null when the server has none
     */
    public TableData getTableData() {
        return DatasourceManager.getInstance().getTableData(name);
    }

    /**
     * @return the data set the name stands for with the calculator: the server's
     */
    public TableData createTableData(Calculator cal) {
        return getTableData();
    }

    public ParameterProvider[] getParameters(Calculator cal) {
        TableData tableData = getTableData();
        return tableData == null ? new ParameterProvider[0] : tableData.getParameters(cal);
    }

    public DataModel createDataModel(Calculator cal) {
        TableData tableData = getTableData();
        return (tableData == null ? TableData.EMPTY_TABLEDATA : tableData).createDataModel(cal);
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            name = reader.getAttrAsString("name", name);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("name", name);
    }

    public boolean equals(Object obj) {
        return obj instanceof NameTableData && name != null && name.equals(((NameTableData) obj).name);
    }

    public String toString() {
        return "[" + name + "]";
    }
}
