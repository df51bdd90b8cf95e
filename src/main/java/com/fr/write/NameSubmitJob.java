package com.fr.write;

import com.fr.data.DataXmlUtils;
import com.fr.data.SubmitJob;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A named job run after each record is written. Written as {@code <NameSubmitJob name=".."><SubmitJob class="..">
 * ..</SubmitJob></NameSubmitJob>}.
 */
public class NameSubmitJob implements XMLable, Cloneable {

    private String name;
    private SubmitJob submitJob;

    public SubmitJob getSubmitJob() {
        return submitJob;
    }

    public void setSubmitJob(SubmitJob submitJob) {
        this.submitJob = submitJob;
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            name = reader.getAttrAsString("name", null);
        } else if ("SubmitJob".equals(reader.getTagName())) {
            submitJob = DataXmlUtils.readSubmitJob(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("NameSubmitJob").attr("name", name);
        GeneralXMLTools.writeXMLable(writer, submitJob, "SubmitJob");
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
