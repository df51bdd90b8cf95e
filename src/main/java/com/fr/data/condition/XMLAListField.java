package com.fr.data.condition;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Conditions on several fields of a multidimensional data set, all of which the data meets:
 * {@code <XMLAListField><XMLATreeNodeField .../>...</XMLAListField>}.
 */
public class XMLAListField extends XMLATreeNodeField {

    public static final String XML_TAG = "XMLAListField";

    private static final long serialVersionUID = 1L;

    private List<JoinField> joinFields = new ArrayList<JoinField>();

    public boolean isNode() {
        return false;
    }

    public int getJoinFieldCount() {
        return joinFields.size();
    }

    public JoinField getJoinField(int index) {
        return joinFields.get(index);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && XMLATreeNodeField.XML_TAG.equals(reader.getTagName())) {
            joinFields.add(new JoinField((XMLATreeNodeField) reader.readXMLObject(new XMLATreeNodeField())));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (int i = 0; i < joinFields.size(); i++) {
            joinFields.get(i).getField().writeXML(writer);
        }
        writer.end();
    }

    /**
     * One of the joined conditions.
     */
    public static class JoinField implements Serializable {

        private static final long serialVersionUID = 1L;

        private final XMLATreeNodeField field;

        public JoinField(XMLATreeNodeField field) {
            this.field = field;
        }

        public XMLATreeNodeField getField() {
            return field;
        }
    }
}
