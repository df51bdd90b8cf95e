package com.fr.stable.xml;

/**
 * Reads itself from XML and writes itself as XML, and can be copied (clone).
 */
public interface XMLable extends XMLReadable, Cloneable {

    void writeXML(XMLPrintWriter writer);
}
