package com.fr.data;

import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.impl.Connection;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.LayerPageQueryDBDataModel;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.TestServer;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Data sets read from their template XML and run on the connections of the server's datasource configuration.
 */
public class TableDataTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    private static TableData read(String xml) throws Exception {
        XMLableReader reader = XMLableReader.createXMLableReader(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        return DataCoreXmlUtils.readXMLTableData(reader);
    }

    private static String dbTableData(String connection, String query) {
        return "<TableData class=\"com.fr.data.impl.DBTableData\">"
                + "<Parameters><Parameter name=\"region\" value=\"East\"/></Parameters>"
                + "<Connection class=\"com.fr.data.impl.NameDatabaseConnection\"><DatabaseName>" + connection
                + "</DatabaseName></Connection><Query>" + query + "</Query></TableData>";
    }

    @Test
    public void queryTakesParameterValueOrDefault() throws Exception {
        TableData orders = read(dbTableData("Sample", "SELECT REGION, AMOUNT FROM ORDERS WHERE REGION = '${region}'"));
        DataModel east = orders.createDataModel(null);
        assertEquals(20, east.getRowCount());
        assertEquals("REGION", east.getColumnName(0));
        assertEquals("East", east.getValueAt(19, 0));
        assertTrue(east.getValueAt(0, 1) instanceof BigDecimal);
        east.release();

        Calculator cal = Calculator.createCalculator();
        cal.set("region", "West");
        DataModel west = orders.createDataModel(cal);
        assertEquals("West", west.getValueAt(0, 0));
        assertEquals(20, west.getRowCount());

        // a quote in a value is a letter of the text it fills, in a layered report's pages and a LIKE pattern too
        cal.set("region", "West's");
        assertEquals(0, orders.createDataModel(cal).getRowCount());
        String query = "SELECT REGION FROM ORDERS WHERE REGION LIKE '${region}%' AND 'it''s' = 'it''s'";
        assertEquals(0, new LayerPageQueryDBDataModel(new NameDatabaseConnection("Sample"), "Orders", query,
                new Parameter[]{new Parameter("region", "West's")}, 10).getRowCount());
        cal.set("region", "We");
        assertEquals(20, read(dbTableData("Sample", query)).createDataModel(cal).getRowCount());
    }

    @Test
    public void unknownConnectionFailsWhenRead() throws Exception {
        DataModel model = read(dbTableData("NoSuchConnection", "SELECT * FROM ORDERS")).createDataModel(null);
        try {
            model.getRowCount();
            fail();
        } catch (TableDataException e) {
            assertTrue(e.getMessage().contains("NoSuchConnection"));
        }
    }

    @Test
    public void embeddedDataXmlRoundTrip() throws Exception {
        EmbeddedTableData data = new EmbeddedTableData();
        data.addColumn("ID", Integer.class);
        data.addColumn("NAME", String.class);
        data.addColumn("PRICE", BigDecimal.class);
        data.addColumn("DAY", java.sql.Date.class);
        data.addRow(Arrays.asList(new Object[]{1, "Pen <blue>", new BigDecimal("1.50"), java.sql.Date.valueOf("2024-03-01")}));
        data.addRow(Arrays.asList(new Object[]{2, "", null, null}));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        DataCoreXmlUtils.writeXMLTableData(writer, data);
        writer.flush();
        EmbeddedTableData copy = (EmbeddedTableData) read(out.toString("UTF-8"));

        assertEquals(4, copy.getColumnCount());
        assertEquals("DAY", copy.getColumnName(3));
        assertEquals(data.getRowData(), copy.getRowData());
        assertEquals("", copy.getValueAt(1, 1));
        assertNull(copy.getValueAt(1, 2));

        copy.setValueAt(0, 3, java.sql.Date.valueOf("2024-03-02"));
        assertEquals(java.sql.Date.valueOf("2024-03-02"), copy.getValueAt(0, 3));
        EmbeddedTableData dates = new EmbeddedTableData();
        dates.addColumn("AT", java.util.Date.class);
        dates.addRow(Arrays.asList(new Object[]{null}));
        dates.setValueAt(0, 0, new java.util.Date(1000));
        assertEquals(new java.util.Date(1000), dates.getValueAt(0, 0));
    }
}
