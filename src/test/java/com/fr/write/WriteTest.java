package com.fr.write;

import com.fr.base.Formula;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.report.WriteECReport;
import com.fr.stable.CodeUtils;
import com.fr.web.TestServer;
import com.fr.write.web.excel.ExcelSubmitManager;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Data entry through the running server: the write template order_entry.cpt filled in, recalculated, appended
 * to, verified and submitted to the sample database.
 */
public class WriteTest {

    private static String open() throws Exception {
        Matcher m = Pattern.compile("sessionID = \"(\\w+)\"").matcher(TestServer.open("op=write&reportlet=order_entry.cpt").text());
        assertTrue(m.find());
        return m.group(1);
    }

    private static String post(String sessionID, String... fields) throws Exception {
        StringBuilder sb = new StringBuilder("sessionID=" + sessionID);
        for (int i = 0; i < fields.length; i += 2) {
            sb.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        return TestServer.post("op=write", "application/x-www-form-urlencoded", sb.toString().getBytes("UTF-8")).text();
    }

    /**
     * Fills the cell in, as the page does: a number, or else a text.
     */
    private static JSONObject fill(String sessionID, int column, int row, Object value) throws Exception {
        String object = value instanceof Number ? "<O t=\"D\">" + value + "</O>" : "<O>" + value + "</O>";
        return new JSONObject(post(sessionID, "cmd", "cal_write_cell", "editReportIndex", "0", "editcol", "" + column,
                "editrow", "" + row, "loadidxs", "[0]", "reportXML", "<WorkBook><Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"0\">"
                        + "<CellElementList><C c=\"" + column + "\" r=\"" + row + "\">" + object + "</C></CellElementList></Report></WorkBook>"));
    }

    private static JSONObject append(String sessionID, int column, int row) throws Exception {
        return new JSONObject(post(sessionID, "cmd", "append_w_data", "editReportIndex", "0", "editcol", "" + column, "editrow", "" + row));
    }

    private static void fillRecord(String sessionID, int row, String region, String product, int quantity, double price) throws Exception {
        fill(sessionID, 0, row, region);
        fill(sessionID, 1, row, product);
        fill(sessionID, 2, row, quantity);
        fill(sessionID, 3, row, price);
    }

    private static int countEntries(String product) throws Exception {
        Connection conn = DriverManager.getConnection("jdbc:hsqldb:file:" + TestServer.webInf().getPath() + "/data/sample", "SA", "");
        try {
            PreparedStatement stmt = conn.prepareStatement("SELECT COUNT(*) FROM ORDER_ENTRIES WHERE PRODUCT = ?");
            stmt.setString(1, product);
            ResultSet rs = stmt.executeQuery();
            rs.next();
            return rs.getInt(1);
        } finally {
            conn.close();
        }
    }

    @Test
    public void theWriteTemplateOpensEditable() throws Exception {
        String sessionID = open();
        String content = TestServer.get("op=write_form&cmd=write_f_content&reportIndex=0&sessionID=" + sessionID).text();
        assertTrue(content.contains("id=\"A3-0-0\""));
        assertTrue(content.matches("(?s).*id=\"C3-0-0\"[^>]*editor=\"\\{&quot;type&quot;:&quot;number&quot;.*"));
        assertTrue(content.matches("(?s).*id=\"F3-0-0\"[^>]*widget=\"\\{&quot;type&quot;:&quot;append&quot;.*"));
    }

    @Test
    public void aChangedCellGivesItsRecalculatedDependants() throws Exception {
        String sessionID = open();
        fill(sessionID, 2, 2, 3);
        JSONArray cells = fill(sessionID, 3, 2, 2.5).getJSONArray("array");
        assertEquals(2, cells.length());
        assertEquals("E3", cellOf(cells.getJSONObject(0)));
        assertEquals(7.5, cells.getJSONObject(0).getDouble("cv"), 0);
        assertEquals("E4", cellOf(cells.getJSONObject(1)));
        assertEquals(7.5, cells.getJSONObject(1).getDouble("cv"), 0);
    }

    private static String cellOf(JSONObject cell) {
        return com.fr.stable.ColumnRow.valueOf(cell.getInt("col"), cell.getInt("row")).toString();
    }

    @Test
    public void anAppendButtonAddsARecordThatTheTotalReads() throws Exception {
        String sessionID = open();
        fill(sessionID, 2, 2, 3);
        fill(sessionID, 3, 2, 2);
        JSONObject page = append(sessionID, 5, 2).getJSONObject("content");
        assertEquals(5, page.getInt("rowCount"));
        JSONArray newRow = page.getJSONObject("cellData").getJSONArray("rows").getJSONObject(3).getJSONArray("cells");
        assertEquals("number", newRow.getJSONObject(2).getJSONObject("editor").getString("type"));
        assertEquals("append", newRow.getJSONObject(5).getJSONObject("widget").getString("type"));
        fill(sessionID, 2, 3, 4);
        JSONArray cells = fill(sessionID, 3, 3, 10).getJSONArray("array");
        assertEquals("E4", cellOf(cells.getJSONObject(0)));
        assertEquals(40, cells.getJSONObject(0).getInt("cv"));
        assertEquals("E5", cellOf(cells.getJSONObject(1)));
        assertEquals(46, cells.getJSONObject(1).getInt("cv"));
    }

    @Test
    public void submittingTwoFilledRecordsInsertsThemOnceTheVerifierPasses() throws Exception {
        String sessionID = open();
        append(sessionID, 5, 2);
        fillRecord(sessionID, 2, "North", "Ink", 3, 1.5);
        fill(sessionID, 1, 3, "Tape");

        JSONObject refused = new JSONObject(post(sessionID, "cmd", "write_submit"));
        assertFalse(refused.getBoolean("success"));
        JSONArray verify = refused.getJSONArray("verify");
        assertEquals(1, verify.length());
        assertEquals("Region is required", verify.getJSONObject(0).getString("message"));
        assertEquals("A4", verify.getJSONObject(0).getJSONArray("columnRows").getString(0));
        assertEquals(0, countEntries("Ink"));

        fillRecord(sessionID, 3, "South", "Tape", 2, 4);
        assertTrue(new JSONObject(post(sessionID, "cmd", "write_submit")).getBoolean("success"));
        assertEquals(1, countEntries("Ink"));
        assertEquals(1, countEntries("Tape"));
    }

    @Test
    public void aRecordDeletedInTheBrowserIsNeitherVerifiedNorInserted() throws Exception {
        String sessionID = open();
        append(sessionID, 5, 2);
        fillRecord(sessionID, 2, "East", "Glue", 1, 2);
        fill(sessionID, 1, 3, "Clip");
        JSONObject submitted = new JSONObject(post(sessionID, "cmd", "write_submit", "deleted", "[\"G4\"]"));
        assertTrue(submitted.toString(), submitted.getBoolean("success"));
        assertEquals(1, countEntries("Glue"));
        assertEquals(0, countEntries("Clip"));
    }

    @Test
    public void excelSubmitTasksAreAddedShownAndDeleted() throws Exception {
        String name = "Bestellungen f\u00fcr Q1";
        JSONObject task = new JSONObject(TestServer.get("op=excel_submit&cmd=es_add&report_path=order_entry.cpt&task_name="
                + URLEncoder.encode(CodeUtils.cjkEncode(name), "UTF-8")).text());
        assertEquals(name, task.getString("name"));
        assertTrue(TestServer.get("op=excel_submit&cmd=es_show").text().contains("\"id\":" + task.getLong("id") + ","));
        JSONObject deleted = new JSONObject(TestServer.get("op=excel_submit&cmd=es_del&ids=[" + task.getLong("id") + "]").text());
        assertTrue(deleted.getBoolean("success"));
        assertFalse(TestServer.get("op=excel_submit&cmd=es_show").text().contains("\"id\":" + task.getLong("id") + ","));
    }

    @Test
    public void anUploadedExcelFileFillsTheTasksTemplateRecordByRecord() throws Exception {
        JSONObject task = new JSONObject(TestServer.get("op=excel_submit&cmd=es_add&task_name=entries&report_path=order_entry.cpt").text());
        HSSFWorkbook excel = new HSSFWorkbook();
        Sheet sheet = excel.createSheet("Entry");
        Object[][] rows = {{"Order entry"}, {"Region", "Product", "Quantity", "Price", "Amount"},
                {"North", "Pen", 3, 1.5, 4.5}, {"South", "Chair", 2, 89, 178}, {"East", "Ink", 5, 2, 10}, {"Total", null, null, null, 192.5}};
        for (int r = 0; r < rows.length; r++) {
            Row row = sheet.createRow(r);
            for (int c = 0; c < rows[r].length; c++) {
                if (rows[r][c] instanceof Number) {
                    row.createCell(c).setCellValue(((Number) rows[r][c]).doubleValue());
                } else if (rows[r][c] != null) {
                    row.createCell(c).setCellValue((String) rows[r][c]);
                }
            }
        }
        ByteArrayOutputStream xls = new ByteArrayOutputStream();
        excel.write(xls);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"entries.xls\"\r\n"
                + "Content-Type: application/vnd.ms-excel\r\n\r\n").getBytes("UTF-8"));
        body.write(xls.toByteArray());
        body.write("\r\n--b--\r\n".getBytes("UTF-8"));
        String uploaded = TestServer.post("op=excel_upload&cmd=es_upload&processid=" + task.getLong("id"),
                "multipart/form-data; boundary=b", body.toByteArray()).text();
        assertTrue(uploaded, new JSONObject(uploaded).getBoolean("success"));

        WriteECReport report = ExcelSubmitManager.getSubmitProcess(String.valueOf(task.getLong("id"))).getBook().getWriteReport(0);
        assertEquals(6, report.getRowCount());
        assertEquals("South", report.getCellElement(0, 3).getValue());
        assertEquals("Ink", report.getCellElement(1, 4).getValue());
        assertEquals(5, ((Number) report.getCellElement(2, 4).getValue()).intValue());
        assertEquals(192.5, ((Number) ((Formula) report.getCellElement(4, 5).getValue()).getResult()).doubleValue(), 0);
    }

    @Test
    public void theConfigurationAnswersTheWritePage() throws Exception {
        assertEquals("true", TestServer.get("op=write_config&cmd=write_shortcuts").text());
        assertEquals("reports@localhost", TestServer.get("op=write_config&cmd=write_email_dialog&sessionID=" + open()).text());
    }
}
