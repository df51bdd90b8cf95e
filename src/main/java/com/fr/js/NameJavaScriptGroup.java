package com.fr.js;

import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The hyperlinks of a cell. As XML: a NameJavaScript element for each link, with its name and its script as
 * a value.
 */
public class NameJavaScriptGroup implements Serializable, Cloneable, XMLable {

    public static final String XML_TAG = "NameJavaScriptGroup";

    private NameJavaScript[] nameHyperlinks;

    public NameJavaScriptGroup() {
        this(new NameJavaScript[0]);
    }

    public NameJavaScriptGroup(NameJavaScript[] nameHyperlinks) {
        this.nameHyperlinks = nameHyperlinks;
    }

    public int size() {
        return nameHyperlinks.length;
    }

    public NameJavaScript getNameHyperlink(int index) {
        return nameHyperlinks[index];
    }

    /**
     * Hands the links' scripts to the change of columns or rows, which rewrites the cells they name.
     */
    public void modFormulaString(MOD_COLUMN_ROW mod) {
        for (int i = 0; i < nameHyperlinks.length; i++) {
            mod.mod_object(nameHyperlinks[i].getJavaScript());
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "NameJavaScript".equals(reader.getTagName())) {
            final String name = reader.getAttrAsString("name", "");
            final List scripts = new ArrayList();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && GeneralXMLTools.OBJECT_TAG.equals(reader.getTagName())) {
                        scripts.add(GeneralXMLTools.readObject(reader));
                    }
                }
            });
            NameJavaScript[] links = new NameJavaScript[nameHyperlinks.length + 1];
            System.arraycopy(nameHyperlinks, 0, links, 0, nameHyperlinks.length);
            links[nameHyperlinks.length] = new NameJavaScript(name, scripts.isEmpty() ? null : (JavaScript) scripts.get(0));
            nameHyperlinks = links;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (int i = 0; i < nameHyperlinks.length; i++) {
            writer.startTAG("NameJavaScript").attr("name", nameHyperlinks[i].getName());
            GeneralXMLTools.writeObject(writer, nameHyperlinks[i].getJavaScript());
            writer.end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        NameJavaScriptGroup cloned = (NameJavaScriptGroup) super.clone();
        cloned.nameHyperlinks = nameHyperlinks.clone();
        return cloned;
    }
}
