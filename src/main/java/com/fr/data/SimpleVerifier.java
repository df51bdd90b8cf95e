package com.fr.data;

import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A check that has been made: its message, the cells it read and its result, failed unless set otherwise.
 * Written as {@code <Verifier class=".."><Message>..</Message></Verifier>}.
 */
public class SimpleVerifier implements Verifier, Cloneable {

    private String message;
    private String[] columnRows = new String[0];
    private int type = 1;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String[] getColumnRows() {
        return columnRows;
    }

    public void setColumnRows(String[] columnRows) {
        this.columnRows = columnRows;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Checks nothing: the check has been made.
     */
    public void execute(Calculator calculator) throws Exception {
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Message".equals(reader.getTagName())) {
            message = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Message").textNode(message).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
