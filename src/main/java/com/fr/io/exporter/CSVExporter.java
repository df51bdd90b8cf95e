package com.fr.io.exporter;

/**
 * Writes the pages of a report as comma separated values: a line a row.
 */
public class CSVExporter extends TextExporter {

    protected char getSeparator() {
        return ',';
    }

    /**
     * A text holding a comma, a quote or a line break is quoted, its quotes doubled.
     */
    protected String quote(String text) {
        if (text.indexOf(',') < 0 && text.indexOf('"') < 0 && text.indexOf('\n') < 0 && text.indexOf('\r') < 0) {
            return text;
        }
        return '"' + text.replace("\"", "\"\"") + '"';
    }
}
