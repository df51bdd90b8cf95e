package com.fr.report.write;

import com.fr.base.Formula;
import com.fr.data.SimpleVerifier;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Map;

/**
 * A verifier whose formula must hold true for each record of the cells it reads, else its message is shown.
 * Written as {@code <Verifier class=".."><Formula>=..</Formula><Message>..</Message></Verifier>}.
 */
public class ValueVerifier extends SimpleVerifier {

    private Formula formula;
    private Map sheetColumnRowMap;

    public Formula getFormula() {
        return formula;
    }

    /**
     * @param sheetColumnRowMap the cells of other sheets the formula read, by the index of their sheet
     */
    public void setSheetColumnRowMap(Map sheetColumnRowMap) {
        this.sheetColumnRowMap = sheetColumnRowMap;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "Formula".equals(reader.getTagName())) {
            formula = new Formula(reader.getElementValue());
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Formula").textNode(formula == null ? null : formula.getContent()).end();
        super.writeXML(writer);
    }
}
