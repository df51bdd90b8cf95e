package com.fr.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The mail settings of the server, {@code <EmailManager fromEmailAddress=".."/>} in config.xml.
 */
public class EmailManager implements XMLable {

    public static final String XML_TAG = "EmailManager";

    private String fromEmailAddress;

    /**
     * @return the address the server's mails are sent from
     */
    public String getFromEmailAddress() {
        return fromEmailAddress;
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            fromEmailAddress = reader.getAttrAsString("fromEmailAddress", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("fromEmailAddress", fromEmailAddress).end();
    }
}
