/*
 * Paints a small square legend icon from three optional parts: a line style, a background and a
 * marker, all blended at the icon's alpha. It reads and writes them as XML, deep-copies them on
 * clone, and sends them to the client as JSON. paint draws into a side×side square at the current
 * origin, so callers translate first.
 */
package com.fr.chart.chartglyph;

import com.fr.base.BaseXMLUtils;
import com.fr.base.GraphHelper;
import com.fr.base.background.ColorBackground;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Line2D;

/**
 * 图例类
 */
public class LineMarkerIcon implements XMLable {


    private static final long serialVersionUID = -888457366895932017L;
    public static final String XML_TAG = "LineMarkerIcon";
    // 0表示没有线
    private int lineStyle = 0;
    private Background background;
    private Marker marker = null;
    /**
     * 透明度.
     */
    private float alpha = 1.0f;

    public LineMarkerIcon() {

    }

    public LineMarkerIcon(Background bgrd, int lineStyle, Marker marker) {
        setBackground(bgrd);
        setLineStyle(lineStyle);
        setMarker(marker);
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setBackground(Background bgrd) {
        this.background = bgrd;
    }

    public Background getBackground() {
        return background;
    }

    public void setLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
    }

    public int getLineStyle() {
        return lineStyle;
    }

    public void paint(Graphics g, int side) {
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        // The composite and paint are saved so the alpha blend and any fills do not leak to later
        // drawing on the same Graphics.
        Composite oldComposite = ((Graphics2D) g2d).getComposite();
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));

        boolean needFill = true;

        // A line needs both a style and a background; it runs across the middle of the square,
        // taking the marker's background colour when the marker has one.
        if (getLineStyle() != 0 && background != null) {
            Stroke oldStroke = g2d.getStroke();
            g2d.setStroke(GraphHelper.getStroke(getLineStyle()));
            Background tmp = background;
            if (getMarker() != null && getMarker().getBackground() != null) {
                tmp = getMarker().getBackground();
            }

            tmp.drawWithGradientLine(g2d, new Line2D.Double(0, side / 2d, side, side / 2d));
            needFill = false;
            g2d.setStroke(oldStroke);
        }

        if (getMarker() != null) {
            // The marker is centred in the square, on top of any line.
            getMarker().paint(g2d, side / 2d, side / 2d);
            needFill = false;
        }
        // The full square is filled with the background only when neither a line nor a marker was
        // drawn.
        if (needFill && background != null) {
            background.paint(g2d, new Rectangle(0, 0, side, side));
        }

        g2d.setComposite(oldComposite);
        g2d.setPaint(oldPaint);
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String name = reader.getTagName();
            if (name.equals("Attr")) {
                this.setAlpha(reader.getAttrAsFloat("alpha", 1.0f));
                setLineStyle(reader.getAttrAsInt("lineStyle", 0));
                String color = reader.getAttrAsString("color", null);
                if (color != null) {
                    // A legacy colour attribute is read as a packed ARGB integer and turned into a
                    // colour background; a later Background child node still replaces it.
                    setBackground(ColorBackground.getInstance(new Color(Integer.parseInt(color), true)));
                }
            } else if (name.equals("Background")) {
                this.background = BaseXMLUtils.readBackground(reader);
            } else if (name.equals("Marker")) {
                this.setMarker(MarkerFactory.readMarker(reader));
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {

        writer.startTAG(XML_TAG);
        // Alpha and line style are written as attributes, but the background goes in its own child
        // node, so a read-back icon never carries the colour attribute.
        writer.startTAG("Attr").attr("alpha", getAlpha()).attr("lineStyle", getLineStyle()).end();
        BaseXMLUtils.writeBackground(writer, getBackground());
        if (getMarker() != null) {
            MarkerFactory.writeMarker(writer, getMarker());
        }
        writer.end();
    }

    @Override
    public boolean equals(Object rhs) {
        return rhs instanceof LineMarkerIcon
                && ((LineMarkerIcon) rhs).alpha == this.alpha
                && ((LineMarkerIcon) rhs).lineStyle == this.lineStyle
                && ComparatorUtils.equals(((LineMarkerIcon) rhs).marker, this.marker)
                && ComparatorUtils.equals(((LineMarkerIcon) rhs).background, this.background);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Background and marker are deep-copied so changing the clone's fill or marker leaves this
        // icon unchanged.
        LineMarkerIcon clone = (LineMarkerIcon) super.clone();
        if (this.background != null) {
            clone.background = (Background) this.background.clone();
        }
        if (this.marker != null) {
            clone.marker = (Marker) this.marker.clone();
        }
        return clone;
    }

    /**
     * 转成json
     *
     * @param repository 资源库
     * @return json
     * @throws JSONException JSON异常
     */
    public JSONObject toJSONObject(Repository repository) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("lineStyle", lineStyle);
        jo.put("alpha", alpha);
        if (marker != null) {
            // The marker type is sent beside the marker's own JSON so the client can tell which
            // kind of marker to build.
            jo.put("markerType", marker.getMarkerType());
            jo.put("marker", marker.toJSONObject(repository));
        }
        if (background != null) {
            jo.put("background", ChartBaseUtils.background2JS(repository, background));
        }

        return jo;
    }
}
