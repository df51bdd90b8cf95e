package com.fr.stable.xml;

/**
 * Writes the pieces that many XML files share.
 */
public class StableXMLUtils {

    private StableXMLUtils() {
    }

    /**
     * Writes a Parameters element holding each parameter; nothing for none.
     */
    public static void writeParameters(XMLPrintWriter writer, XMLable[] parameters) {
        if (parameters == null || parameters.length == 0) {
            return;
        }
        writer.startTAG("Parameters");
        for (int i = 0; i < parameters.length; i++) {
            parameters[i].writeXML(writer);
        }
        writer.end();
    }
}
