package com.fr.data.impl;

import com.fr.data.Dictionary;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Iterator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The dictionaries' display values, their XML, and the layers of a tree data set.
 */
public class DictionaryTest {

    private static final String CODES = "<TableData class=\"com.fr.data.impl.EmbeddedTableData\"><Columns>"
            + "<Column name=\"ID\" class=\"java.lang.Integer\"/><Column name=\"NAME\" class=\"java.lang.String\"/>"
            + "<Column name=\"PARENT\" class=\"java.lang.Integer\"/></Columns><Rows>"
            + "<R><V>1</V><V>Office</V><N/></R><R><V>2</V><V>Stapler</V><V>1</V></R>"
            + "<R><V>3</V><V>Lamp</V><V>1</V></R><R><V>4</V><V>Bulb</V><V>3</V></R></Rows></TableData>";

    private static <T> T read(T object, String xml) throws Exception {
        XMLableReader.createXMLableReader(new ByteArrayInputStream(xml.getBytes("UTF-8"))).readXMLObject((com.fr.stable.xml.XMLReadable) object);
        return object;
    }

    @Test
    public void formulaDictionaryShowsTheValuesOfItsFormulas() {
        FormulaDictionary dict = new FormulaDictionary();
        dict.setProduceFormula("=[1, 2]");
        dict.setExcuteFormula("=SWITCH($$$, 1, \"Pen\", 2, \"Notebook\")");
        Iterator it = dict.entrys(Calculator.createCalculator());
        Dictionary.MV first = (Dictionary.MV) it.next();
        assertEquals("Pen", first.getView());
        assertEquals("Notebook", dict.get(2, Calculator.createCalculator()));

        dict.setProduceFormula("$region");
        dict.setExcuteFormula("=$lang & $$$");
        assertEquals(Arrays.asList("lang", "region"), Arrays.asList(dict.dependence(Calculator.createCalculator())));
        dict.setExcuteFormula("$lang & $$$");
        assertEquals(Arrays.asList("lang", "region"), Arrays.asList(dict.dependence(Calculator.createCalculator())));
    }

    @Test
    public void tableDataDictionaryTurnsCodesIntoNames() throws Exception {
        TableDataDictionary dict = read(new TableDataDictionary(),
                "<Dictionary><TableDataDictAttr keyColumnIndex=\"1\" valueColumnIndex=\"2\">" + CODES + "</TableDataDictAttr></Dictionary>");
        assertEquals("Lamp", dict.get(3, Calculator.createCalculator()));

    }

    @Test
    public void recursionModelGivesThePathOfEachRow() throws Exception {
        EmbeddedTableData rows = read(new EmbeddedTableData(), CODES);
        RecursionDataModel model = new RecursionDataModel(rows, 0, 2);
        Object[][] paths = model.getValuePath();
        assertArrayEquals(new Object[]{"1", null, null}, paths[0]);
        assertArrayEquals(new Object[]{"1", "3", "4"}, paths[3]);
        assertEquals(3, RecursionDataModel.getNotNullLength(paths[3]));
        assertTrue(model.hasChildren(2));
        assertFalse(model.hasChildren(1));
    }
}
