package com.fr.stable.xml;

/**
 * Reads itself from an XML element: once at the element, then once at each child element.
 */
public interface XMLReadable {

    void readXML(XMLableReader reader);
}
