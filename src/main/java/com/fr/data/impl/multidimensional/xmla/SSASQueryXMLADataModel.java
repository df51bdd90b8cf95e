package com.fr.data.impl.multidimensional.xmla;

import com.fr.general.data.TableDataException;

import org.olap4j.CellSet;
import org.olap4j.OlapConnection;
import org.olap4j.OlapStatement;

/**
 * The table of an MDX query on an SQL Server Analysis Services cube.
 */
public class SSASQueryXMLADataModel extends XMLADataModel {

    public SSASQueryXMLADataModel(String conName, String mdx, boolean customMdx) {
        super(conName, mdx, customMdx);
    }

    protected void initData() throws TableDataException {
        if (!getValueList().isEmpty()) {
            return;
        }
        try {
            OlapConnection connection = getConnection(this.getConnectionName());
            try {
                OlapStatement statement = connection.createStatement();
                CellSet cellSet = statement.executeOlapQuery(getMdxStatement());
                if (isCustomMdx()) {
                    dealValueListWithCustom(cellSet);
                } else {
                    dealValueList(cellSet);
                }
                statement.close();
            } finally {
                connection.close();
            }
        } catch (Exception e) {
            throw new TableDataException(e.getMessage(), e);
        }
    }
}
