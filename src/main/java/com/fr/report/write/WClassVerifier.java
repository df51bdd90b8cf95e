package com.fr.report.write;

import com.fr.data.Verifier;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A verifier that runs a verifier of the user's class, which adds what fails. Written as
 * {@code <Verifier class=".." className=".."/>}.
 */
public class WClassVerifier implements Verifier {

    private String className;

    public String getMessage() {
        return null;
    }

    public String[] getColumnRows() {
        return new String[0];
    }

    public int getType() {
        return 0;
    }

    public void execute(Calculator calculator) throws Exception {
        ((Verifier) Class.forName(className).newInstance()).execute(calculator);
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            className = reader.getAttrAsString("className", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("className", className);
    }
}
