package com.fr.write.web.excel;

import com.fr.io.importer.Excel2007ReportImporter;
import com.fr.io.importer.ExcelReportImporter;
import com.fr.main.TemplateWorkBook;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

/**
 * The Excel files uploaded for Excel submits.
 */
public class WebExcelUtils {

    private WebExcelUtils() {
    }

    /**
     * @param map what the import reads, its progress under ProgressCalculator.processTag
     * @return the workbook of the first file of the request's multipart body: an .xlsx by its name, else an .xls
     */
    public static TemplateWorkBook dealWithUploadExcel(HttpServletRequest req, HttpServletResponse res, Map map) throws Exception {
        for (Iterator it = req.getParts().iterator(); it.hasNext(); ) {
            Part part = (Part) it.next();
            String name = part.getSubmittedFileName();
            if (name == null) {
                continue;
            }
            InputStream in = part.getInputStream();
            try {
                return name.toLowerCase().endsWith(".xlsx") ? new Excel2007ReportImporter().generateWorkBookByStream(in, map)
                        : new ExcelReportImporter().generateWorkBookByStream(in, map);
            } finally {
                in.close();
            }
        }
        throw new IllegalArgumentException("No Excel file uploaded");
    }
}
