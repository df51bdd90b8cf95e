package com.fr.adhoc.report;

import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.general.FRFont;
import com.fr.stable.unit.OLDPIX;
import com.fr.stable.unit.UNIT;

import java.awt.Color;
import java.awt.Font;

/**
 * The look of a simple ad-hoc report: a bold centred title over a grid whose header and sums are bold on grey.
 */
public class SimpleADHOCStyle {

    private static final Color GREY = new Color(0xDDDDDD);

    private static Style bordered(Style style) {
        return style.deriveBorder(1, Color.black, 1, Color.black, 1, Color.black, 1, Color.black);
    }

    public UNIT getRowTitleHeight() {
        return new OLDPIX(32);
    }

    public UNIT getColumnWidth() {
        return new OLDPIX(110);
    }

    public Style getTitleStyle() {
        return Style.DEFAULT_STYLE.deriveFRFont(FRFont.getInstance("SansSerif", Font.BOLD, 14))
                .deriveHorizontalAlignment(Style.CENTER);
    }

    public Style getSubTitleStyle() {
        return Style.DEFAULT_STYLE.deriveHorizontalAlignment(Style.CENTER);
    }

    public Style getReportHeaderStyle() {
        return bordered(Style.DEFAULT_STYLE.deriveFRFont(FRFont.getInstance("SansSerif", Font.BOLD, 10))
                .deriveBackground(ColorBackground.getInstance(GREY)));
    }

    public Style getReportCotentStyle() {
        return bordered(Style.DEFAULT_STYLE);
    }

    public Style getSummaryStyle() {
        return getReportHeaderStyle();
    }
}
