package com.fr.data.impl.sap;

import com.fr.base.TableData;

/**
 * A data set read from an SAP system through a named SAP connection.
 */
public interface SAPTableData extends TableData {

    String getConnectionName();
}
