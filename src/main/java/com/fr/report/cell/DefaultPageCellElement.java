package com.fr.report.cell;

import com.fr.base.Formula;
import com.fr.base.Style;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.SynchronizedStyleList;

/**
 * A cell of an executed page report. Written as {@code <C c r cs rs s><O>value</O></C>}, a formula by its result.
 */
public class DefaultPageCellElement extends AbstractCellElement implements ResultCellElement, XMLable {

    public DefaultPageCellElement() {
    }

    public DefaultPageCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        super(column, row, columnSpan, rowSpan, value);
    }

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

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("C").attr("c", getColumn()).attr("r", getRow()).attr("cs", getColumnSpan()).attr("rs", getRowSpan());
        if (getStyle() != Style.DEFAULT_STYLE) {
            writer.attr("s", SynchronizedStyleList.getSynchronizedStyleList().indexOfStyle(getStyle()));
        }
        Object value = getValue();
        GeneralXMLTools.writeObject(writer, value instanceof Formula ? ((Formula) value).getResult() : value);
        writer.end();
    }
}
