package com.fr.chart;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.chart.BaseChartCollection;
import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.GisMapPlot;
import com.fr.general.RegistEditionException;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.module.EngineModule;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.TestServer;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Charts read from and written to templates.
 */
public class ChartXMLTest {

    @BeforeClass
    public static void setUp() throws Exception {
        FRContext.setCurrentEnv(new Env(TestServer.webInf().getPath()));
        new EngineModule().start();
    }

    private static List<Object> charts(WorkBook book) {
        List<Object> charts = new ArrayList<Object>();
        for (Iterator it = ((WorkSheet) book.getReport(0)).cellIterator(); it.hasNext(); ) {
            Object value = ((CellElement) it.next()).getValue();
            if (value instanceof BaseChartCollection) {
                charts.add(value);
            }
        }
        return charts;
    }

    @Test
    public void chartsOfATemplateReadBackAsWritten() throws Exception {
        WorkBook book = new WorkBook();
        book.readStream(FRContext.getCurrentEnv().readBean("charts.cpt", "reportlets"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        book.export(out);
        WorkBook copy = new WorkBook();
        copy.readStream(new ByteArrayInputStream(out.toByteArray()));
        List<Object> charts = charts(book);
        assertEquals(6, charts.size());
        assertEquals(charts, charts(copy));
    }

    @Test
    public void aGisMapRefusesAtItsLicenceGateWhenRead() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        new Chart(new GisMapPlot()).writeXML(writer);
        writer.flush();
        try {
            XMLableReader.createXMLableReader(new ByteArrayInputStream(out.toByteArray())).readXMLObject(new Chart());
            fail();
        } catch (RegistEditionException e) {
            assertTrue(e.getMessage().contains("CHART_MAP"));
        }
    }
}
