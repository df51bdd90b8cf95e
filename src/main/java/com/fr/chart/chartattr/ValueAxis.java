package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.chart.chartglyph.ChartAlertValueGlyph;
import com.fr.chart.chartglyph.ValueAxisGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * An axis of values, on the left of a plot unless it is placed elsewhere, with grid lines; linear or
 * logarithmic, of values or of their shares (percentage), its numbers shown in a unit, with alert lines.
 */
public class ValueAxis extends Axis {

    private static final int LEFT = 2;

    private List alertValues = new ArrayList();
    private boolean log = false;
    private boolean percentage = false;
    private String showUnit;

    public ValueAxis() {
        setPosition(LEFT);
        setMainGridStyle(1);
        setMainGridColor(new Color(230, 230, 230));
    }

    public boolean isLog() {
        return log;
    }

    public void setLog(boolean log) {
        this.log = log;
    }

    public boolean isPercentage() {
        return percentage;
    }

    public void setPercentage(boolean percentage) {
        this.percentage = percentage;
    }

    public ChartAlertValue[] getAlertValues() {
        return (ChartAlertValue[]) alertValues.toArray(new ChartAlertValue[alertValues.size()]);
    }

    /**
     * @return the axis's glyph with its settings and alert lines; the plot sets its range from the data
     */
    public AxisGlyph createAxisGlyph(ChartData plotData) {
        ValueAxisGlyph glyph = new ValueAxisGlyph();
        initAxisGlyph(glyph);
        glyph.setLog(log);
        glyph.setPercentage(percentage);
        glyph.setShowUnit(showUnit);
        ChartAlertValueGlyph[] alerts = new ChartAlertValueGlyph[alertValues.size()];
        for (int i = 0; i < alerts.length; i++) {
            ChartAlertValue alert = (ChartAlertValue) alertValues.get(i);
            alerts[i] = new ChartAlertValueGlyph(glyph, alert.getAlertValueFormula(), alert.getAlertContent(), alert.getAlertFont(),
                    alert.getAlertPosition(), alert.getLineColor().getSeriesColor(), alert.getLineStyle().getLineStyle(), alert.getAlertLineAlpha());
        }
        glyph.setAlertValues(alerts);
        return glyph;
    }

    public void dealFormula(Calculator calculator) {
        super.dealFormula(calculator);
        for (int i = 0; i < alertValues.size(); i++) {
            ((ChartAlertValue) alertValues.get(i)).dealFormula(calculator);
        }
    }

    public void buidExecuteSequenceList(List sequence, Calculator calculator) {
        super.buidExecuteSequenceList(sequence, calculator);
        for (int i = 0; i < alertValues.size(); i++) {
            ((ChartAlertValue) alertValues.get(i)).buidExecuteSequenceList(sequence, calculator);
        }
    }

    public void modFormulaString(MOD_COLUMN_ROW mod) {
        super.modFormulaString(mod);
        for (int i = 0; i < alertValues.size(); i++) {
            ((ChartAlertValue) alertValues.get(i)).modFormulaString(mod);
        }
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("ValueAxisAttr".equals(tagName)) {
            log = reader.getAttrAsBoolean("isLog", false);
            percentage = reader.getAttrAsBoolean("isPercentage", false);
            showUnit = reader.getAttrAsString("showUnit", null);
        } else if ("AlertList".equals(tagName)) {
            alertValues.clear();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && ChartAlertValue.XML_TAG.equals(reader.getTagName())) {
                        alertValues.add(reader.readXMLObject(new ChartAlertValue()));
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("ValueAxisAttr").attr("isLog", log).attr("isPercentage", percentage).attr("showUnit", showUnit).end();
        if (!alertValues.isEmpty()) {
            writer.startTAG("AlertList");
            for (int i = 0; i < alertValues.size(); i++) {
                ((ChartAlertValue) alertValues.get(i)).writeXML(writer);
            }
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        ValueAxis cloned = (ValueAxis) super.clone();
        cloned.alertValues = new ArrayList();
        for (int i = 0; i < alertValues.size(); i++) {
            cloned.alertValues.add(((ChartAlertValue) alertValues.get(i)).clone());
        }
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof ValueAxis && super.equals(o) && ((ValueAxis) o).log == log && ((ValueAxis) o).percentage == percentage
                && ComparatorUtils.equals(((ValueAxis) o).showUnit, showUnit) && ComparatorUtils.equals(((ValueAxis) o).alertValues, alertValues);
    }
}
