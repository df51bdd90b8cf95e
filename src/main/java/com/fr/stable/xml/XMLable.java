package com.fr.stable.xml;

/**
 * Reads itself from XML and writes itself as XML.
 */
public interface XMLable extends XMLReadable {

    void writeXML(XMLPrintWriter writer);
}
