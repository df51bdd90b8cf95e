package com.fr.form.ui;

import com.fr.base.BaseScriptUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.form.data.DataBinding;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The default value of a control: a value, a formula or a column of a data set (DataBinding), written as
 * {@code <widgetValue><O>..</O></widgetValue>}.
 */
public class WidgetValue implements XMLable {

    private Object value;

    public WidgetValue() {
    }

    public WidgetValue(Object value) {
        this.value = value;
    }

    /**
     * @return the value given for the control among the results (by its name), else its default value worked out
     */
    public Object createAttrResult(WidgetValueInfo info, Calculator cal, JSONObject arbitraryResults) {
        if (info.widgetName != null && arbitraryResults.opt(info.widgetName) != null) {
            return arbitraryResults.opt(info.widgetName);
        }
        try {
            if (value instanceof Formula) {
                return cal.eval((Formula) value);
            }
        } catch (UtilEvalError e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
        return value instanceof DataBinding ? ((DataBinding) value).getValue(cal) : value;
    }

    public String[] dependence(CalculatorProvider cal) {
        return value instanceof Formula ? BaseScriptUtils.getDependenceByFormula(((Formula) value).getContent()) : new String[0];
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && GeneralXMLTools.OBJECT_TAG.equals(reader.getTagName())) {
            value = GeneralXMLTools.readObject(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("widgetValue");
        GeneralXMLTools.writeObject(writer, value);
        writer.end();
    }

    /**
     * The control a value is worked out for.
     */
    public static class WidgetValueInfo {
        private final String widgetName;

        /**
         * @param multiple and removeRepeat: how the control takes values, which a default value does not change
         */
        public WidgetValueInfo(String widgetName, boolean multiple, boolean removeRepeat) {
            this.widgetName = widgetName;
        }
    }
}
