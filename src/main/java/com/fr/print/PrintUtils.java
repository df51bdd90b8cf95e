package com.fr.print;

import com.fr.io.core.PagePainter;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * Prints the pages of a report on a printer of the server.
 */
public class PrintUtils {

    private static final int POINTS = 72;

    private PrintUtils() {
    }

    /**
     * @param showDialog  whether the print dialog is shown first
     * @param printerName the printer, null for the server's default printer
     * @throws PrinterException where the printer is not found or fails
     */
    public static void print(final PageSetProvider pageSet, boolean showDialog, String printerName) throws PrinterException {
        PrinterJob job = PrinterJob.getPrinterJob();
        PrintService service = printerName == null ? PrintServiceLookup.lookupDefaultPrintService() : null;
        PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
        for (int i = 0; service == null && i < services.length; i++) {
            if (services[i].getName().equals(printerName)) {
                service = services[i];
            }
        }
        if (service == null) {
            throw new PrinterException("No printer: " + (printerName == null ? "default" : printerName));
        }
        job.setPrintService(service);
        job.setPageable(new Pageable() {
            public int getNumberOfPages() {
                return pageSet.size();
            }

            public PageFormat getPageFormat(int pageIndex) {
                ReportPageProvider page = pageSet.getPage(pageIndex);
                Paper paper = new Paper();
                paper.setSize(page.getPaperWidth().toPixF(POINTS), page.getPaperHeight().toPixF(POINTS));
                paper.setImageableArea(0, 0, paper.getWidth(), paper.getHeight());
                PageFormat format = new PageFormat();
                format.setPaper(paper);
                return format;
            }

            public Printable getPrintable(int pageIndex) {
                return new Printable() {
                    public int print(Graphics g, PageFormat format, int pageIndex) {
                        if (pageIndex >= pageSet.size()) {
                            return NO_SUCH_PAGE;
                        }
                        PagePainter.paintPage(pageSet.getPage(pageIndex), (Graphics2D) g, POINTS);
                        return PAGE_EXISTS;
                    }
                };
            }
        });
        if (!showDialog || job.printDialog()) {
            job.print();
        }
    }
}
