package com.fr.report.write;

import com.fr.data.SubmitJob;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A submitter that runs a submit job of the user's class. Written as {@code <Submiter class=".."
 * className=".."/>}.
 */
public class WClassSubmiter implements SubmitJob {

    private String className;

    public void doJob(Calculator calculator) throws Exception {
        ((SubmitJob) Class.forName(className).newInstance()).doJob(calculator);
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
