package com.fr.data.condition;

import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Conditions joined from left to right by and / or:
 * {@code <JoinCondition join="or"><Condition class="..">..</Condition></JoinCondition>...}, the first join unused.
 */
public class ListCondition extends AbstractCondition {

    private List<Condition> conditions = new ArrayList<Condition>();
    private List<Boolean> ors = new ArrayList<Boolean>();

    private void addCondition(boolean or, Condition condition) {
        ors.add(Boolean.valueOf(or));
        conditions.add(condition);
    }

    protected boolean passRow(DataModel model, final int row, final int column, final Calculator calculator) {
        return join(new Test() {
            public boolean pass(Condition condition) {
                return condition.evalTableData(model, new int[]{row}, column, calculator).length == 1;
            }
        });
    }

    public boolean eval(final Object value, final Calculator calculator) {
        return join(new Test() {
            public boolean pass(Condition condition) {
                return condition.eval(value, calculator);
            }
        });
    }

    private interface Test {
        boolean pass(Condition condition);
    }

    /**
     * @return the conditions joined, true when there are none
     */
    private boolean join(Test test) {
        boolean result = true;
        for (int i = 0; i < conditions.size(); i++) {
            if (i == 0) {
                result = test.pass(conditions.get(0));
            } else if (ors.get(i).booleanValue()) {
                result = result || test.pass(conditions.get(i));
            } else {
                result = result && test.pass(conditions.get(i));
            }
        }
        return result;
    }

    public String[] dependence(CalculatorProvider calculator) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < conditions.size(); i++) {
            names.addAll(Arrays.asList(conditions.get(i).dependence(calculator)));
        }
        return names.toArray(new String[names.size()]);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "JoinCondition".equals(reader.getTagName())) {
            final boolean or = "or".equals(reader.getAttrAsString("join", "and"));
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "Condition".equals(reader.getTagName())) {
                        addCondition(or, DataCoreXmlUtils.readXMLCondition(reader));
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        for (int i = 0; i < conditions.size(); i++) {
            writer.startTAG("JoinCondition").attr("join", ors.get(i).booleanValue() ? "or" : "and");
            DataCoreXmlUtils.writeXMLCondition(writer, conditions.get(i));
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        ListCondition clone = (ListCondition) super.clone();
        clone.conditions = new ArrayList<Condition>();
        for (int i = 0; i < conditions.size(); i++) {
            clone.conditions.add((Condition) conditions.get(i).clone());
        }
        clone.ors = new ArrayList<Boolean>(ors);
        return clone;
    }

    /**
     * @return the conditions in brackets, "()" when there are none
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < conditions.size(); i++) {
            if (i > 0) {
                sb.append(ors.get(i).booleanValue() ? " or " : " and ");
            }
            sb.append(conditions.get(i));
        }
        return sb.append(')').toString();
    }
}
