package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.DataSeriesCondition;
import com.fr.chart.base.LineStyleInfo;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * The attributes of a plot's series: the conditional attributes, each given to the series its condition
 * chooses, and the default attributes for the rest. An attribute neither gives is the attribute class's
 * default; a colour or a fill then takes the series' colour of the plot's palette.
 */
public class ConditionCollection implements XMLable, Cloneable {

    public static final String XML_TAG = "NewSeriesCollection";

    private ConditionAttr defaultAttr = new ConditionAttr();
    private List conditionAttrs = new ArrayList();
    private transient Calculator calculator;

    public ConditionAttr getDefaultAttr() {
        return defaultAttr;
    }

    public void setDefaultAttr(ConditionAttr defaultAttr) {
        this.defaultAttr = defaultAttr;
    }

    public int getConditionAttrSize() {
        return conditionAttrs.size();
    }

    public ConditionAttr getConditionAttr(int index) {
        return (ConditionAttr) conditionAttrs.get(index);
    }

    public void addConditionAttr(ConditionAttr attr) {
        conditionAttrs.add(attr);
    }

    public void clearConditionAttr() {
        conditionAttrs.clear();
    }

    /**
     * @return the attribute of the class the series of the index is given, its colour where it takes the
     * default being the colour given
     */
    public DataSeriesCondition getDataSeriesCondition(Class clazz, int seriesIndex, Color defaultColor) {
        for (int i = 0; i < conditionAttrs.size(); i++) {
            ConditionAttr attr = getConditionAttr(i);
            if (attr.isMatch(seriesIndex, getCalculator()) && attr.getExisted(clazz) != null) {
                return attr.getExisted(clazz);
            }
        }
        if (defaultAttr != null && defaultAttr.getExisted(clazz) != null) {
            return defaultAttr.getExisted(clazz);
        }
        if (clazz == AttrColor.class) {
            return new AttrColor(defaultColor);
        } else if (clazz == AttrBackground.class) {
            return new AttrBackground(defaultColor == null ? null : ColorBackground.getInstance(defaultColor));
        }
        try {
            return (DataSeriesCondition) clazz.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public DataSeriesCondition getDataSeriesCondition(Class clazz, int seriesIndex) {
        return getDataSeriesCondition(clazz, seriesIndex, (Color) null);
    }

    public DataSeriesCondition getDataSeriesCondition(Class clazz, DataSeries series) {
        return getDataSeriesCondition(clazz, series.getSeriesIndex());
    }

    public DataSeriesCondition getDataSeriesCondition(Class clazz, DataSeries series, Color[] colors) {
        return getDataSeriesCondition(clazz, series.getSeriesIndex(), colors);
    }

    public DataSeriesCondition getDataSeriesCondition(Class clazz, DataPoint point, Color[] colors) {
        return getDataSeriesCondition(clazz, point.getSeriesIndex(), colors);
    }

    private DataSeriesCondition getDataSeriesCondition(Class clazz, int seriesIndex, Color[] colors) {
        Color color = colors == null || colors.length == 0 ? null : colors[seriesIndex % colors.length];
        return getDataSeriesCondition(clazz, seriesIndex, color);
    }

    /**
     * @return the attributes given the series: the first conditional attributes that choose it, else the default
     */
    public ConditionAttr getAttrByResult(DataSeries series) {
        for (int i = 0; i < conditionAttrs.size(); i++) {
            if (getConditionAttr(i).isMatch(series.getSeriesIndex(), getCalculator())) {
                return getConditionAttr(i);
            }
        }
        return defaultAttr;
    }

    /**
     * Gives the label of the point its settings.
     */
    public void changeStyleConditionWithInfo(DataPointLabelInfo info, DataPoint point, Color[] colors) {
        info.setAttrContents((AttrContents) getDataSeriesCondition(AttrContents.class, point, colors));
    }

    /**
     * Gives the label glyph of the point its text's look.
     */
    public void changeStyleConditionWithInfo(TextGlyph label, DataPoint point, Color[] colors) {
        label.setTextAttr(((AttrContents) getDataSeriesCondition(AttrContents.class, point, colors)).getTextAttr());
    }

    /**
     * Gives the line of the series its colour, style and opacity.
     */
    public void changeStyleConditionWithInfo(LineStyleInfo info, DataSeries series, Color[] colors) {
        info.setAttrLineColor((AttrColor) getDataSeriesCondition(AttrColor.class, series, colors));
        info.setAttrLineStyle((AttrLineStyle) getDataSeriesCondition(AttrLineStyle.class, series, colors));
        info.setSeriesAttrAlpha((AttrAlpha) getDataSeriesCondition(AttrAlpha.class, series, colors));
    }

    /**
     * Keeps the calculator of the report the conditions' formulas are evaluated with.
     */
    public void dealFormula(Calculator calculator) {
        this.calculator = calculator;
    }

    /**
     * The conditions are evaluated as the series are drawn, not in the report's sequence of formulas.
     */
    public void buidExecuteSequenceList(List sequence, Calculator calculator) {
    }

    public void modFormulaString(MOD_COLUMN_ROW mod) {
        for (int i = 0; i < conditionAttrs.size(); i++) {
            getConditionAttr(i).modFormulaString(mod);
        }
    }

    private Calculator getCalculator() {
        return calculator == null ? Calculator.createCalculator() : calculator;
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("DefaultAttr".equals(tagName)) {
            defaultAttr = (ConditionAttr) GeneralXMLTools.readXMLable(reader);
        } else if ("ConditionAttrList".equals(tagName)) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "ConditionAttr".equals(reader.getTagName())) {
                        conditionAttrs.add(GeneralXMLTools.readXMLable(reader));
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        GeneralXMLTools.writeXMLable(writer, defaultAttr, "DefaultAttr");
        if (!conditionAttrs.isEmpty()) {
            writer.startTAG("ConditionAttrList");
            for (int i = 0; i < conditionAttrs.size(); i++) {
                GeneralXMLTools.writeXMLable(writer, getConditionAttr(i), "ConditionAttr");
            }
            writer.end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        ConditionCollection cloned = (ConditionCollection) super.clone();
        if (defaultAttr != null) {
            cloned.defaultAttr = (ConditionAttr) defaultAttr.clone();
        }
        cloned.conditionAttrs = new ArrayList();
        for (int i = 0; i < conditionAttrs.size(); i++) {
            cloned.conditionAttrs.add(getConditionAttr(i).clone());
        }
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof ConditionCollection && ComparatorUtils.equals(((ConditionCollection) o).defaultAttr, defaultAttr)
                && ComparatorUtils.equals(((ConditionCollection) o).conditionAttrs, conditionAttrs);
    }
}
