package com.fr.general.xml;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Reads and writes values and XMLable objects. A value is an O element whose t attribute names its
 * type: none for a string, I, L, D, BD, B, Date, Formula, or XMLable with the class attribute.
 */
public class GeneralXMLTools {

    public static final String OBJECT_TAG = "O";
    private static final String CLASS_ATTR = "class";

    private GeneralXMLTools() {
    }

    /**
     * @return the value of the O element the reader stands at
     */
    public static Object readObject(XMLableReader reader) {
        String type = reader.getAttrAsString("t", null);
        if ("XMLable".equals(type)) {
            return readXMLable(reader);
        }
        String text = reader.getElementValue();
        if (type == null) {
            return text == null ? "" : text;
        }
        if (text == null) {
            return null;
        }
        if ("I".equals(type)) {
            return Integer.valueOf(text.trim());
        } else if ("L".equals(type)) {
            return Long.valueOf(text.trim());
        } else if ("D".equals(type)) {
            return Double.valueOf(text.trim());
        } else if ("BD".equals(type)) {
            return new BigDecimal(text.trim());
        } else if ("B".equals(type)) {
            return Boolean.valueOf(text.trim());
        } else if ("Date".equals(type)) {
            return new Date(Long.parseLong(text.trim()));
        } else if ("Formula".equals(type)) {
            return new Formula(text);
        }
        return text;
    }

    /**
     * Writes a value as an O element; null writes nothing.
     */
    public static void writeObject(XMLPrintWriter writer, Object value) {
        if (value == null) {
            return;
        }
        if (value instanceof Formula) {
            writer.startTAG(OBJECT_TAG).attr("t", "Formula").textNode(((Formula) value).getContent()).end();
        } else if (value instanceof XMLable) {
            writer.startTAG(OBJECT_TAG).attr("t", "XMLable").attr(CLASS_ATTR, value.getClass().getName());
            ((XMLable) value).writeXML(writer);
            writer.end();
        } else if (value instanceof Date) {
            writer.startTAG(OBJECT_TAG).attr("t", "Date").textNode(String.valueOf(((Date) value).getTime())).end();
        } else {
            writer.startTAG(OBJECT_TAG).attr("t", typeOf(value)).textNode(value.toString()).end();
        }
    }

    private static String typeOf(Object value) {
        if (value instanceof Integer) {
            return "I";
        } else if (value instanceof Long) {
            return "L";
        } else if (value instanceof BigDecimal) {
            return "BD";
        } else if (value instanceof Number) {
            return "D";
        } else if (value instanceof Boolean) {
            return "B";
        }
        return null;
    }

    /**
     * @return a new object of the class the element names, read from the element; null when it can not be made
     */
    public static XMLable readXMLable(XMLableReader reader) {
        String className = reader.getAttrAsString(CLASS_ATTR, null);
        if (className == null) {
            return null;
        }
        try {
            XMLable xmlable = (XMLable) Class.forName(className).newInstance();
            reader.readXMLObject(xmlable);
            return xmlable;
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    public static void writeXMLable(XMLPrintWriter writer, XMLable xmlable, String tagName) {
        if (xmlable == null) {
            return;
        }
        writer.startTAG(tagName).attr(CLASS_ATTR, xmlable.getClass().getName());
        xmlable.writeXML(writer);
        writer.end();
    }
}
