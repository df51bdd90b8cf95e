package com.fr.base;

import com.fr.data.impl.EmbeddedTableData;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLable;

/**
 * A data set: a named query or a table held in the template, run into a DataModel.
 * Its XML is read and written by DataCoreXmlUtils, which records its class.
 */
public interface TableData extends XMLable {

    /**
     * A data set of no columns and no rows.
     */
    TableData EMPTY_TABLEDATA = new EmbeddedTableData();

    /**
     * @return the parameters the data set declares, with their default values
     */
    ParameterProvider[] getParameters(Calculator cal);

    /**
     * Runs the data set, its parameters taking their values from the calculator (a null one gives the defaults).
     * A data model that reads a database does so on its first use.
     */
    DataModel createDataModel(Calculator cal);

    /**
     * Runs the data set of that name.
     */
    default DataModel createDataModel(Calculator cal, String name) {
        return createDataModel(cal);
    }
}
