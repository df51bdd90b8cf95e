package com.fr.stable.xml;

import com.fr.stable.CodeUtils;

import java.awt.Color;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes XML elements: startTAG, attr, textNode, end.
 */
public class XMLPrintWriter {

    private final PrintWriter out;
    private final List<String> tags = new ArrayList<String>();
    private boolean tagOpen = false;

    private XMLPrintWriter(PrintWriter out) {
        this.out = out;
    }

    public static XMLPrintWriter create(OutputStream out) {
        try {
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
            writer.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            return new XMLPrintWriter(writer);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public XMLPrintWriter startTAG(String tag) {
        closeOpenTag();
        out.print('<');
        out.print(tag);
        tags.add(tag);
        tagOpen = true;
        return this;
    }

    public XMLPrintWriter attr(String name, String value) {
        if (value != null) {
            out.print(' ');
            out.print(name);
            out.print("=\"");
            out.print(escape(value));
            out.print('"');
        }
        return this;
    }

    public XMLPrintWriter attr(String name, int value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, long value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, float value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, double value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, boolean value) {
        return attr(name, String.valueOf(value));
    }

    /**
     * A colour is written as its ARGB integer.
     */
    public XMLPrintWriter attr(String name, Color value) {
        return value == null ? this : attr(name, value.getRGB());
    }

    public XMLPrintWriter textNode(String text) {
        closeOpenTag();
        if (text != null) {
            out.print(escape(text));
        }
        return this;
    }

    public XMLPrintWriter end() {
        String tag = tags.remove(tags.size() - 1);
        if (tagOpen) {
            out.print("/>");
            tagOpen = false;
        } else {
            out.print("</");
            out.print(tag);
            out.print('>');
        }
        return this;
    }

    public void flush() {
        out.flush();
    }

    public void close() {
        out.close();
    }

    private void closeOpenTag() {
        if (tagOpen) {
            out.print('>');
            tagOpen = false;
        }
    }

    private static String escape(String text) {
        return CodeUtils.htmlEncode(text).replace("\n", "&#10;").replace("\r", "&#13;");
    }
}
