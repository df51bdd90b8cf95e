package com.fr.base;

import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.Serializable;
import java.text.Format;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The look of a cell: font, background, format, alignment, text style and borders. A style never
 * changes: derive* gives a new style.
 */
public class Style implements Serializable, Cloneable {

    public static final String XML_TAG = "Style";

    /** Horizontal alignments, as in SwingConstants. */
    public static final int CENTER = 0;
    public static final int LEFT = 2;
    public static final int RIGHT = 4;
    /** Vertical alignments. */
    public static final int TOP = 1;
    public static final int BOTTOM = 3;

    /** Text styles: wrap the text, or keep it on one line. */
    public static final int TEXTSTYLE_WRAPTEXT = 0;
    public static final int TEXTSTYLE_SINGLELINE = 1;

    /** Border lines. */
    public static final int LINE_NONE = 0;
    public static final int LINE_THIN = 1;
    public static final int LINE_MEDIUM = 2;
    public static final int LINE_DASH = 3;
    public static final int LINE_THICK = 5;
    public static final int LINE_DOUBLE = 6;
    public static final int LINE_DOT = 7;

    public static final Style DEFAULT_STYLE = new Style();

    private FRFont frFont = FRFont.getInstance();
    private Background background;
    private Format format;
    private int horizontalAlignment = LEFT;
    private int verticalAlignment = CENTER;
    private int textStyle = TEXTSTYLE_WRAPTEXT;
    private int verticalText = 0;
    private int rotation = 0;
    private int textDirection = 0;
    private int paddingLeft = 2;
    private int paddingRight = 2;
    private int[] borders = new int[4];
    private Color[] borderColors = new Color[]{Color.black, Color.black, Color.black, Color.black};

    private Style() {
    }

    public static Style getInstance() {
        return DEFAULT_STYLE;
    }

    public FRFont getFRFont() {
        return frFont;
    }

    public Background getBackground() {
        return background;
    }

    public Format getFormat() {
        return format;
    }

    public int getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public int getVerticalAlignment() {
        return verticalAlignment;
    }

    public int getTextStyle() {
        return textStyle;
    }

    public int getVerticalText() {
        return verticalText;
    }

    public int getRotation() {
        return rotation;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getBorderTop() {
        return borders[0];
    }

    public int getBorderLeft() {
        return borders[1];
    }

    public int getBorderBottom() {
        return borders[2];
    }

    public int getBorderRight() {
        return borders[3];
    }

    public Color getBorderTopColor() {
        return borderColors[0];
    }

    public Color getBorderLeftColor() {
        return borderColors[1];
    }

    public Color getBorderBottomColor() {
        return borderColors[2];
    }

    public Color getBorderRightColor() {
        return borderColors[3];
    }

    public Style deriveFRFont(FRFont frFont) {
        Style style = copy();
        style.frFont = frFont;
        return style;
    }

    public Style deriveBackground(Background background) {
        Style style = copy();
        style.background = background;
        return style;
    }

    public Style deriveFormat(Format format) {
        Style style = copy();
        style.format = format;
        return style;
    }

    public Style deriveHorizontalAlignment(int horizontalAlignment) {
        Style style = copy();
        style.horizontalAlignment = horizontalAlignment;
        return style;
    }

    public Style deriveVerticalAlignment(int verticalAlignment) {
        Style style = copy();
        style.verticalAlignment = verticalAlignment;
        return style;
    }

    public Style deriveTextStyle(int textStyle) {
        Style style = copy();
        style.textStyle = textStyle;
        return style;
    }

    public Style deriveVerticalText(int verticalText) {
        Style style = copy();
        style.verticalText = verticalText;
        return style;
    }

    public Style deriveRotation(int rotation) {
        Style style = copy();
        style.rotation = rotation;
        return style;
    }

    public Style deriveTextDirection(int textDirection) {
        Style style = copy();
        style.textDirection = textDirection;
        return style;
    }

    public Style deriveBorder(int top, Color topColor, int bottom, Color bottomColor,
                              int left, Color leftColor, int right, Color rightColor) {
        Style style = copy();
        style.borders = new int[]{top, left, bottom, right};
        style.borderColors = new Color[]{topColor, leftColor, bottomColor, rightColor};
        return style;
    }

    private Style copy() {
        try {
            Style style = (Style) super.clone();
            style.borders = borders.clone();
            style.borderColors = borderColors.clone();
            return style;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the text of the value in the format: numbers and dates formatted, a drawn value (an image, a
     * painter) none, other values as they are
     */
    public static String valueToText(Object value, Format format) {
        if (value == null || value instanceof Painter || value instanceof java.awt.Image) {
            return "";
        }
        if (format != null && (value instanceof Number || value instanceof Date)) {
            try {
                return format.format(value);
            } catch (IllegalArgumentException e) {
                return value.toString();
            }
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
                return String.valueOf((long) d);
            }
        }
        return value.toString();
    }

    /**
     * @return the CSS classes of the content, none: every style is written inline
     */
    public String getContentClsCss(Object value) {
        return "";
    }

    public String getBorderClsCss() {
        return "";
    }

    /**
     * @return the CSS of the content: font, colour, alignment, padding and wrapping
     */
    public Map getContentStyleCssMap() {
        Map css = new LinkedHashMap();
        css.put("font-family", frFont.getFamily());
        css.put("font-size", Math.round(frFont.getSize2D()) + "pt");
        if (frFont.isBold()) {
            css.put("font-weight", "bold");
        }
        if (frFont.isItalic()) {
            css.put("font-style", "italic");
        }
        if (frFont.getUnderline() != FRFont.UNDERLINE_NONE || frFont.isStrikethrough()) {
            css.put("text-decoration", frFont.isStrikethrough() ? "line-through" : "underline");
        }
        css.put("color", toCss(frFont.getForeground()));
        css.put("text-align", horizontalAlignment == CENTER ? "center" : (horizontalAlignment == RIGHT ? "right" : "left"));
        css.put("vertical-align", verticalAlignment == TOP ? "top" : (verticalAlignment == BOTTOM ? "bottom" : "middle"));
        css.put("padding-left", paddingLeft + "px");
        css.put("padding-right", paddingRight + "px");
        if (textStyle == TEXTSTYLE_SINGLELINE) {
            css.put("white-space", "nowrap");
        }
        return css;
    }

    /**
     * @return the CSS of the borders that are drawn
     */
    public Map getBorderStyleCssMap() {
        Map css = new LinkedHashMap();
        String[] sides = new String[]{"border-top", "border-left", "border-bottom", "border-right"};
        for (int i = 0; i < 4; i++) {
            if (borders[i] != LINE_NONE) {
                css.put(sides[i], BaseUtils.getBorderWidth(borders[i]) + "px " + lineCss(borders[i]) + " " + toCss(borderColors[i]));
            }
        }
        return css;
    }

    private static String lineCss(int line) {
        switch (line) {
            case LINE_DASH:
                return "dashed";
            case LINE_DOT:
                return "dotted";
            case LINE_DOUBLE:
                return "double";
            default:
                return "solid";
        }
    }

    private static String toCss(Color color) {
        if (color == null) {
            return "transparent";
        }
        return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
    }

    /**
     * Paints the background of the style into the shape.
     */
    public static void paintBackground(Graphics2D g2d, Style style, Shape shape) {
        if (style.getBackground() != null) {
            style.getBackground().paint(g2d, shape);
        }
    }

    /**
     * Paints the text of a value in the style: the part of the whole cell (cellRect, relative to the part)
     * that lies in the part (partRect).
     */
    public static void paintContent(Graphics2D g2d, Object value, int resolution, Style style, Rectangle cellRect, Rectangle partRect) {
        String text = valueToText(value, style.getFormat());
        Graphics2D g = (Graphics2D) g2d.create();
        try {
            g.clipRect(0, 0, partRect.width, partRect.height);
            g.translate(cellRect.x, cellRect.y);
            paintText(g, 0, 0, text, style, cellRect.width, cellRect.height);
        } finally {
            g.dispose();
        }
    }

    /**
     * Draws a one-line text in the style's font, colour and alignment, its top at (x, y), in that width.
     */
    public static void paintCellStyleString(Graphics2D g2d, int x, int y, String text, Style style, int width) {
        paintText(g2d, x, y, text, style, width, g2d.getFontMetrics(style.getFRFont()).getHeight());
    }

    private static void paintText(Graphics2D g2d, int x, int y, String text, Style style, int width, int height) {
        g2d.setFont(style.getFRFont());
        g2d.setPaint(style.getFRFont().getForeground());
        FontMetrics metrics = g2d.getFontMetrics();
        int textWidth = metrics.stringWidth(text);
        int textX = x + style.getPaddingLeft();
        if (style.getHorizontalAlignment() == CENTER) {
            textX = x + (width - textWidth) / 2;
        } else if (style.getHorizontalAlignment() == RIGHT) {
            textX = x + width - textWidth - style.getPaddingRight();
        }
        int textY = y + (height + metrics.getAscent() - metrics.getDescent()) / 2;
        if (style.getVerticalAlignment() == TOP) {
            textY = y + metrics.getAscent();
        } else if (style.getVerticalAlignment() == BOTTOM) {
            textY = y + height - metrics.getDescent();
        }
        g2d.drawString(text, textX, textY);
    }

    public boolean equals(Object o) {
        if (!(o instanceof Style)) {
            return false;
        }
        Style s = (Style) o;
        return ComparatorUtils.equals(frFont, s.frFont) && ComparatorUtils.equals(background, s.background)
                && ComparatorUtils.equals(format, s.format) && horizontalAlignment == s.horizontalAlignment
                && verticalAlignment == s.verticalAlignment && textStyle == s.textStyle && verticalText == s.verticalText
                && rotation == s.rotation && textDirection == s.textDirection && paddingLeft == s.paddingLeft
                && paddingRight == s.paddingRight && java.util.Arrays.equals(borders, s.borders)
                && java.util.Arrays.equals(borderColors, s.borderColors);
    }

    public int hashCode() {
        return frFont.hashCode() * 31 + horizontalAlignment * 7 + java.util.Arrays.hashCode(borders);
    }

    /**
     * Written as {@code <Style horizontal_alignment=.. vertical_alignment=.. textStyle=.. rotation=..>}
     * with FRFont, Background, Format and Border children.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("horizontal_alignment", horizontalAlignment)
                .attr("vertical_alignment", verticalAlignment).attr("textStyle", textStyle)
                .attr("verticalText", verticalText).attr("rotation", rotation).attr("textDirection", textDirection)
                .attr("paddingLeft", paddingLeft).attr("paddingRight", paddingRight);
        BaseXMLUtils.writeFRFont(writer, frFont);
        BaseXMLUtils.writeBackground(writer, background);
        BaseXMLUtils.writeFormat(writer, format);
        writer.startTAG("Border");
        String[] sides = new String[]{"Top", "Left", "Bottom", "Right"};
        for (int i = 0; i < 4; i++) {
            if (borders[i] != LINE_NONE) {
                writer.startTAG(sides[i]).attr("style", borders[i]).attr("color", borderColors[i]).end();
            }
        }
        writer.end();
        writer.end();
    }

    /**
     * @return the style of the Style element the reader stands at
     */
    public static Style readStyle(XMLableReader reader) {
        final Style style = new Style();
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader r) {
                if (!r.isChildNode()) {
                    style.horizontalAlignment = r.getAttrAsInt("horizontal_alignment", LEFT);
                    style.verticalAlignment = r.getAttrAsInt("vertical_alignment", CENTER);
                    style.textStyle = r.getAttrAsInt("textStyle", TEXTSTYLE_WRAPTEXT);
                    style.verticalText = r.getAttrAsInt("verticalText", 0);
                    style.rotation = r.getAttrAsInt("rotation", 0);
                    style.textDirection = r.getAttrAsInt("textDirection", 0);
                    style.paddingLeft = r.getAttrAsInt("paddingLeft", 2);
                    style.paddingRight = r.getAttrAsInt("paddingRight", 2);
                    return;
                }
                String tagName = r.getTagName();
                if (BaseXMLUtils.FONT_TAG.equals(tagName)) {
                    style.frFont = BaseXMLUtils.readFRFont(r);
                } else if (BaseXMLUtils.BACKGROUND_TAG.equals(tagName)) {
                    style.background = BaseXMLUtils.readBackground(r);
                } else if (BaseXMLUtils.FORMAT_TAG.equals(tagName)) {
                    style.format = BaseXMLUtils.readFormat(r);
                } else if ("Border".equals(tagName)) {
                    r.readXMLObject(new XMLReadable() {
                        public void readXML(XMLableReader br) {
                            if (!br.isChildNode()) {
                                return;
                            }
                            int i = java.util.Arrays.asList("Top", "Left", "Bottom", "Right").indexOf(br.getTagName());
                            if (i >= 0) {
                                style.borders[i] = br.getAttrAsInt("style", LINE_THIN);
                                style.borderColors[i] = br.getAttrAsColor("color", Color.black);
                            }
                        }
                    });
                }
            }
        });
        return style;
    }

    public int getBorderLeftWidth() {
        return BaseUtils.getBorderWidth(borders[1]);
    }

    public int getBorderRightWidth() {
        return BaseUtils.getBorderWidth(borders[3]);
    }

    /**
     * @return the style the text is drawn in within the cell: a single line that shrinks its font to fit (text
     * style 2) gets the largest font size that fits the width, other styles stay as they are
     */
    public static Style modCellStyleString(int width, int height, String text, Style style, int resolution) {
        if (style.getTextStyle() != 2 || text == null || text.length() == 0) {
            return style;
        }
        FRFont font = style.getFRFont();
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();
        try {
            float size = font.getSize2D();
            int available = width - style.getPaddingLeft() - style.getPaddingRight();
            while (size > 1 && g2d.getFontMetrics(font.deriveFont(size)).stringWidth(text) > available) {
                size -= 0.5F;
            }
            return size == font.getSize2D() ? style : style.deriveFRFont(FRFont.getInstance(font.getFamily(), font.getStyle(), size,
                    font.getForeground(), font.getUnderline(), font.isStrikethrough()));
        } finally {
            g2d.dispose();
        }
    }

    /**
     * @return the room in points before the paragraph of the text: templates keep none
     */
    public int getSpacingBefore() {
        return 0;
    }

    public int getSpacingAfter() {
        return 0;
    }

    public int getLineSpacing() {
        return 0;
    }

    /**
     * @return how an image value is laid out in the cell: 0 tiled, 1 at its size (the default), 2 stretched
     */
    public int getImageLayout() {
        return 1;
    }

    public int getBorderTopWidth() {
        return BaseUtils.getBorderWidth(borders[0]);
    }

    /**
     * Paints the background of the style into a rectangle of the size.
     */
    public static void paintBackground(Graphics2D g2d, Style style, int width, int height) {
        paintBackground(g2d, style, new Rectangle(0, 0, width, height));
    }

    /**
     * Paints a value in the style into a rectangle of the size: a painter paints itself, an image as laid
     * out, any other value as its text.
     */
    public static void paintContent(Graphics2D g2d, Object value, Style style, int width, int height, int resolution) {
        if (value instanceof Painter) {
            ((Painter) value).paint(g2d, width, height, resolution, style);
            return;
        }
        if (value instanceof java.awt.Image) {
            java.awt.Image image = (java.awt.Image) value;
            GraphHelper.paintImage(g2d, width, height, image, CoreGraphHelper.changeImageLayout4Draw(image, style.getImageLayout(), width, height),
                    style.getHorizontalAlignment(), style.getVerticalAlignment(), -1, -1);
            return;
        }
        Rectangle rect = new Rectangle(0, 0, width, height);
        paintContent(g2d, value, resolution, style, rect, rect);
    }
}
