package com.fr.stable.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.awt.Color;
import java.io.InputStream;
import java.io.Reader;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Walks a parsed XML document. readXMLObject(o) calls o.readXML(this) at the current element,
 * then at each of its child elements with isChildNode() true.
 */
public class XMLableReader {

    private Element current;
    private boolean childNode;

    private XMLableReader(Element root) {
        this.current = root;
    }

    public static XMLableReader createXMLableReader(InputStream in) throws Exception {
        return createXMLableReader(new InputSource(in));
    }

    public static XMLableReader createXMLableReader(Reader in) throws Exception {
        return createXMLableReader(new InputSource(in));
    }

    private static XMLableReader createXMLableReader(InputSource source) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setExpandEntityReferences(false);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document document = factory.newDocumentBuilder().parse(source);
        return new XMLableReader(document.getDocumentElement());
    }

    /**
     * Reads the current element into the object, and returns it.
     */
    public Object readXMLObject(XMLReadable readable) {
        Element element = current;
        boolean oldChildNode = childNode;
        try {
            childNode = false;
            readable.readXML(this);
            NodeList nodes = element.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    current = (Element) nodes.item(i);
                    childNode = true;
                    readable.readXML(this);
                }
            }
        } finally {
            current = element;
            childNode = oldChildNode;
        }
        return readable;
    }

    public boolean isChildNode() {
        return childNode;
    }

    public String getTagName() {
        return current.getTagName();
    }

    /**
     * @return the text of the current element, null when it has none
     */
    public String getElementValue() {
        StringBuilder sb = new StringBuilder();
        NodeList nodes = current.getChildNodes();
        boolean hasText = false;
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
                sb.append(node.getNodeValue());
                hasText = true;
            }
        }
        return hasText ? sb.toString() : null;
    }

    /**
     * @return whether the reader stands at the element being read itself, whose attributes are read
     */
    public boolean isAttr() {
        return !childNode;
    }

    public boolean isAttr(String name) {
        return current.hasAttribute(name);
    }

    public String getAttrAsString(String name, String defaultValue) {
        return current.hasAttribute(name) ? current.getAttribute(name) : defaultValue;
    }

    public int getAttrAsInt(String name, int defaultValue) {
        String value = getAttrAsString(name, null);
        return value == null ? defaultValue : Integer.parseInt(value.trim());
    }

    public long getAttrAsLong(String name, long defaultValue) {
        String value = getAttrAsString(name, null);
        return value == null ? defaultValue : Long.parseLong(value.trim());
    }

    public float getAttrAsFloat(String name, float defaultValue) {
        String value = getAttrAsString(name, null);
        return value == null ? defaultValue : Float.parseFloat(value.trim());
    }

    public double getAttrAsDouble(String name, double defaultValue) {
        String value = getAttrAsString(name, null);
        return value == null ? defaultValue : Double.parseDouble(value.trim());
    }

    public boolean getAttrAsBoolean(String name, boolean defaultValue) {
        String value = getAttrAsString(name, null);
        return value == null ? defaultValue : Boolean.valueOf(value.trim()).booleanValue();
    }

    /**
     * A colour is written as its ARGB integer; an empty attribute is no colour.
     */
    public Color getAttrAsColor(String name, Color defaultValue) {
        String value = getAttrAsString(name, null);
        return value == null || value.trim().length() == 0 ? defaultValue : new Color((int) Long.parseLong(value.trim()), true);
    }

    /**
     * @return the version of the program that wrote the document, from its root's releaseVersion attribute;
     * a document without one is of the current version
     */
    public XMLVersion getXMLVersion() {
        return XMLVersion.valueOf(current.getOwnerDocument().getDocumentElement().getAttribute("releaseVersion"));
    }
}
