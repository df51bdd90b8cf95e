package com.fr.chart;

import com.fr.chart.chartglyph.ValueAxisGlyph;
import org.junit.Test;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;

/**
 * The rules of value axes' scales.
 */
public class AxisScaleTest {

    private static ValueAxisGlyph axis(double min, double max) {
        ValueAxisGlyph axis = new ValueAxisGlyph();
        axis.initMinMaxValue(min, max);
        return axis;
    }

    @Test
    public void theRangeRunsInRoundStepsPastTheDataAndHoldsZero() {
        ValueAxisGlyph axis = axis(-13, 87);
        assertEquals(20, axis.getMainUnit(), 0);
        assertEquals(-20, axis.getMinValue(), 0);
        assertEquals(100, axis.getMaxValue(), 0);
        assertEquals(4, axis.getSecUnit(), 1E-9);
        ValueAxisGlyph positive = axis(30, 70);
        assertEquals(0, positive.getMinValue(), 0);
        assertEquals(80, positive.getMaxValue(), 0);
        assertEquals(1, axis(0, 0).getMaxValue(), 0);
    }

    @Test
    public void customSettingsAreKept() {
        ValueAxisGlyph axis = new ValueAxisGlyph();
        axis.setCustomMaxValue(true);
        axis.setMaxValue(1000);
        axis.setCustomMainUnit(true);
        axis.setMainUnit(new BigDecimal("250"));
        axis.initMinMaxValue(0, 87);
        assertEquals(1000, axis.getMaxValue(), 0);
        assertEquals(250, axis.getMainUnit(), 0);
    }

    @Test
    public void logAndPercentageAxes() {
        ValueAxisGlyph log = new ValueAxisGlyph();
        log.setLog(true);
        log.initMinMaxValue(3, 900);
        assertEquals(1, log.getMinValue(), 0);
        assertEquals(1000, log.getMaxValue(), 0);
        assertEquals(10, log.getMainUnit(), 0);
        ValueAxisGlyph percentage = new ValueAxisGlyph();
        percentage.setPercentage(true);
        percentage.initMinMaxValue(0.1, 0.3);
        assertEquals(1, percentage.getMaxValue(), 0);
        assertEquals("25%", percentage.value2String(0.25));
    }

    @Test(timeout = 10000)
    public void logAxisWithAMainUnitOfOneKeepsTheLinearTickCount() {
        ValueAxisGlyph log = new ValueAxisGlyph();
        log.setLog(true);
        log.setCustomMainUnit(true);
        log.setMainUnit(new BigDecimal("1"));
        log.initMinMaxValue(3, 900);
        assertEquals(1, log.getTickSamplingTime());
    }
}
