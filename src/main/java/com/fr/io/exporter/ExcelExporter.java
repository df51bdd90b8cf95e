package com.fr.io.exporter;

import com.fr.page.PaperSettingProvider;

import java.util.List;

/**
 * Excel export of the sheets as they are, each sheet on its paper, as an Excel 2007 file written as a stream.
 */
public class ExcelExporter extends StreamExcel2007Exporter {

    public ExcelExporter() {
        this(null);
    }

    public ExcelExporter(List<PaperSettingProvider> paperSettingList) {
        super(paperSettingList);
    }
}
