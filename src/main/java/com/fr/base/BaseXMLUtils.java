package com.fr.base;

import com.fr.base.background.ColorBackground;
import com.fr.general.Background;
import com.fr.general.FRFont;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the pieces of styles and reports as XML elements.
 */
public class BaseXMLUtils {

    public static final String FONT_TAG = "FRFont";
    public static final String BACKGROUND_TAG = "Background";
    public static final String FORMAT_TAG = "Format";

    private BaseXMLUtils() {
    }

    /**
     * Writes the object as an XML file to the stream, and closes it.
     */
    public static void writeXMLFile(OutputStream out, XMLable xmlable) {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        xmlable.writeXML(writer);
        writer.close();
    }

    public static void writeFRFont(XMLPrintWriter writer, FRFont font) {
        if (font == null) {
            return;
        }
        writer.startTAG(FONT_TAG).attr("name", font.getFamily()).attr("style", font.getStyle())
                .attr("size", font.getSize2D()).attr("foreground", font.getForeground());
        if (font.getUnderline() != FRFont.UNDERLINE_NONE) {
            writer.attr("underline", font.getUnderline());
        }
        if (font.isStrikethrough()) {
            writer.attr("isStrikethrough", true);
        }
        writer.end();
    }

    public static FRFont readFRFont(XMLableReader reader) {
        return FRFont.getInstance(reader.getAttrAsString("name", "SansSerif"), reader.getAttrAsInt("style", FRFont.PLAIN),
                reader.getAttrAsFloat("size", 9), reader.getAttrAsColor("foreground", Color.black),
                reader.getAttrAsInt("underline", FRFont.UNDERLINE_NONE), reader.getAttrAsBoolean("isStrikethrough", false));
    }

    /**
     * A background is written with the name of its kind: ColorBackground with its colour.
     */
    public static void writeBackground(XMLPrintWriter writer, Background background) {
        if (background instanceof ColorBackground) {
            writer.startTAG(BACKGROUND_TAG).attr("name", "ColorBackground")
                    .attr("color", ((ColorBackground) background).getColor()).end();
        }
    }

    public static Background readBackground(XMLableReader reader) {
        if ("ColorBackground".equals(reader.getAttrAsString("name", null))) {
            return ColorBackground.getInstance(reader.getAttrAsColor("color", null));
        }
        return null;
    }

    /**
     * A format is a number format or a date format with its pattern.
     */
    public static void writeFormat(XMLPrintWriter writer, Format format) {
        if (format instanceof DecimalFormat) {
            writer.startTAG(FORMAT_TAG).attr("class", "DecimalFormat").attr("pattern", ((DecimalFormat) format).toPattern()).end();
        } else if (format instanceof SimpleDateFormat) {
            writer.startTAG(FORMAT_TAG).attr("class", "SimpleDateFormat").attr("pattern", ((SimpleDateFormat) format).toPattern()).end();
        }
    }

    public static Format readFormat(XMLableReader reader) {
        String kind = reader.getAttrAsString("class", null);
        String pattern = reader.getAttrAsString("pattern", "");
        if ("DecimalFormat".equals(kind)) {
            return new DecimalFormat(pattern);
        } else if ("SimpleDateFormat".equals(kind)) {
            return new SimpleDateFormat(pattern);
        }
        return null;
    }

    /**
     * @return the parameter of the Parameter element the reader stands at
     */
    public static Parameter readParameter(XMLableReader reader) {
        Parameter parameter = new Parameter();
        reader.readXMLObject(parameter);
        return parameter;
    }

    /**
     * @return the parameters of the Parameters element the reader stands at
     */
    public static Parameter[] readParameters(XMLableReader reader) {
        final List<Parameter> list = new ArrayList<Parameter>();
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader r) {
                if (r.isChildNode() && Parameter.XML_TAG.equals(r.getTagName())) {
                    list.add(readParameter(r));
                }
            }
        });
        return list.toArray(new Parameter[list.size()]);
    }

    /**
     * Writes the numbers as the text of the current element, comma-joined.
     */
    public static void writeDynamicNumberList(XMLPrintWriter writer, DynamicNumberList list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(list.get(i));
        }
        writer.textNode(sb.toString());
    }

    public static DynamicNumberList readDynamicNumberList(XMLableReader reader) {
        long[] values = BaseUtils.toLongArrayFromStr(reader.getElementValue(), ',');
        DynamicNumberList list = new DynamicNumberList(values.length);
        for (int i = 0; i < values.length; i++) {
            list.set(i, (int) values[i]);
        }
        return list;
    }
}
