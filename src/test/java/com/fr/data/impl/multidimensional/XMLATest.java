package com.fr.data.impl.multidimensional;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.impl.multidimensional.xmla.EssBaseQueryXMLADataModel;
import com.fr.data.impl.multidimensional.xmla.SSASQueryXMLATableData;
import com.fr.data.impl.multidimensional.xmla.XMLADatabaseConnection;
import com.fr.file.DatasourceManager;
import com.fr.general.RegistEditionException;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.main.impl.WorkBook;
import com.fr.report.module.EngineModule;
import com.fr.report.report.ResultECReport;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.TestServer;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * XMLA data sets on the stand-in cube (stubs/org/olap4j/driver/xmla) named SalesCube in the datasource configuration.
 */
public class XMLATest {

    @BeforeClass
    public static void setUp() throws Exception {
        FRContext.setCurrentEnv(new Env(TestServer.webInf().getPath()));
        new EngineModule().start();
    }

    private static SSASQueryXMLATableData read(String inner) throws Exception {
        String xml = "<TableData class=\"com.fr.data.impl.multidimensional.xmla.SSASQueryXMLATableData\">" + inner + "</TableData>";
        XMLableReader reader = XMLableReader.createXMLableReader(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        return (SSASQueryXMLATableData) DataCoreXmlUtils.readXMLTableData(reader);
    }

    private static String attr(String dimension) {
        return "<XMLAAttr connection=\"SalesCube\" cube=\"Sales\" measure=\"[Measures].[Sales]\" dimension=\"" + dimension + "\"/>";
    }

    private static Object[] row(DataModel model, int row) throws Exception {
        Object[] values = new Object[model.getColumnCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = model.getValueAt(row, i);
        }
        return values;
    }

    @Test
    public void templateShowsTheMeasuresByMemberAndTheConnectionListsTheCube() throws Exception {
        WorkBook workBook = new WorkBook();
        workBook.readStream(FRContext.getCurrentEnv().readBean("olap_sales.cpt", "reportlets"));
        ResultECReport sheet = (ResultECReport) workBook.execute(Collections.EMPTY_MAP).getReport(0);
        assertEquals(8, sheet.getRowCount());
        assertEquals("East", sheet.getCellElement(0, 2).getValue());
        assertEquals(2, sheet.getCellElement(0, 2).getRowSpan());
        assertEquals("2023", sheet.getCellElement(1, 2).getValue());
        assertEquals(420.0, ((Number) sheet.getCellElement(2, 2).getValue()).doubleValue(), 0);
        assertEquals(22.0, ((Number) sheet.getCellElement(3, 2).getValue()).doubleValue(), 0);
        assertEquals("North", sheet.getCellElement(0, 4).getValue());
        assertEquals("2024", sheet.getCellElement(1, 4).getValue());

        XMLADatabaseConnection connection = (XMLADatabaseConnection) DatasourceManager.getInstance().getConnection("SalesCube");
        assertArrayEquals(new String[]{"Retail"}, connection.getAllCatalog());
        assertArrayEquals(new String[]{"Sales"}, connection.getAllCubes());
        assertArrayEquals(new String[]{"[Measures].[Sales]", "[Measures].[Quantity]"}, connection.getAllMeasures("Sales"));
        String[][] dimensions = connection.getAllDimensions("Sales");
        assertArrayEquals(new String[]{"[Store]", "[Time]", "[Product]"}, dimensions[0]);
        assertEquals(Arrays.asList("[Store].[Region]", "[Store].[Geography]", "[Time].[Year]", "[Product].[Product]"), Arrays.asList(dimensions[1]));
        assertArrayEquals(new String[]{"[Store].[Geography].[Region]", "[Store].[Geography].[City]"}, dimensions[2]);
    }

    @Test
    public void essbaseRefusesAtItsLicenceGateAndRunsBehindIt() throws Exception {
        String mdx = "select {[Measures].[Quantity]} on columns, {[Product].[Product].[Product]} on rows from [Sales]";
        try {
            new EssBaseQueryXMLADataModel("SalesCube", mdx, false).getRowCount();
            fail();
        } catch (RegistEditionException e) {
            // no licence opens ESSBASE
        }
        Field gate = EssBaseQueryXMLADataModel.class.getDeclaredField("supportEssbase");
        gate.setAccessible(true);
        gate.setBoolean(null, true);
        try {
            DataModel model = new EssBaseQueryXMLADataModel("SalesCube", mdx, false);
            assertEquals(2, model.getRowCount());
            assertEquals("Product", model.getColumnName(0));
            assertArrayEquals(new Object[]{"Book", 23.0}, row(model, 0));
            assertArrayEquals(new Object[]{"Pen", 34.0}, row(model, 1));
            try {
                new EssBaseQueryXMLADataModel("SalesCube", mdx.replace("[Sales]", "[Nowhere]"), false).getRowCount();
                fail();
            } catch (TableDataException e) {
                // a query the cube refuses fails the data set
            }
        } finally {
            gate.setBoolean(null, false);
        }
    }

    @Test
    public void filtersSliceTheCubeOrMakeSetsOfTheRowAxisEachTimeTheDataSetRuns() throws Exception {
        SSASQueryXMLATableData data = read(attr("[Store].[Region],[Time].[Year]") + "<XMLAListField>"
                + "<XMLATreeNodeField field=\"[Product].[Product]\" compare=\"0\"><Value>Pen</Value></XMLATreeNodeField>"
                + "<XMLATreeNodeField field=\"[Store].[Region]\" compare=\"13\"><Value>North</Value></XMLATreeNodeField>"
                + "</XMLAListField>");
        for (int run = 0; run < 2; run++) {
            DataModel model = data.createDataModel(null);
            assertEquals("with set set0 as {[Store].[Region].[Region]-[Store].[Region].[Region].[North]}  select "
                    + "{[Measures].[Sales]} on columns, Non Empty({set0},{[Time].[Year].[Year]}) on rows "
                    + "from [Sales] where ([Product].[Product].[Product].[Pen])", data.getMdx());
            assertEquals(3, model.getRowCount());
            assertArrayEquals(new Object[]{"East", "2023", 120.0}, row(model, 0));
            assertArrayEquals(new Object[]{"West", "2024", 90.0}, row(model, 2));
        }
    }

    @Test
    public void rowColumnsAreNamedByTheLevelsOfTheirMembers() throws Exception {
        DataModel model = read(attr("[Store].[Geography].[City],[Product].[Product]")).createDataModel(null);
        assertEquals("City", model.getColumnName(0));
        assertEquals("Product", model.getColumnName(1));
        assertEquals("Sales", model.getColumnName(2));
        assertEquals(7, model.getRowCount());
        assertArrayEquals(new Object[]{"Boston", "Book", 150.0}, row(model, 0));
    }

    @Test
    public void userMdxAndFilterTakeTheParameters() throws Exception {
        TableData data = read("<Parameters><Parameter name=\"year\" value=\"2024\"/></Parameters>" + attr("")
                + "<MDX>select {[Measures].[Sales], [Measures].[Quantity]} on columns from [Sales] where ([Time].[Year].[Year].[${year}])</MDX>");
        DataModel model = data.createDataModel(Calculator.createCalculator());
        assertEquals("Quantity", model.getColumnName(1));
        assertArrayEquals(new Object[]{530.0, 27.0}, row(model, 0));

        // a formula of the filter reads the parameters the same way
        SSASQueryXMLATableData filtered = read("<Parameters><Parameter name=\"year\" value=\"2023\"/></Parameters>" + attr("[Store].[Region]")
                + "<XMLATreeNodeField field=\"[Time].[Year]\" compare=\"0\"><Value>=$year</Value></XMLATreeNodeField>");
        Calculator calculator = Calculator.createCalculator();
        calculator.set("year", "2024");
        filtered.createDataModel(calculator);
        assertEquals("select {[Measures].[Sales]} on columns, {[Store].[Region].[Region]} on rows from [Sales] where ([Time].[Year].[Year].[2024])", filtered.getMdx().trim());
        filtered.createDataModel(null);
        assertTrue(filtered.getMdx().endsWith("where ([Time].[Year].[Year].[2023])"));

        // a query the cube refuses fails the data set
        try {
            read(attr("") + "<MDX>select {[Measures].[Sales]} on columns from [Nowhere]</MDX>").createDataModel(null).getRowCount();
            fail();
        } catch (TableDataException e) {
            assertTrue(e.getMessage().contains("Nowhere"));
        }
    }
}
