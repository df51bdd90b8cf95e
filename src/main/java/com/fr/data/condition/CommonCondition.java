package com.fr.data.condition;

import com.fr.base.BaseScriptUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.data.core.DataCoreUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.math.BigDecimal;

/**
 * A column compared with a value: {@code <Condition class="..CommonCondition" columnName="REGION" op="==" value="=$area"/>}.
 * The column is the one tested where the condition names none; a value written with a leading = is a formula;
 * op is one of == != &gt; &gt;= &lt; &lt;=.
 */
public class CommonCondition extends AbstractCondition {

    private String columnName;
    private String op = "==";
    private Object value;

    public CommonCondition() {
    }

    public CommonCondition(String columnName, String op, Object value) {
        this.columnName = columnName;
        this.op = op;
        this.value = value;
    }

    protected boolean passRow(DataModel model, int row, int column, Calculator calculator) throws TableDataException {
        int index = StringUtils.isEmpty(columnName) ? column : DataCoreUtils.getColumnIndexByName(model, columnName);
        return index >= 0 && eval(model.getValueAt(row, index), calculator);
    }

    public boolean eval(Object v, Calculator calculator) {
        Object target = value;
        if (value instanceof Formula) {
            try {
                target = calculator.evalValue((Formula) value);
            } catch (UtilEvalError e) {
                FRContext.getLogger().error(e.getMessage(), e);
                return false;
            }
        }
        if ("==".equals(op)) {
            return compare(v, target) == 0;
        } else if ("!=".equals(op)) {
            return compare(v, target) != 0;
        } else if (">".equals(op)) {
            return compare(v, target) > 0;
        } else if (">=".equals(op)) {
            return compare(v, target) >= 0;
        } else if ("<".equals(op)) {
            return compare(v, target) < 0;
        }
        return compare(v, target) <= 0;
    }

    /**
     * A number compares with a text by the number that the text writes.
     */
    private static int compare(Object v, Object target) {
        try {
            if (v instanceof Number && target instanceof String) {
                target = new BigDecimal(((String) target).trim());
            } else if (v instanceof String && target instanceof Number) {
                v = new BigDecimal(((String) v).trim());
            }
        } catch (NumberFormatException e) {
            // compared as they are
        }
        return ComparatorUtils.compare(v, target);
    }

    public String[] dependence(CalculatorProvider calculator) {
        return value instanceof Formula ? BaseScriptUtils.getDependenceByFormula(((Formula) value).getContent()) : new String[0];
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            columnName = reader.getAttrAsString("columnName", null);
            op = reader.getAttrAsString("op", op);
            String text = reader.getAttrAsString("value", null);
            value = text != null && text.startsWith("=") ? new Formula(text) : text;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("columnName", columnName).attr("op", op).attr("value", value == null ? null : value.toString());
    }

    public String toString() {
        return (columnName == null ? "" : columnName) + " " + op + " " + value;
    }
}
