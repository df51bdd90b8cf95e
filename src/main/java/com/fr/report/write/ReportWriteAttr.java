package com.fr.report.write;

import com.fr.data.SubmitJob;
import com.fr.data.Verifier;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.ReportWriteAttrProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The submitters and verifiers of a sheet of a template. Written as {@code <ReportWriteAttr><Submiter class="..">
 * ..</Submiter><Verifier class="..">..</Verifier></ReportWriteAttr>}.
 */
public class ReportWriteAttr implements ReportWriteAttrProvider, XMLable {

    public static final String XML_TAG = "ReportWriteAttr";

    private final List submiters = new ArrayList();
    private final List verifiers = new ArrayList();

    public int getVerifierCount() {
        return verifiers.size();
    }

    public Verifier getVerifier(int index) {
        return (Verifier) verifiers.get(index);
    }

    public int getSubmiterCount() {
        return submiters.size();
    }

    public SubmitJob getSubmiter(int index) {
        return (SubmitJob) submiters.get(index);
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        XMLable item = "Submiter".equals(reader.getTagName()) || "Verifier".equals(reader.getTagName())
                ? GeneralXMLTools.readXMLable(reader) : null;
        if (item instanceof SubmitJob) {
            submiters.add(item);
        } else if (item instanceof Verifier) {
            verifiers.add(item);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (int i = 0; i < submiters.size(); i++) {
            GeneralXMLTools.writeXMLable(writer, (XMLable) submiters.get(i), "Submiter");
        }
        for (int i = 0; i < verifiers.size(); i++) {
            GeneralXMLTools.writeXMLable(writer, (XMLable) verifiers.get(i), "Verifier");
        }
        writer.end();
    }
}
