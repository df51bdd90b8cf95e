package com.fr.data.condition;

import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.general.data.Condition;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The filters of data columns, read from their XML.
 */
public class ConditionTest {

    private static Condition read(String xml) throws Exception {
        return DataCoreXmlUtils.readXMLCondition(XMLableReader.createXMLableReader(new ByteArrayInputStream(xml.getBytes("UTF-8"))));
    }

    private static EmbeddedTableData orders() {
        EmbeddedTableData data = new EmbeddedTableData();
        data.addColumn("REGION", String.class);
        data.addColumn("AMOUNT", BigDecimal.class);
        data.addRow(Arrays.asList(new Object[]{"East", new BigDecimal("10.50")}));
        data.addRow(Arrays.asList(new Object[]{"West", new BigDecimal("300")}));
        data.addRow(Arrays.asList(new Object[]{"East", new BigDecimal("99")}));
        return data;
    }

    @Test
    public void columnComparedWithFormulaOrText() throws Exception {
        Calculator cal = Calculator.createCalculator();
        cal.set("area", "East");
        Condition byParameter = read("<Condition class=\"com.fr.data.condition.CommonCondition\" columnName=\"region\" op=\"==\" value=\"=$area\"/>");
        assertArrayEquals(new int[]{0, 2}, byParameter.evalTableData(orders(), null, 1, cal));
        assertArrayEquals(new String[]{"area"}, byParameter.dependence(cal));

        Condition amount = read("<Condition class=\"com.fr.data.condition.CommonCondition\" op=\"&gt;=\" value=\"99\"/>");
        assertArrayEquals(new int[]{2}, amount.evalTableData(orders(), new int[]{0, 2}, 1, cal));
        assertTrue(amount.eval(Integer.valueOf(100), cal));
        assertFalse(amount.eval(new BigDecimal("98.9"), cal));
    }

    @Test
    public void listJoinsFromLeftAndKeepsItsXml() throws Exception {
        String xml = "<Condition class=\"com.fr.data.condition.ListCondition\">"
                + "<JoinCondition join=\"and\"><Condition class=\"com.fr.data.condition.CommonCondition\" columnName=\"REGION\" op=\"==\" value=\"West\"/></JoinCondition>"
                + "<JoinCondition join=\"or\"><Condition class=\"com.fr.data.condition.CommonCondition\" columnName=\"AMOUNT\" op=\"&lt;\" value=\"50\"/></JoinCondition>"
                + "</Condition>";
        Condition condition = read(xml);
        Calculator cal = Calculator.createCalculator();
        assertArrayEquals(new int[]{0, 1}, condition.evalTableData(orders(), null, 0, cal));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        DataCoreXmlUtils.writeXMLCondition(writer, (Condition) condition.clone());
        writer.flush();
        Condition copy = read(out.toString("UTF-8"));
        assertEquals(condition.toString(), copy.toString());
        assertArrayEquals(new int[]{0, 1}, copy.evalTableData(orders(), null, 0, cal));
    }
}
