package com.fr.report.report;

import com.fr.data.Verifier;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.core.impl.ShrinkToFitReport;
import com.fr.report.worksheet.CalculatableReport;
import com.fr.stable.ColumnRow;
import com.fr.write.AppendRowData;
import com.fr.write.DMLReport;
import com.fr.write.ReportWriteAttrProvider;
import com.fr.write.WriteException;

import java.awt.Rectangle;
import java.util.List;

/**
 * An executed sheet that is filled in: its cells change, records are appended and deleted, verified and
 * written to a database.
 */
public interface WriteECReport extends ResultECReport, CalculatableReport, ShrinkToFitReport, DMLReport {

    WriteCellElement getWriteCellElement(int column, int row);

    ReportWriteAttrProvider getReportWriteAttr();

    /**
     * @return the verifiers checked, each with its result
     */
    Verifier[] checkVerifiers();

    /**
     * Appends n copies of the record of the append button at the place after it.
     */
    AppendRowData appendData(ColumnRow cr, boolean isTail, int n) throws WriteException;

    /**
     * Appends n copies of the record of the topmost parent of the cell at the place.
     */
    AppendRowData simpleAppendData(ColumnRow cr, boolean isTail, int n, boolean doRecal) throws WriteException;

    /**
     * Deletes the record of the delete button at the place.
     *
     * @return the cells deleted
     */
    Rectangle deleteData(ColumnRow cr) throws WriteException;

    /**
     * @return the template cells of the area filled in whose direction the template leaves open
     */
    List findUnCertainWriteExpandRect();

    /**
     * @return the number of copies of the template cell, counted along its direction or across it
     */
    int getBoxExpandSize(int column, int row, boolean byQuery);

    /**
     * @return the place in the sheet of the place in the template
     */
    ColumnRow getResultColumnRow(ColumnRow cr);

    /**
     * Restores a filled report kept aside: its appended and deleted records and its values.
     */
    void importStashData(JSONObject values, JSONArray showConf, JSONArray inserted, JSONArray deleted);

    /**
     * @return the sheet with the values of its controls drawn as images, when controls are printed
     */
    ResultECReport processWidgetAsImage(ResultECReport report);
}
