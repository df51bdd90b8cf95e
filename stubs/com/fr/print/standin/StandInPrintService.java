/*
 * Stand-in: a printer of the server, which this machine has none of (see the README).
 */
package com.fr.print.standin;

import java.awt.Graphics2D;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintJobAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;

/**
 * Stands in for a printer of the server: a print job's pages are drawn at 72 dpi (a pixel a point) and recorded
 * as PNG files, TIME-JOB-PAGE.png, in the folder stand-in-printer of the system's temporary folder.
 */
public class StandInPrintService implements PrintService {

    public static final String NAME = "Stand-in printer";
    private static final AtomicInteger JOBS = new AtomicInteger();

    /**
     * @return the folder the printed pages are recorded in
     */
    public static File getFolder() {
        return new File(System.getProperty("java.io.tmpdir"), "stand-in-printer");
    }

    public String getName() {
        return NAME;
    }

    public DocPrintJob createPrintJob() {
        return new DocPrintJob() {
            public PrintService getPrintService() {
                return StandInPrintService.this;
            }

            public PrintJobAttributeSet getAttributes() {
                return new HashPrintJobAttributeSet();
            }

            public void addPrintJobListener(PrintJobListener listener) {
            }

            public void removePrintJobListener(PrintJobListener listener) {
            }

            public void addPrintJobAttributeListener(PrintJobAttributeListener listener, PrintJobAttributeSet attributes) {
            }

            public void removePrintJobAttributeListener(PrintJobAttributeListener listener) {
            }

            public void print(Doc doc, PrintRequestAttributeSet attributes) throws PrintException {
                try {
                    Pageable pageable = (Pageable) doc.getPrintData();
                    String job = System.currentTimeMillis() + "-" + JOBS.incrementAndGet();
                    getFolder().mkdirs();
                    for (int i = 0; i < pageable.getNumberOfPages(); i++) {
                        PageFormat format = pageable.getPageFormat(i);
                        BufferedImage image = new BufferedImage((int) Math.ceil(format.getWidth()),
                                (int) Math.ceil(format.getHeight()), BufferedImage.TYPE_INT_RGB);
                        Graphics2D g2d = image.createGraphics();
                        g2d.setColor(Color.white);
                        g2d.fillRect(0, 0, image.getWidth(), image.getHeight());
                        pageable.getPrintable(i).print(g2d, format, i);
                        g2d.dispose();
                        ImageIO.write(image, "png", new File(getFolder(), job + "-" + (i + 1) + ".png"));
                    }
                } catch (Exception e) {
                    throw new PrintException(e);
                }
            }
        };
    }

    public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener) {
    }

    public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener) {
    }

    public PrintServiceAttributeSet getAttributes() {
        return new HashPrintServiceAttributeSet();
    }

    public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) {
        return null;
    }

    public DocFlavor[] getSupportedDocFlavors() {
        return new DocFlavor[]{DocFlavor.SERVICE_FORMATTED.PAGEABLE, DocFlavor.SERVICE_FORMATTED.PRINTABLE};
    }

    public boolean isDocFlavorSupported(DocFlavor flavor) {
        return DocFlavor.SERVICE_FORMATTED.PAGEABLE.equals(flavor) || DocFlavor.SERVICE_FORMATTED.PRINTABLE.equals(flavor);
    }

    public Class<?>[] getSupportedAttributeCategories() {
        return new Class[0];
    }

    public boolean isAttributeCategorySupported(Class<? extends Attribute> category) {
        return false;
    }

    public Object getDefaultAttributeValue(Class<? extends Attribute> category) {
        return null;
    }

    public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor, AttributeSet attributes) {
        return null;
    }

    public boolean isAttributeValueSupported(Attribute attrval, DocFlavor flavor, AttributeSet attributes) {
        return false;
    }

    public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) {
        return null;
    }

    public ServiceUIFactory getServiceUIFactory() {
        return null;
    }
}
