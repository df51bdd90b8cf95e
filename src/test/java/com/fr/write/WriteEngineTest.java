package com.fr.write;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.report.WriteECReport;
import com.fr.stable.ColumnRow;
import com.fr.stable.WriteActor;
import com.fr.web.TestServer;
import com.fr.write.core.cal.BCE_Insert;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Templates executed into write sheets by the classes the server uses: the boxes of grouped data laid out and
 * appended to.
 */
public class WriteEngineTest {

    @BeforeClass
    public static void setUp() throws Exception {
        FRContext.setCurrentEnv(new Env(TestServer.webInf().getPath()));
    }

    private static WriteECReport execute(WorkBook workBook) {
        return ((WriteWorkBook) workBook.execute(Collections.EMPTY_MAP, new WriteActor())).getWriteReport(0);
    }

    private static Object value(WriteECReport sheet, int column, int row) {
        Object value = sheet.getCellElement(column, row).getValue();
        return value instanceof Formula ? ((Formula) value).getResult() : value;
    }

    @Test
    public void groupsAreLaidOutAsThePageViewLaysThemOut() throws Exception {
        WorkBook workBook = new WorkBook();
        workBook.readStream(FRContext.getCurrentEnv().readBean("orders.cpt", "reportlets"));
        WriteECReport sheet = execute(workBook);
        assertEquals(23, sheet.getRowCount());
        assertEquals("South", value(sheet, 0, 2));
        assertEquals(5, sheet.getCellElement(0, 2).getRowSpan());
        assertEquals("Stapler", value(sheet, 1, 2));
        assertEquals(56.0, ((Number) value(sheet, 2, 2)).doubleValue(), 0);
        assertEquals("North", value(sheet, 0, 7));
        assertEquals(840, ((Number) value(sheet, 2, 22)).intValue());
    }

    @Test
    public void aRecordAppendedInAGroupGrowsTheGroupAndMovesWhatFollows() throws Exception {
        String xml = "<WorkBook><Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"s\"><CellElementList>"
                + dsColumn(0, "REGION") + dsColumn(1, "PRODUCT")
                + "<C c=\"2\" r=\"0\"><Expand dir=\"0\" leftParent=\"B1\"/>"
                + "<Widget class=\"com.fr.report.web.button.write.AppendRowButton\" fixCell=\"B1\" count=\"1\"/></C>"
                + "<C c=\"1\" r=\"1\"><O t=\"Formula\">=COUNT(B1)</O><Expand dir=\"2\"/></C>"
                + "</CellElementList></Report></WorkBook>";
        WorkBook workBook = new WorkBook();
        workBook.readStream(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        WriteECReport sheet = execute(workBook);
        assertEquals("North", value(sheet, 0, 5));
        assertEquals(5, sheet.getCellElement(0, 5).getRowSpan());

        assertNull(sheet.appendData(ColumnRow.valueOf(1, 6), false, 1));
        AppendRowData data = sheet.appendData(ColumnRow.valueOf(2, 6), false, 1);
        assertEquals(1, data.getInsertRowCount());
        assertEquals(22, sheet.getRowCount());
        assertEquals(6, sheet.getCellElement(0, 5).getRowSpan());
        CellElement appended = sheet.getCellElement(1, 7);
        assertTrue(appended instanceof BCE_Insert);
        assertEquals("Pen", value(sheet, 1, 8));
        assertEquals("West", value(sheet, 0, 11));
        assertEquals(20, ((Number) value(sheet, 1, 21)).intValue());
    }

    private static String dsColumn(int column, String name) {
        return "<C c=\"" + column + "\" r=\"0\"><O t=\"XMLable\" class=\"com.fr.report.cell.cellattr.core.group.DSColumn\">"
                + "<Attributes dsName=\"Orders\" columnName=\"" + name + "\"/>"
                + "<RG class=\"com.fr.report.cell.cellattr.core.group.FunctionGrouper\"><Attr divideMode=\"0\"/></RG></O>"
                + "<Expand dir=\"0\"/></C>";
    }
}
