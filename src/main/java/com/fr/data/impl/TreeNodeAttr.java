package com.fr.data.impl;

import com.fr.data.Dictionary;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A layer of a tree widget: the dictionary of its nodes, {@code <TreeNodeAttr><Dictionary class="..">..</Dictionary>
 * </TreeNodeAttr>}. Its dictionary reads the values chosen on the layers above as LAYER1, LAYER2...
 */
public class TreeNodeAttr implements XMLable {

    private Dictionary dictionary;

    public Dictionary getDictionary() {
        return dictionary;
    }

    public void setDictionary(Dictionary dictionary) {
        this.dictionary = dictionary;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Dictionary".equals(reader.getTagName())) {
            dictionary = DataCoreXmlUtils.readXMLDictionary(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        GeneralXMLTools.writeXMLable(writer, (XMLable) dictionary, "Dictionary");
    }

    public boolean equals(Object o) {
        return o instanceof TreeNodeAttr && ComparatorUtils.equals(dictionary, ((TreeNodeAttr) o).dictionary);
    }
}
