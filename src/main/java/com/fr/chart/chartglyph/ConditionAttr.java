package com.fr.chart.chartglyph;

import com.fr.base.FRContext;
import com.fr.chart.base.DataSeriesCondition;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Attributes of data series (colours, line styles, labels…) with the condition on the series' index that
 * chooses the series they are given; the plot's default attributes have no condition.
 */
public class ConditionAttr implements XMLable, Cloneable {

    private String name = "";
    private Condition condition;
    private List attrs = new ArrayList();

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    public void addDataSeriesCondition(DataSeriesCondition attr) {
        attrs.add(attr);
    }

    /**
     * @return the attribute of the class this holds, null when it holds none
     */
    public DataSeriesCondition getExisted(Class clazz) {
        for (int i = 0; i < attrs.size(); i++) {
            if (clazz.isInstance(attrs.get(i))) {
                return (DataSeriesCondition) attrs.get(i);
            }
        }
        return null;
    }

    public void remove(Class clazz) {
        DataSeriesCondition attr = getExisted(clazz);
        if (attr != null) {
            attrs.remove(attr);
        }
    }

    public void remove(DataSeriesCondition attr) {
        attrs.remove(attr);
    }

    /**
     * @return whether the condition chooses the series of the index; one without a condition chooses none
     */
    public boolean isMatch(int seriesIndex, Calculator calculator) {
        return condition != null && condition.eval(new Integer(seriesIndex), calculator);
    }

    /**
     * Hands the condition to the change of columns or rows, which rewrites the cells its formulas name.
     */
    public void modFormulaString(MOD_COLUMN_ROW mod) {
        if (condition != null) {
            mod.mod_object(condition);
        }
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            name = reader.getAttrAsString("name", "");
        } else if ("Attr".equals(reader.getTagName())) {
            readAttr(reader, reader.getAttrAsString("class", null));
        } else if ("Condition".equals(reader.getTagName())) {
            condition = DataCoreXmlUtils.readXMLCondition(reader);
        }
    }

    /**
     * Reads the attribute of the class from the element it writes within the Attr element.
     */
    private void readAttr(XMLableReader reader, final String className) {
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    try {
                        attrs.add(reader.readXMLObject((XMLable) Class.forName(className).newInstance()));
                    } catch (Exception e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                    }
                }
            }
        });
    }

    /**
     * Writes the name, the attributes and the condition into the element the caller has started.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.attr("name", name);
        for (int i = 0; i < attrs.size(); i++) {
            GeneralXMLTools.writeXMLable(writer, (XMLable) attrs.get(i), "Attr");
        }
        if (condition != null) {
            DataCoreXmlUtils.writeXMLCondition(writer, condition);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        ConditionAttr cloned = (ConditionAttr) super.clone();
        cloned.attrs = new ArrayList();
        for (int i = 0; i < attrs.size(); i++) {
            cloned.attrs.add(((DataSeriesCondition) attrs.get(i)).clone());
        }
        if (condition != null) {
            cloned.condition = (Condition) condition.clone();
        }
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof ConditionAttr && o.getClass() == getClass() && ComparatorUtils.equals(((ConditionAttr) o).name, name)
                && ComparatorUtils.equals(((ConditionAttr) o).attrs, attrs)
                && ComparatorUtils.equals(String.valueOf(((ConditionAttr) o).condition), String.valueOf(condition));
    }
}
