package com.fr.report.cell.cellattr.core.group;

import com.fr.base.FRContext;
import com.fr.data.util.function.DataFunction;
import com.fr.data.util.function.SumFunction;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * All rows form one group whose value is a function (sum, count, …) of the column's values.
 */
public class SummaryGrouper extends RecordGrouper {

    private DataFunction function = new SumFunction();

    public DataFunction getFunction() {
        return function;
    }

    public void setFunction(DataFunction function) {
        this.function = function;
    }

    public Group[] group(DataModel model, int column, int[] rows, Calculator calculator) {
        int[] all = allRows(model, rows);
        DataFunction f;
        try {
            f = (DataFunction) function.clone();
        } catch (CloneNotSupportedException e) {
            f = function;
        }
        f.reset();
        for (int i = 0; i < all.length; i++) {
            f.addData(valueAt(model, all[i], column));
        }
        return new Group[]{new Group(f.getResult(), all)};
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            try {
                function = (DataFunction) Class.forName(reader.getAttrAsString("function", SumFunction.class.getName())).newInstance();
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Attr").attr("function", function.getClass().getName()).end();
    }

    public boolean equals(Object o) {
        return o instanceof SummaryGrouper && ComparatorUtils.equals(function.getClass(), ((SummaryGrouper) o).function.getClass());
    }

    public int hashCode() {
        return function.getClass().hashCode();
    }
}
