package com.fr.form.ui;

import com.fr.base.Style;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.Serializable;

/**
 * A control of a form or a data entry cell. Written as {@code <Widget class=".." widgetName=".."/>}.
 */
public abstract class Widget implements XMLable, Serializable, Cloneable {

    protected String widgetName;

    public String getWidgetName() {
        return widgetName;
    }

    /**
     * @return whether the control edits a value
     */
    public boolean isEditor() {
        return false;
    }

    /**
     * @return the configuration the web client builds the control from
     */
    public abstract JSONObject createJSONConfig(Repository repository, Calculator calculator) throws JSONException;

    /**
     * @return the value as the web client's configuration holds it
     */
    public Object value2Config(Object value, Calculator calculator) {
        return value;
    }

    /**
     * @return the control showing the value drawn as an image of the size, in the style of its cell
     */
    public BufferedImage toImage(Object value, int width, int height, Style style) {
        BufferedImage image = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.GRAY);
        g.drawRect(0, 0, width - 1, height - 1);
        g.setColor(Color.BLACK);
        g.setFont(style.getFRFont());
        g.drawString(Style.valueToText(value, style.getFormat()), 2, height - g.getFontMetrics().getDescent() - 2);
        g.dispose();
        return image;
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            widgetName = reader.getAttrAsString("widgetName", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (widgetName != null) {
            writer.attr("widgetName", widgetName);
        }
    }
}
