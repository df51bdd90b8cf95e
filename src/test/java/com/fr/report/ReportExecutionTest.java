package com.fr.report;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ClippedECPage;
import com.fr.page.PageSetProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.report.core.ReportUtils;
import com.fr.report.module.EngineModule;
import com.fr.report.report.ResultECReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.web.TestServer;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Templates of the reportlets folder executed and cut into pages by the classes the server uses.
 */
public class ReportExecutionTest {

    @BeforeClass
    public static void setUp() throws Exception {
        FRContext.setCurrentEnv(new Env(TestServer.webInf().getPath()));
        new EngineModule().start();
    }

    private static Object value(ResultECReport sheet, int column, int row) {
        CellElement cell = sheet.getCellElement(column, row);
        Object value = cell == null ? null : cell.getValue();
        return value instanceof Formula ? ((Formula) value).getResult() : value;
    }

    @Test
    public void relatedCellsAndDefaultParents() throws Exception {
        String xml = "<WorkBook><Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"s\"><CellElementList>"
                + dsColumn(0, 0, "REGION", 0) + dsColumn(1, 0, "QUANTITY", -1)
                + "<C c=\"2\" r=\"0\"><O t=\"Formula\">=B1*2</O></C>"
                + "<C c=\"0\" r=\"1\"><O t=\"Formula\">=COUNT(A1)</O></C>"
                + "</CellElementList></Report></WorkBook>";
        WorkBook workBook = new WorkBook();
        workBook.readStream(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        ResultECReport sheet = (ResultECReport) workBook.execute(Collections.EMPTY_MAP).getReport(0);
        assertEquals(5, sheet.getRowCount());
        for (int row = 0; row < 4; row++) {
            assertEquals(2 * ((Number) value(sheet, 1, row)).doubleValue(), ((Number) value(sheet, 2, row)).doubleValue(), 0);
        }
        assertEquals(4, ((Number) value(sheet, 0, 4)).intValue());
    }

    private static String dsColumn(int column, int row, String name, int divideMode) {
        String grouper = divideMode < 0
                ? "<RG class=\"com.fr.report.cell.cellattr.core.group.SummaryGrouper\"><Attr function=\"com.fr.data.util.function.SumFunction\"/></RG>"
                : "<RG class=\"com.fr.report.cell.cellattr.core.group.FunctionGrouper\"><Attr divideMode=\"" + divideMode + "\"/></RG>";
        return "<C c=\"" + column + "\" r=\"" + row + "\"><O t=\"XMLable\" class=\"com.fr.report.cell.cellattr.core.group.DSColumn\">"
                + "<Attributes dsName=\"Orders\" columnName=\"" + name + "\"/>" + grouper + "</O><Expand dir=\""
                + (divideMode < 0 ? 2 : 0) + "\"/></C>";
    }

    @Test
    public void conditionalLooksReadTheRelatedCopyOfAnotherCell() throws Exception {
        String xml = "<WorkBook><Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"s\"><CellElementList>"
                + dsColumn(0, 0, "REGION", 0) + dsColumn(1, 0, "QUANTITY", -1) + "</CellElementList></Report></WorkBook>";
        WorkBook workBook = new WorkBook();
        workBook.readStream(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        ((DefaultTemplateCellElement) ((WorkSheet) workBook.getReport(0)).getTemplateCellElement(0, 0)).setHighlightGroup(new HighlightGroup() {
            public void execute(CellElement cell, Calculator calculator) {
                try {
                    cell.setValue(calculator.evalValue("B1"));
                } catch (UtilEvalError e) {
                    throw new RuntimeException(e);
                }
            }

            public String[] dependence(CalculatorProvider calculator) {
                return new String[0];
            }
        });
        ResultECReport sheet = (ResultECReport) workBook.execute(Collections.EMPTY_MAP).getReport(0);
        for (int row = 0; row < 4; row++) {
            assertEquals(value(sheet, 1, row), value(sheet, 0, row));
        }
    }

    @Test
    public void aColumnNamedTheOldWayAfterItsDataSetReadsThatDataSet() throws Exception {
        String xml = "<WorkBook><Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"s\"><CellElementList>"
                + dsColumn(0, 0, "REGION", 0).replace("dsName=\"Orders\" columnName=\"REGION\"", "dsName=\"Orders.REGION\"")
                + "</CellElementList></Report></WorkBook>";
        WorkBook workBook = new WorkBook();
        workBook.readStream(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        assertEquals(4, ((ResultECReport) workBook.execute(Collections.EMPTY_MAP).getReport(0)).getRowCount());
    }

    @Test
    public void aDataSetWithoutDataLeavesItsColumnEmptyAndLogsNoError() throws Exception {
        String xml = "<WorkBook><TableDataMap><NamedTableData name=\"cube\"><TableData class=\"com.fr.data.impl.multidimensional.xmla."
                + "SSASQueryXMLATableData\"><XMLAAttr connection=\"SalesCube\" cube=\"Sales\" measure=\"[Measures].[Sales]\" dimension=\"\"/>"
                + "</TableData></NamedTableData></TableDataMap><Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"s\"><CellElementList>"
                + dsColumn(0, 0, "REGION", 0).replace("Orders", "cube") + "</CellElementList></Report></WorkBook>";
        WorkBook workBook = new WorkBook();
        workBook.readStream(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        final List<String> errors = new ArrayList<String>();
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                if (record.getLevel() == Level.SEVERE) {
                    errors.add(record.getMessage());
                }
            }

            public void flush() {
            }

            public void close() {
            }
        };
        Logger.getLogger("com.fr").addHandler(handler);
        try {
            assertNull(value((ResultECReport) workBook.execute(Collections.EMPTY_MAP).getReport(0), 0, 0));
        } finally {
            Logger.getLogger("com.fr").removeHandler(handler);
        }
        assertEquals(Collections.emptyList(), errors);
    }

    @Test
    public void pagesRepeatTheHeaderRowsWithTheirPageNumber() throws Exception {
        String xml = "<WorkBook><Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"s\">"
                + "<RowHeight>1828800,1828800</RowHeight><ReportPageAttr headerFrom=\"0\" headerTo=\"0\"/><CellElementList>"
                + "<C c=\"0\" r=\"0\"><O t=\"Formula\">=\"Page \" &amp; $$page_number &amp; \"/\" &amp; $$totalPage_number</O></C>"
                + dsColumn(0, 1, "ID", 1)
                + "</CellElementList></Report></WorkBook>";
        WorkBook workBook = new WorkBook();
        workBook.readStream(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        ResultWorkBook result = workBook.execute(Collections.EMPTY_MAP);
        PageSetProvider pages = result.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(result));
        assertEquals(8, pages.size());
        List<Object> second = firstColumn((ClippedECPage) pages.getPage(1).getClippedPages()[0]);
        assertEquals("Page 2/8", second.get(0));
        assertEquals(11, ((Number) second.get(1)).intValue());
        assertNull(pages.getPage(8));
    }

    private static List<Object> firstColumn(ClippedECPage page) {
        List<Object> values = new ArrayList<Object>();
        for (Iterator it = page.cellIterator(); it.hasNext(); ) {
            CellElement cell = (CellElement) it.next();
            if (cell.getColumn() == 0) {
                values.add(cell.getValue());
            }
        }
        return values;
    }
}
