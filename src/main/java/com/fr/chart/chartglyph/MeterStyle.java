package com.fr.chart.chartglyph;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Formula;
import com.fr.base.Utils;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.TextAttr;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

/**
 * How a meter shows its value: the range from its start to its end value (formulas), its bands, the units,
 * the look of the value and the units, and how far its needle turns.
 */
public class MeterStyle implements XMLable, Cloneable {

    public static final String XML_TAG = "MeterStyle";

    private static final float VALUE_FONT_SIZE = 20f;

    private Formula startValue = new Formula("0");
    private Formula endValue = new Formula("100");
    private List intervals = new ArrayList();
    private String units = "";
    private TextAttr valueTextAttr = new TextAttr(FRFont.getInstance("SansSerif", Font.BOLD, VALUE_FONT_SIZE));
    private TextAttr unitTextAttr = new TextAttr();
    private int maxArrowAngle = 180;
    private boolean tickLabelsVisible = true;

    /**
     * A new style ranges from 0 to 100 in three bands: green, yellow, red.
     */
    public MeterStyle() {
        intervals.add(new MeterInterval("", 0, 60, new Color(118, 218, 145)));
        intervals.add(new MeterInterval("", 60, 80, new Color(248, 203, 127)));
        intervals.add(new MeterInterval("", 80, 100, new Color(248, 149, 136)));
    }

    /**
     * @return the start of the range: its formula's result, or the number it writes
     */
    public double getStartValueResult() {
        Number number = ChartBaseUtils.formula2Number(startValue);
        return number == null ? 0 : number.doubleValue();
    }

    /**
     * @return the end of the range: its formula's result, or the number it writes
     */
    public double getEndValueFormula() {
        Number number = ChartBaseUtils.formula2Number(endValue);
        return number == null ? 0 : number.doubleValue();
    }

    public int getIntervalCount() {
        return intervals.size();
    }

    public MeterInterval getInterval(int index) {
        return (MeterInterval) intervals.get(index);
    }

    public String getUnits() {
        return units;
    }

    public TextAttr getValueTextAttr() {
        return valueTextAttr;
    }

    public TextAttr getUnitTextAttr() {
        return unitTextAttr;
    }

    public void setMaxArrowAngle(int maxArrowAngle) {
        this.maxArrowAngle = maxArrowAngle;
    }

    public void setTickLabelsVisible(boolean tickLabelsVisible) {
        this.tickLabelsVisible = tickLabelsVisible;
    }

    /**
     * Evaluates the formulas of the range with the calculator.
     */
    public void dealFormula(Calculator calculator) {
        Utils.dealFormulaValue(startValue, calculator);
        Utils.dealFormulaValue(endValue, calculator);
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            startValue = new Formula(reader.getAttrAsString("startValue", "0"));
            endValue = new Formula(reader.getAttrAsString("endValue", "100"));
            units = reader.getAttrAsString("units", "");
            maxArrowAngle = reader.getAttrAsInt("maxArrowAngle", 180);
            tickLabelsVisible = reader.getAttrAsBoolean("tickLabelsVisible", true);
            return;
        }
        String tagName = reader.getTagName();
        if ("IntervalList".equals(tagName)) {
            intervals.clear();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && MeterInterval.XML_TAG.equals(reader.getTagName())) {
                        intervals.add(reader.readXMLObject(new MeterInterval()));
                    }
                }
            });
        } else if ("ValueTextAttr".equals(tagName) || "UnitTextAttr".equals(tagName)) {
            final boolean value = "ValueTextAttr".equals(tagName);
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && BaseXMLUtils.FONT_TAG.equals(reader.getTagName())) {
                        (value ? valueTextAttr : unitTextAttr).setFRFont(BaseXMLUtils.readFRFont(reader));
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("startValue", startValue.getContent()).attr("endValue", endValue.getContent())
                .attr("units", units).attr("maxArrowAngle", maxArrowAngle).attr("tickLabelsVisible", tickLabelsVisible);
        writer.startTAG("IntervalList");
        for (int i = 0; i < intervals.size(); i++) {
            getInterval(i).writeXML(writer);
        }
        writer.end();
        writer.startTAG("ValueTextAttr");
        BaseXMLUtils.writeFRFont(writer, valueTextAttr.getFRFont());
        writer.end();
        writer.startTAG("UnitTextAttr");
        BaseXMLUtils.writeFRFont(writer, unitTextAttr.getFRFont());
        writer.end();
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        MeterStyle cloned = (MeterStyle) super.clone();
        cloned.startValue = (Formula) startValue.clone();
        cloned.endValue = (Formula) endValue.clone();
        cloned.intervals = new ArrayList();
        for (int i = 0; i < intervals.size(); i++) {
            cloned.intervals.add(getInterval(i).clone());
        }
        cloned.valueTextAttr = (TextAttr) valueTextAttr.clone();
        cloned.unitTextAttr = (TextAttr) unitTextAttr.clone();
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof MeterStyle && ComparatorUtils.equals(((MeterStyle) o).startValue, startValue)
                && ComparatorUtils.equals(((MeterStyle) o).endValue, endValue) && ComparatorUtils.equals(((MeterStyle) o).intervals, intervals)
                && ComparatorUtils.equals(((MeterStyle) o).units, units) && ((MeterStyle) o).maxArrowAngle == maxArrowAngle
                && ((MeterStyle) o).tickLabelsVisible == tickLabelsVisible;
    }
}
