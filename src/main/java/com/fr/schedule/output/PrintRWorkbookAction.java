package com.fr.schedule.output;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;

import javax.print.DocFlavor;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Types;

/**
 * Prints the report, its PDF file, on the printer of the name (the default printer when it names none).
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
        File pdf = getPdfFromOutputFile(files);
        return pdf == null ? new File[0] : new File[]{pdf};
    }

    public void doFileAction(File[] files) throws Exception {
        PrintService printer = findPrinter();
        for (int i = 0; i < files.length; i++) {
            InputStream in = new FileInputStream(files[i]);
            try {
                printer.createPrintJob().print(new SimpleDoc(in, DocFlavor.INPUT_STREAM.PDF, null), null);
            } finally {
                in.close();
            }
        }
    }

    private PrintService findPrinter() throws PrintException {
        if (StringUtils.isBlank(printerName)) {
            PrintService printer = PrintServiceLookup.lookupDefaultPrintService();
            if (printer != null) {
                return printer;
            }
        }
        PrintService[] printers = PrintServiceLookup.lookupPrintServices(DocFlavor.INPUT_STREAM.PDF, null);
        for (int i = 0; i < printers.length; i++) {
            if (printers[i].getName().equals(printerName)) {
                return printers[i];
            }
        }
        throw new PrintException("No printer prints PDF by the name: " + printerName);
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
