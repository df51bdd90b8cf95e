package com.fr.io.exporter;

/**
 * The PDF export asked for as "rs": the same pages as {@link PDFExporter}.
 */
public class PDFExporter2 extends PDFExporter {

    public PDFExporter2(boolean isPDFPrint) {
        super(isPDFPrint);
    }
}
