package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.data.AbstractTableData;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A tree of the rows of a server data set: each row is known by the value of its mark column, and names the row
 * above it in its parent mark column (-1 when the data set has none).
 * Its XML: {@code <Recursion tableData="..." markField="0" parentMarkField="1"/>}.
 */
public class RecursionTableData extends AbstractTableData {

    private static final long serialVersionUID = 1L;

    private String originalTableDataName;
    private int markFieldIndex = -1;
    private int parentMarkFieldIndex = -1;

    public int getMarkFieldIndex() {
        return markFieldIndex;
    }

    public DataModel createDataModel(Calculator cal) {
        TableData original = DatasourceManager.getInstance().getTableData(originalTableDataName);
        if (original == null) {
            throw new IllegalStateException("Server data set not found: " + originalTableDataName);
        }
        return new RecursionDataModel(original.createDataModel(cal), markFieldIndex, parentMarkFieldIndex);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "Recursion".equals(reader.getTagName())) {
            originalTableDataName = reader.getAttrAsString("tableData", null);
            markFieldIndex = reader.getAttrAsInt("markField", -1);
            parentMarkFieldIndex = reader.getAttrAsInt("parentMarkField", -1);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("Recursion").attr("tableData", originalTableDataName).attr("markField", markFieldIndex)
                .attr("parentMarkField", parentMarkFieldIndex).end();
    }
}
