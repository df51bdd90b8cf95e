package com.fr.schedule.output;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.print.PrintUtils;
import com.fr.report.core.ReportUtils;
import com.fr.stable.StringUtils;

import java.io.File;
import java.sql.Types;

/**
 * Prints the executed report that the files were written from on a printer of the server, of the name (the
 * default printer when it names none).
 */
public class PrintRWorkbookAction extends AbstractOutputFileAction {

    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(PrintRWorkbookAction.class, new Table("fr_schedule_print"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("printerName", Types.VARCHAR, new ColumnSize(255), true)
    });

    private String printerName;

    public PrintRWorkbookAction() {
    }

    public PrintRWorkbookAction(String printerName) {
        this.printerName = printerName;
    }

    public File[] getFilesToDealWith(File[] files) {
        return files;
    }

    public void doFileAction(File[] files) throws Exception {
        ResultWorkBook book = getBook();
        PageSetProvider pageSet = book.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(book)).traverse4Export();
        try {
            PrintUtils.print(pageSet, false, StringUtils.isBlank(printerName) ? null : printerName);
        } finally {
            pageSet.release();
        }
    }

    public JSONObject createJSONConfig() throws JSONException {
        return new JSONObject().put("printerName", printerName);
    }

    public String getJsonTag() {
        return "printRWorkbookAction";
    }

    public OutputFileAction analyzeJSON(JSONObject action) {
        return new PrintRWorkbookAction(action.optString("printerName"));
    }
}
