package com.fr.report.cell.cellattr;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.SynchronizedStyleList;

/**
 * A cell of a page: a copy of a result cell at its place in the page.
 */
public class PageExportCellElement extends DefaultPageCellElement implements XMLReadable {

    private BrokenCellInfo brokenCellInfo;

    public PageExportCellElement() {
    }

    public PageExportCellElement(CellElement ce, int column, int row, int columnSpan, int rowSpan) {
        super(column, row, columnSpan, rowSpan, ce.getValue());
        setStyle(ce.getStyle());
        setCellGUIAttr(ce.getCellGUIAttr());
        setNameHyperlinkGroup(ce.getNameHyperlinkGroup());
    }

    public void setBrokenCellInfo(BrokenCellInfo brokenCellInfo) {
        this.brokenCellInfo = brokenCellInfo;
    }

    /**
     * Reads the cell as ReportXMLUtils.writeReportPageCellElement writes it.
     */
    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            setColumn(reader.getAttrAsInt("c", 0));
            setRow(reader.getAttrAsInt("r", 0));
            setColumnSpan(reader.getAttrAsInt("cs", 1));
            setRowSpan(reader.getAttrAsInt("rs", 1));
            setStyle(SynchronizedStyleList.getSynchronizedStyleList().getStyle(reader.getAttrAsInt("s", -1)));
        } else if (GeneralXMLTools.OBJECT_TAG.equals(reader.getTagName())) {
            setValue(GeneralXMLTools.readObject(reader));
        }
    }
}
