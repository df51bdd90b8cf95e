package com.fr.data.impl.multidimensional;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.bi.BIServerServlet;
import com.fr.data.condition.XMLAListField;
import com.fr.data.condition.XMLATreeNodeField;
import com.fr.data.impl.multidimensional.finebi.FineBiCubeDataModel;
import com.fr.data.impl.multidimensional.finebi.FineBiCubeDatabaseConnection;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.CodeUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.TestServer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * BI cube data sets on the stand-in BI server (stubs/com/fr/bi), run in a Jetty of its own on a free port, its
 * connections read into the datasource configuration.
 */
public class FineBITest {

    private static Server server;

    @BeforeClass
    public static void setUp() throws Exception {
        FRContext.setCurrentEnv(new Env(TestServer.webInf().getPath()));
        server = new Server(0);
        ServletContextHandler context = new ServletContextHandler(server, "/bi");
        ServletHolder holder = context.addServlet(BIServerServlet.class, "/servlet");
        holder.setInitParameter("user", "demo");
        holder.setInitParameter("password", "secret");
        server.start();
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        String xml = "<DatasourceManager><ConnectionMap>" + connection("BI", port, CodeUtils.passwordEncode("secret"))
                + connection("BIWrongPassword", port, "wrong") + "</ConnectionMap></DatasourceManager>";
        XMLableReader.createXMLableReader(new ByteArrayInputStream(xml.getBytes("UTF-8"))).readXMLObject(DatasourceManager.getInstance());
    }

    @AfterClass
    public static void tearDown() throws Exception {
        server.stop();
    }

    private static String connection(String name, int port, String password) {
        return "<Connection name=\"" + name + "\" class=\"" + FineBiCubeDatabaseConnection.class.getName() + "\">"
                + "<FINEBIDatabaseAttr hostname=\"localhost\" conport=\"" + port + "\" webname=\"bi\" servletname=\"servlet\""
                + " user=\"demo\" password=\"" + password + "\"/></Connection>";
    }

    private static FineBiCubeDatabaseConnection connection(String name) {
        return (FineBiCubeDatabaseConnection) DatasourceManager.getInstance().getConnection(name);
    }

    private static Object[] row(DataModel model, int row) throws Exception {
        Object[] values = new Object[model.getColumnCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = model.getValueAt(row, i);
        }
        return values;
    }

    @Test
    public void listsPackagesAndFieldsAndLoadsTheData() throws Exception {
        FineBiCubeDatabaseConnection bi = connection("BI");
        bi.testConnection();
        assertArrayEquals(new String[]{"Retail"}, bi.getAllCube());

        DataModel model = new FineBiCubeDataModel("Retail", "sales.region", "sales.amount,sales.quantity", null, "BI", new ParameterProvider[0]);
        assertEquals(3, model.getColumnCount());
        assertEquals("sales.region", model.getColumnName(2));
        assertEquals(3, model.getRowCount());
        assertArrayEquals(new Object[]{570.0, 27.0, "East"}, row(model, 0));
        assertArrayEquals(new Object[]{410.0, 25.0, "West"}, row(model, 2));
    }

    @Test
    public void conditionsOnTextsAndNumberRangesFilterTheRows() throws Exception {
        String xml = "<XMLAListField>"
                + "<XMLATreeNodeField field=\"sales.product\" compare=\"12\"><Value>Pen</Value></XMLATreeNodeField>"
                + "<XMLATreeNodeField field=\"sales.amount\" compare=\"12\"><Value compare=\"5\">80</Value><Value compare=\"5\">150</Value></XMLATreeNodeField>"
                + "</XMLAListField>";
        XMLATreeNodeField fields = (XMLATreeNodeField) XMLableReader.createXMLableReader(
                new ByteArrayInputStream(xml.getBytes("UTF-8"))).readXMLObject(new XMLAListField());
        DataModel model = new FineBiCubeDataModel("Retail", "sales.region", "sales.amount", fields, "BI", new ParameterProvider[0]);
        assertEquals(2, model.getRowCount());
        assertArrayEquals(new Object[]{120.0, "East"}, row(model, 0));
        assertArrayEquals(new Object[]{170.0, "West"}, row(model, 1));
    }

    @Test
    public void aTargetThePackageLacksIsLeftOut() throws Exception {
        DataModel model = new FineBiCubeDataModel("Retail", "sales.product", "sales.cost,sales.quantity", null, "BI", new ParameterProvider[0]);
        assertEquals("sales.quantity", model.getColumnName(0));
        assertArrayEquals(new Object[]{23.0, "Book"}, row(model, 0));
    }

    @Test
    public void aWrongPasswordGetsTheLoginErrorAndTheDataSetFails() throws Exception {
        try {
            connection("BIWrongPassword").testConnection();
            fail();
        } catch (Exception e) {
            assertEquals("ERROR_LOGIN", e.getMessage());
        }
        DataModel model = new FineBiCubeDataModel("Retail", "sales.region", "sales.amount", null, "BIWrongPassword", new ParameterProvider[0]);
        for (int i = 0; i < 2; i++) {
            try {
                model.getRowCount();
                fail();
            } catch (TableDataException e) {
                assertEquals("Failed to get targets of package: Retail", e.getMessage());
            }
        }
    }
}
