package com.fr.chart.chartglyph;

import com.fr.chart.base.AttrContents;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.TextAttr;
import com.fr.stable.StringUtils;

import java.text.DecimalFormat;
import java.text.Format;

/**
 * The label of a data point as its conditions give it, and the text it makes of the point.
 */
public class DataPointLabelInfo {

    private String seriesLabel;
    private int position;
    private Format format;
    private Format percentFormat;
    private TextAttr textAttr;

    /**
     * Takes the label settings of the point's contents attribute.
     */
    public void setAttrContents(AttrContents contents) {
        seriesLabel = contents.getSeriesLabel();
        position = contents.getPosition();
        format = contents.getFormat();
        percentFormat = contents.getPercentFormat();
        textAttr = contents.getTextAttr();
    }

    public String getSeriesLabel() {
        return seriesLabel;
    }

    public void setSeriesLabel(String seriesLabel) {
        this.seriesLabel = seriesLabel;
    }

    public int getPosition() {
        return position;
    }

    public TextAttr getTextAttr() {
        return textAttr;
    }

    /**
     * @return the label's text for the point: ${VALUE}, ${PERCENT}, ${SERIES}, ${CATEGORY} replaced by the
     * point's, ${BR} by a line break; empty when the label has no text
     */
    public String createLabelText(DataPoint point) {
        if (StringUtils.isEmpty(seriesLabel)) {
            return "";
        }
        String value = format == null ? ChartBaseUtils.generalFormat(point.getValue()) : format.format(new Double(point.getValue()));
        String percent = (percentFormat == null ? new DecimalFormat("#.##%") : percentFormat).format(new Double(point.getPercentValue()));
        return seriesLabel.replace("${VALUE}", value).replace("${PERCENT}", percent)
                .replace("${SERIES}", String.valueOf(point.getSeriesName())).replace("${CATEGORY}", String.valueOf(point.getCategoryName()))
                .replace("${BR}", "\n");
    }
}
