package com.fr.report.cell;

import com.fr.base.Style;
import com.fr.js.NameJavaScriptGroup;
import com.fr.stable.CodeUtils;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;

import java.io.Serializable;

/**
 * An element that floats over the cells of a report at a distance from its top left corner.
 */
public class FloatElement implements Serializable, Cloneable {

    private UNIT leftDistance = UNIT.ZERO;
    private UNIT topDistance = UNIT.ZERO;
    private UNIT width = UNIT.ZERO;
    private UNIT height = UNIT.ZERO;
    private UNIT leftDistance_inClippedPage;
    private UNIT topDistance_inClippedPage;
    private Object value;
    private Style style = Style.DEFAULT_STYLE;
    private NameJavaScriptGroup nameHyperlinkGroup;

    public UNIT getLeftDistance() {
        return leftDistance;
    }

    public void setLeftDistance(UNIT leftDistance) {
        this.leftDistance = leftDistance;
    }

    public UNIT getTopDistance() {
        return topDistance;
    }

    public void setTopDistance(UNIT topDistance) {
        this.topDistance = topDistance;
    }

    public UNIT getWidth() {
        return width;
    }

    public void setWidth(UNIT width) {
        this.width = width;
    }

    public UNIT getHeight() {
        return height;
    }

    public void setHeight(UNIT height) {
        this.height = height;
    }

    /**
     * @return the distance from the left of the page the element is cut into
     */
    public UNIT getLeftDistance_inClippedPage() {
        return leftDistance_inClippedPage == null ? leftDistance : leftDistance_inClippedPage;
    }

    public void setLeftDistance_inClippedPage(UNIT leftDistance) {
        this.leftDistance_inClippedPage = leftDistance;
    }

    public UNIT getTopDistance_inClippedPage() {
        return topDistance_inClippedPage == null ? topDistance : topDistance_inClippedPage;
    }

    public void setTopDistance_inClippedPage(UNIT topDistance) {
        this.topDistance_inClippedPage = topDistance;
    }

    public Object getValue() {
        return value;
    }

    public Style getStyle() {
        return style;
    }

    public NameJavaScriptGroup getNameHyperlinkGroup() {
        return nameHyperlinkGroup;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * @return a copy at another place and size
     */
    public FloatElement deriveFloatElement(UNIT left, UNIT top, UNIT width, UNIT height) throws CloneNotSupportedException {
        FloatElement derived = (FloatElement) clone();
        derived.leftDistance = left;
        derived.topDistance = top;
        derived.width = width;
        derived.height = height;
        return derived;
    }

    /**
     * @return the element's value as HTML
     */
    public Tag toTag(Repository repository) {
        return new Tag("div").sub(CodeUtils.htmlEncode(Style.valueToText(value, style.getFormat())));
    }
}
