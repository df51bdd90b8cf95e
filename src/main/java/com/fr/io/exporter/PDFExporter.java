package com.fr.io.exporter;

import com.fr.io.core.PagePainter;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Graphics2D;
import java.io.OutputStream;

/**
 * Writes the pages of a report into a PDF, one PDF page each, painted at the size of its paper.
 */
public class PDFExporter extends AbstractAppExporter {

    private static final int RESOLUTION = 96;
    private static final float PT_PER_MM = 72F / 25.4F;

    private final boolean isPDFPrint;
    private float[] offset = new float[2];

    public PDFExporter() {
        this(false);
    }

    /**
     * @param isPDFPrint a PDF to print opens the print dialog when it is shown, and is shifted by the print offset
     */
    public PDFExporter(boolean isPDFPrint) {
        this.isPDFPrint = isPDFPrint;
    }

    public void export(OutputStream out, ReportRepositoryDeal repo) throws Exception {
        float[] sessionOffset = ((ReportSessionIDInfor) repo.getSessionIDInfor()).getoffset();
        if (isPDFPrint && sessionOffset != null) {
            offset = sessionOffset;
        }
        super.export(out, repo);
    }

    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, out);
        for (int i = 0; i < pageSet.size(); i++) {
            ReportPageProvider page = pageSet.getPage(i);
            float width = page.getPaperWidth().toPixF(72);
            float height = page.getPaperHeight().toPixF(72);
            document.setPageSize(new Rectangle(width, height));
            if (i == 0) {
                document.open();
            } else {
                document.newPage();
            }
            PdfContentByte cb = writer.getDirectContent();
            Graphics2D g2d = cb.createGraphics(width, height);
            g2d.translate(offset[0] * PT_PER_MM, offset[1] * PT_PER_MM);
            g2d.scale(72D / RESOLUTION, 72D / RESOLUTION);
            PagePainter.paintPage(page, g2d, RESOLUTION);
            g2d.dispose();
        }
        if (pageSet.size() == 0) {
            document.open();
            writer.setPageEmpty(false);
        }
        if (isPDFPrint) {
            writer.addJavaScript("this.print(true);");
        }
        document.close();
    }
}
