package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.data.AbstractDict;
import com.fr.data.Dictionary;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A dictionary over the rows of a data set: the model of each row is the value of its key column, its view that of
 * its value column, or the display formula ({@code <FormulaDisplay>=..</FormulaDisplay>}) evaluated with the
 * model as $$$. The entries of a server data set are kept while the dictionary may share them.
 */
public abstract class FormulaDisplayDictionary extends AbstractDict {

    private int keyColumnIndex = 0;
    private int valueColumnIndex = 1;
    private String formula;
    private transient List kvs;

    public abstract TableData getTableData();

    /**
     * @return the data set the dictionary reads with the calculator
     */
    protected TableData asTableData(Calculator cal) {
        return getTableData();
    }

    /**
     * @return whether the entries worked out before may serve again: those of a server data set
     */
    protected boolean isShareAvailable(Calculator cal) {
        return kvs != null && getTableData() instanceof NameTableData;
    }

    public int getKeyColumnIndex() {
        return keyColumnIndex;
    }

    public void setKeyColumnIndex(int keyColumnIndex) {
        this.keyColumnIndex = keyColumnIndex;
    }

    public int getValueColumnIndex() {
        return valueColumnIndex;
    }

    public void setValueColumnIndex(int valueColumnIndex) {
        this.valueColumnIndex = valueColumnIndex;
    }

    /**
     * @return the key column in the rows of the model: the last where the model has fewer columns
     */
    public int getKeyColumnIndex(DataModel model) throws Exception {
        return Math.min(keyColumnIndex, model.getColumnCount() - 1);
    }

    public int getValueColumnIndex(DataModel model) throws Exception {
        return Math.min(valueColumnIndex, model.getColumnCount() - 1);
    }

    public Iterator entrys(Calculator cal) {
        if (cal == null ? kvs == null : !isShareAvailable(cal)) {
            createKVS(cal == null ? Calculator.createCalculator() : cal);
        }
        List list = kvs;
        return list == null ? new ArrayList().iterator() : list.iterator();
    }

    public Object get(Object key, Calculator cal) {
        for (Iterator it = entrys(cal); it.hasNext(); ) {
            Dictionary.MV mv = (Dictionary.MV) it.next();
            if (ComparatorUtils.equals(mv.getModel(), key)) {
                return mv.getView();
            }
        }
        return null;
    }

    public void reset() {
        kvs = null;
    }

    private void createKVS(Calculator cal) {
        DataModel model = asTableData(cal).createDataModel(cal);
        kvs = new ArrayList();
        try {
            int key = getKeyColumnIndex(model);
            int value = getValueColumnIndex(model);
            for (int r = 0; r < model.getRowCount(); r++) {
                Object model4Row = model.getValueAt(r, key);
                kvs.add(new Dictionary.MV(model4Row, view(model4Row, model.getValueAt(r, value), cal)));
            }
        } catch (Exception e) {
            kvs = null;
            FRLogger.getLogger().error(e.getMessage(), e);
        } finally {
            try {
                model.release();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    private Object view(Object key, Object value, Calculator cal) {
        if (StringUtils.isEmpty(formula)) {
            return value;
        }
        cal.set("$$$", key);
        try {
            return cal.evalValue(formula);
        } catch (UtilEvalError e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return value;
        } finally {
            cal.remove("$$$");
        }
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "FormulaDisplay".equals(reader.getTagName())) {
            formula = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (StringUtils.isNotEmpty(formula)) {
            writer.startTAG("FormulaDisplay").textNode(formula).end();
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof FormulaDisplayDictionary && keyColumnIndex == ((FormulaDisplayDictionary) obj).keyColumnIndex
                && valueColumnIndex == ((FormulaDisplayDictionary) obj).valueColumnIndex
                && ComparatorUtils.equals(formula, ((FormulaDisplayDictionary) obj).formula);
    }
}
