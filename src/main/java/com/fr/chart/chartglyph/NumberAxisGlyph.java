package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartBaseUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * An axis of numbers: linear or logarithmic, of values or of their shares at each category (percentage), its
 * numbers shown in a unit, with alert lines. Without custom settings its range and main unit are chosen to
 * hold the data in round steps.
 */
public abstract class NumberAxisGlyph extends AxisGlyph {

    private static final double SECOND_UNITS = 5;

    protected double maxLeftAlert;
    protected double maxRightAlert;
    private ChartAlertValueGlyph[] alertValues = new ChartAlertValueGlyph[0];
    private boolean log = false;
    private double baseLog = 10;
    private boolean percentage = false;
    private String showUnit;

    public ChartAlertValueGlyph[] getAlertValues() {
        return alertValues;
    }

    public void setAlertValues(ChartAlertValueGlyph[] alertValues) {
        this.alertValues = alertValues;
    }

    public boolean isLog() {
        return log;
    }

    public void setLog(boolean log) {
        this.log = log;
    }

    public double getBaseLog() {
        return baseLog;
    }

    public boolean isPercentage() {
        return percentage;
    }

    public void setPercentage(boolean percentage) {
        this.percentage = percentage;
    }

    public String getShowUnit() {
        return showUnit;
    }

    public void setShowUnit(String showUnit) {
        this.showUnit = showUnit;
    }

    /**
     * Sets the range that holds the data from min to max, keeping what is custom: the main unit is a round
     * step of the range, the bounds the steps at or past the data (0 stays in the range), the minor unit a
     * fifth of the main one. A logarithmic axis runs between powers of its base; a percentage axis from 0 to 1.
     */
    public void initMinMaxValue(double min, double max) {
        if (percentage) {
            min = Math.min(0, min);
            max = Math.max(1, max);
        }
        if (log) {
            if (!isCustomMainUnit()) {
                mainUnit = new BigDecimal(Double.toString(baseLog));
            }
            if (!isCustomMinValue()) {
                minValue = min > 0 ? Math.pow(baseLog, Math.floor(Math.log(min) / Math.log(baseLog))) : 1;
            }
            if (!isCustomMaxValue()) {
                maxValue = Math.pow(baseLog, Math.ceil(Math.log(Math.max(max, minValue * baseLog)) / Math.log(baseLog)));
            }
        } else {
            double low = isCustomMinValue() ? minValue : Math.min(0, min);
            double high = isCustomMaxValue() ? maxValue : Math.max(0, max);
            if (!isCustomMainUnit()) {
                mainUnit = AxisHelper.calculateIncrement(low, high);
            }
            if (!isCustomMinValue()) {
                minValue = BigDecimal.valueOf(low).divide(mainUnit, 0, RoundingMode.FLOOR).multiply(mainUnit).doubleValue();
            }
            if (!isCustomMaxValue()) {
                maxValue = BigDecimal.valueOf(high).divide(mainUnit, 0, RoundingMode.CEILING).multiply(mainUnit).doubleValue();
                if (maxValue <= minValue) {
                    maxValue = minValue + getMainUnit();
                }
            }
        }
        if (!isCustomSecUnit()) {
            setSecUnit(getMainUnit() / SECOND_UNITS);
        }
    }

    /**
     * @return the label of the value: in the axis's format, as a share on a percentage axis, else as charts
     * write numbers
     */
    public String value2String(double value) {
        if (format != null) {
            return format.format(new Double(value));
        }
        return percentage ? new DecimalFormat("#.##%").format(value) : ChartBaseUtils.generalFormat(value);
    }

    public JSONObject toJSONObject(Repository repository) throws JSONException {
        return super.toJSONObject(repository).put("isLog", log).put("isPercentage", percentage).put("showUnit", showUnit);
    }
}
