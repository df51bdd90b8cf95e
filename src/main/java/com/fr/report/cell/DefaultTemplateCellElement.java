package com.fr.report.cell;

import com.fr.base.Style;
import com.fr.base.present.Present;
import com.fr.form.ui.Widget;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.CellInsertPolicyAttr;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.SynchronizedStyleList;

/**
 * A cell of a template. Written as
 * {@code <C c="0" r="0" cs="1" rs="1" s="0"><O>value</O><Expand .../><CellGUIAttr .../><Widget class=".."/>
 * <CellInsertPolicy .../></C>},
 * s being the index of its style in the workbook's style list.
 */
public class DefaultTemplateCellElement extends AbstractCellElement implements TemplateCellElement, XMLable {

    public static final String XML_TAG = "C";

    private CellExpandAttr cellExpandAttr;
    private Present present;
    private HighlightGroup highlightGroup;
    private Widget widget;
    private CellInsertPolicyAttr cellInsertPolicyAttr;

    public DefaultTemplateCellElement() {
    }

    public DefaultTemplateCellElement(int column, int row) {
        this(column, row, null);
    }

    public DefaultTemplateCellElement(int column, int row, Object value) {
        this(column, row, 1, 1, value);
    }

    public DefaultTemplateCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        super(column, row, columnSpan, rowSpan, value);
    }

    public CellExpandAttr getCellExpandAttr() {
        if (cellExpandAttr == null) {
            cellExpandAttr = new CellExpandAttr();
        }
        return cellExpandAttr;
    }

    public void setCellExpandAttr(CellExpandAttr cellExpandAttr) {
        this.cellExpandAttr = cellExpandAttr;
    }

    public Present getPresent() {
        return present;
    }

    public HighlightGroup getHighlightGroup() {
        return highlightGroup;
    }

    public void setHighlightGroup(HighlightGroup highlightGroup) {
        this.highlightGroup = highlightGroup;
    }

    public Widget getWidget() {
        return widget;
    }

    public CellInsertPolicyAttr getCellInsertPolicyAttr() {
        return cellInsertPolicyAttr;
    }

    public Object clone() throws CloneNotSupportedException {
        DefaultTemplateCellElement cloned = (DefaultTemplateCellElement) super.clone();
        if (cellExpandAttr != null) {
            cloned.cellExpandAttr = (CellExpandAttr) cellExpandAttr.clone();
        }
        if (cellInsertPolicyAttr != null) {
            cloned.cellInsertPolicyAttr = (CellInsertPolicyAttr) cellInsertPolicyAttr.clone();
        }
        return cloned;
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            setColumn(reader.getAttrAsInt("c", 0));
            setRow(reader.getAttrAsInt("r", 0));
            setColumnSpan(reader.getAttrAsInt("cs", 1));
            setRowSpan(reader.getAttrAsInt("rs", 1));
            int styleIndex = reader.getAttrAsInt("s", -1);
            if (styleIndex >= 0) {
                setStyle(SynchronizedStyleList.getSynchronizedStyleList().getStyle(styleIndex));
            }
            return;
        }
        String tagName = reader.getTagName();
        if (GeneralXMLTools.OBJECT_TAG.equals(tagName)) {
            setValue(GeneralXMLTools.readObject(reader));
        } else if (CellExpandAttr.XML_TAG.equals(tagName)) {
            cellExpandAttr = new CellExpandAttr();
            reader.readXMLObject(cellExpandAttr);
        } else if (CellGUIAttr.XML_TAG.equals(tagName)) {
            CellGUIAttr attr = new CellGUIAttr();
            reader.readXMLObject(attr);
            setCellGUIAttr(attr);
        } else if ("Widget".equals(tagName)) {
            widget = (Widget) GeneralXMLTools.readXMLable(reader);
        } else if (CellInsertPolicyAttr.XML_TAG.equals(tagName)) {
            cellInsertPolicyAttr = new CellInsertPolicyAttr();
            reader.readXMLObject(cellInsertPolicyAttr);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("c", getColumn()).attr("r", getRow());
        if (getColumnSpan() > 1) {
            writer.attr("cs", getColumnSpan());
        }
        if (getRowSpan() > 1) {
            writer.attr("rs", getRowSpan());
        }
        Style style = getStyle();
        if (style != Style.DEFAULT_STYLE) {
            writer.attr("s", SynchronizedStyleList.getSynchronizedStyleList().indexOfStyle(style));
        }
        GeneralXMLTools.writeObject(writer, getValue());
        if (cellExpandAttr != null) {
            cellExpandAttr.writeXML(writer);
        }
        if (getCellGUIAttr() != null) {
            getCellGUIAttr().writeXML(writer);
        }
        GeneralXMLTools.writeXMLable(writer, widget, "Widget");
        if (cellInsertPolicyAttr != null) {
            cellInsertPolicyAttr.writeXML(writer);
        }
        writer.end();
    }
}
