/*
 * Stand-in: the printers of the server's system, which this machine has none of (see the README).
 */
package com.fr.print.standin;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.AttributeSet;

/**
 * Stands in for the printers of the server's system, which this machine has none of: it finds one printer, the
 * stand-in printer, which is also the default.
 */
public class StandInPrintServiceLookup extends PrintServiceLookup {

    private static final PrintService PRINTER = new StandInPrintService();

    public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
        return flavor == null || PRINTER.isDocFlavorSupported(flavor) ? getPrintServices() : new PrintService[0];
    }

    public PrintService[] getPrintServices() {
        return new PrintService[]{PRINTER};
    }

    public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
        return new MultiDocPrintService[0];
    }

    public PrintService getDefaultPrintService() {
        return PRINTER;
    }
}
