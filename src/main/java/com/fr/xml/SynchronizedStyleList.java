package com.fr.xml;

import com.fr.base.Style;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The styles of the file being read or written by this thread: cells name their style by its index in
 * the StyleList element.
 */
public class SynchronizedStyleList {

    public static final String XML_TAG = "StyleList";

    private static final ThreadLocal<SynchronizedStyleList> LISTS = new ThreadLocal<SynchronizedStyleList>() {
        protected SynchronizedStyleList initialValue() {
            return new SynchronizedStyleList();
        }
    };

    private final List<Style> styles = new ArrayList<Style>();

    private SynchronizedStyleList() {
    }

    public static SynchronizedStyleList getSynchronizedStyleList() {
        return LISTS.get();
    }

    public void clear() {
        styles.clear();
    }

    /**
     * @return the index of the style, added at the end when new
     */
    public int indexOfStyle(Style style) {
        int index = styles.indexOf(style);
        if (index < 0) {
            styles.add(style);
            index = styles.size() - 1;
        }
        return index;
    }

    public Style getStyle(int index) {
        return index >= 0 && index < styles.size() ? styles.get(index) : Style.DEFAULT_STYLE;
    }

    public void xmlizeStyleList(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (int i = 0; i < styles.size(); i++) {
            styles.get(i).writeXML(writer);
        }
        writer.end();
    }

    public void deXmlizeStyleList(XMLableReader reader) {
        styles.clear();
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader r) {
                if (r.isChildNode() && Style.XML_TAG.equals(r.getTagName())) {
                    styles.add(Style.readStyle(r));
                }
            }
        });
    }
}
