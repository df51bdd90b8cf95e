package com.fr.general;

import com.fr.general.ComparatorUtils;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

/**
 * A font of a report: an AWT font in points with its colour, underline and strikethrough.
 */
public class FRFont extends Font implements Cloneable {

    public static final int UNDERLINE_NONE = 0;
    public static final int UNDERLINE_SINGLE = 1;

    private static final String DEFAULT_NAME = "SansSerif";

    private final Color foreground;
    private final int underline;
    private final boolean strikethrough;

    private FRFont(String name, int style, float size, Color foreground, int underline, boolean strikethrough) {
        super(attributes(name, style, size));
        this.foreground = foreground == null ? Color.black : foreground;
        this.underline = underline;
        this.strikethrough = strikethrough;
    }

    private static Map attributes(String name, int style, float size) {
        Map map = new HashMap();
        map.put(TextAttribute.FAMILY, name);
        map.put(TextAttribute.SIZE, new Float(size));
        map.put(TextAttribute.WEIGHT, (style & BOLD) != 0 ? TextAttribute.WEIGHT_BOLD : TextAttribute.WEIGHT_REGULAR);
        map.put(TextAttribute.POSTURE, (style & ITALIC) != 0 ? TextAttribute.POSTURE_OBLIQUE : TextAttribute.POSTURE_REGULAR);
        return map;
    }

    /**
     * @return the default font: SansSerif, plain, 9pt, black
     */
    public static FRFont getInstance() {
        return getInstance(DEFAULT_NAME, PLAIN, 9);
    }

    public static FRFont getInstance(String name, int style, float size) {
        return new FRFont(name, style, size, Color.black, UNDERLINE_NONE, false);
    }

    public static FRFont getInstance(String name, int style, float size, Color foreground, int underline, boolean strikethrough) {
        return new FRFont(name, style, size, foreground, underline, strikethrough);
    }

    public static FRFont getInstance(Font font) {
        if (font instanceof FRFont) {
            return (FRFont) font;
        }
        return getInstance(font.getFamily(), font.getStyle(), font.getSize2D());
    }

    /**
     * @return the name the font was made with, which the report keeps whether or not this machine has the font
     */
    public String getFamily() {
        return getName();
    }

    public Color getForeground() {
        return foreground;
    }

    public int getUnderline() {
        return underline;
    }

    public boolean isStrikethrough() {
        return strikethrough;
    }

    public FRFont applyForeground(Color color) {
        return new FRFont(getFamily(), getStyle(), getSize2D(), color, underline, strikethrough);
    }

    public FRFont applyUnderline(int underline) {
        return new FRFont(getFamily(), getStyle(), getSize2D(), foreground, underline, strikethrough);
    }

    public FRFont applyStrikethrough(boolean strikethrough) {
        return new FRFont(getFamily(), getStyle(), getSize2D(), foreground, underline, strikethrough);
    }

    public boolean equals(Object o) {
        if (!(o instanceof FRFont)) {
            return false;
        }
        FRFont font = (FRFont) o;
        return ComparatorUtils.equals(getFamily(), font.getFamily()) && getStyle() == font.getStyle()
                && getSize2D() == font.getSize2D() && ComparatorUtils.equals(foreground, font.foreground)
                && underline == font.underline && strikethrough == font.strikethrough;
    }

    public int hashCode() {
        return getFamily().hashCode() * 31 + getStyle() * 7 + (int) getSize2D();
    }

    /**
     * Fonts of reports are never subscript: the templates keep no such attribute.
     */
    public boolean isSubscript() {
        return false;
    }

    public boolean isSuperscript() {
        return false;
    }

    public boolean isShadow() {
        return false;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * @return the font as the web client draws it: name, style, size in points and colour
     */
    public JSONObject toJSONObject() throws JSONException {
        return new JSONObject().put("fontName", getFamily()).put("style", getStyle()).put("size", getSize2D())
                .put("color", StableUtils.javaColorToCSSColor(foreground));
    }
}
