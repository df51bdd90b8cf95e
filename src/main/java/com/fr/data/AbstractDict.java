package com.fr.data;

import com.fr.general.data.Condition;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A dictionary with the condition its models must pass.
 */
public abstract class AbstractDict implements Dictionary, XMLable {

    protected Condition condition;

    public Condition getCondition() {
        return condition;
    }

    /**
     * @return the parameters of the condition
     */
    public String[] dependence(CalculatorProvider cal) {
        return condition == null ? new String[0] : condition.dependence(cal);
    }

    /**
     * The XML of a dictionary is that of its kind; the condition is read where its kind keeps it.
     */
    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }
}
