package com.fr.report.elementcase;

import com.fr.base.DynamicUnitList;
import com.fr.page.ReportPageAttrProvider;
import com.fr.page.stable.ReportPageAttr;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cellcase.CellCase;
import com.fr.report.cellcase.DefaultCellCase;
import com.fr.report.core.PaintUtils;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UNITConstants;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A grid of cells with its column widths, row heights, floating elements and page attributes.
 * Written as ColumnWidth and RowHeight elements (comma-joined FU, empty for the default),
 * ReportPageAttr and CellElementList.
 */
public abstract class AbstractElementCase implements ElementCase, XMLable, Serializable, Cloneable {

    private CellCase cellCase = new DefaultCellCase();
    private DynamicUnitList columnWidthList = new DynamicUnitList(UNITConstants.DEFAULT_COL_WIDTH, 0);
    private DynamicUnitList rowHeightList = new DynamicUnitList(UNITConstants.DEFAULT_ROW_HEIGHT, 0);
    private List<FloatElement> floatElementList = new ArrayList<FloatElement>();
    private ReportPageAttrProvider reportPageAttr;

    public CellCase getCellCase() {
        return cellCase;
    }

    /**
     * Gives the grid the cells of another case, as the execution of a sheet lays them out.
     */
    public void setCellCase(CellCase cellCase) {
        this.cellCase = cellCase;
    }

    public Iterator cellIterator() {
        return cellCase.cellIterator();
    }

    public Iterator getRow(int row) {
        return cellCase.getRow(row);
    }

    public Iterator getColumn(int column) {
        List<CellElement> cells = new ArrayList<CellElement>();
        for (Iterator it = cellIterator(); it.hasNext(); ) {
            CellElement cell = (CellElement) it.next();
            if (cell.getColumn() == column) {
                cells.add(cell);
            }
        }
        return cells.iterator();
    }

    public int getColumnCount() {
        return cellCase.getColumnCount();
    }

    public int getRowCount() {
        return cellCase.getRowCount();
    }

    public CellElement getCellElement(int column, int row) {
        return cellCase.get(column, row);
    }

    public Object getCellValue(int column, int row) {
        CellElement cell = getCellElement(column, row);
        return cell == null ? null : cell.getValue();
    }

    public Iterator intersect(int column, int row, int width, int height) {
        return cellCase.intersect(column, row, width, height);
    }

    public void addCellElement(CellElement cell) {
        addCellElement(cell, true);
    }

    public void addCellElement(CellElement cell, boolean replace) {
        cellCase.add(cell, replace);
    }

    public CellElement removeCellElement(int column, int row) {
        return cellCase.remove(column, row);
    }

    /**
     * @return whether the cell was in the grid
     */
    public boolean removeCellElement(CellElement cell) {
        return removeCellElement(cell.getColumn(), cell.getRow()) != null;
    }

    public FU getColumnWidth(int column) {
        return FU.getInstance(columnWidthList.get(column).toFU());
    }

    public void setColumnWidth(int column, UNIT width) {
        columnWidthList.set(column, width);
    }

    public FU getRowHeight(int row) {
        return FU.getInstance(rowHeightList.get(row).toFU());
    }

    public void setRowHeight(int row, UNIT height) {
        rowHeightList.set(row, height);
    }

    public DynamicUnitList getColumnWidthList_DEC() {
        return columnWidthList;
    }

    public DynamicUnitList getRowHeightList_DEC() {
        return rowHeightList;
    }

    public Iterator floatIterator() {
        return floatElementList.iterator();
    }

    public void addFloatElement(FloatElement floatElement) {
        floatElementList.add(floatElement);
    }

    public ReportPageAttrProvider getReportPageAttr() {
        return reportPageAttr;
    }

    public void setReportPageAttr(ReportPageAttrProvider reportPageAttr) {
        this.reportPageAttr = reportPageAttr;
    }

    public void shrinkTOFitRowHeightForCellElement(CellElement cellElement) {
        int resolution = 96;
        UNIT width = columnWidthList.getRangeValue(cellElement.getColumn(), cellElement.getColumn() + cellElement.getColumnSpan());
        UNIT preferred = PaintUtils.getPreferredHeight(cellElement, width, resolution);
        int lastRow = cellElement.getRow() + cellElement.getRowSpan() - 1;
        UNIT height = rowHeightList.getRangeValue(cellElement.getRow(), lastRow + 1);
        if (preferred.toFU() > height.toFU()) {
            rowHeightList.set(lastRow, FU.getInstance(rowHeightList.get(lastRow).toFU() + preferred.toFU() - height.toFU()));
        }
    }

    public void shrinkTOFitColumnWidthForCellElement(CellElement cellElement) {
        UNIT preferred = PaintUtils.getPreferredWidth(cellElement,
                rowHeightList.getRangeValue(cellElement.getRow(), cellElement.getRow() + cellElement.getRowSpan()));
        int lastColumn = cellElement.getColumn() + cellElement.getColumnSpan() - 1;
        UNIT width = columnWidthList.getRangeValue(cellElement.getColumn(), lastColumn + 1);
        if (preferred.toFU() > width.toFU()) {
            columnWidthList.set(lastColumn, FU.getInstance(columnWidthList.get(lastColumn).toFU() + preferred.toFU() - width.toFU()));
        }
    }

    /**
     * Copies the column widths, row heights and page attributes of another grid, without its cells.
     */
    public void cloneWithoutCellCase(AbstractElementCase elementCase) throws CloneNotSupportedException {
        this.columnWidthList = (DynamicUnitList) elementCase.columnWidthList.clone();
        this.rowHeightList = (DynamicUnitList) elementCase.rowHeightList.clone();
        this.reportPageAttr = elementCase.reportPageAttr;
    }

    /**
     * @return a new empty cell for the grid
     */
    protected abstract CellElement createDefaultCellElementCase();

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("ColumnWidth".equals(tagName)) {
            readUnitList(reader.getElementValue(), columnWidthList);
        } else if ("RowHeight".equals(tagName)) {
            readUnitList(reader.getElementValue(), rowHeightList);
        } else if (ReportPageAttr.XML_TAG.equals(tagName)) {
            ReportPageAttr attr = new ReportPageAttr();
            reader.readXMLObject(attr);
            reportPageAttr = attr;
        } else if ("CellElementList".equals(tagName)) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode()) {
                        CellElement cell = createDefaultCellElementCase();
                        r.readXMLObject((XMLReadable) cell);
                        addCellElement(cell, false);
                    }
                }
            });
        }
    }

    private static void readUnitList(String text, DynamicUnitList list) {
        if (text == null) {
            return;
        }
        String[] values = text.split(",");
        for (int i = 0; i < values.length; i++) {
            if (values[i].trim().length() > 0) {
                list.set(i, FU.getInstance(Long.parseLong(values[i].trim())));
            }
        }
    }

    private static String writeUnitList(DynamicUnitList list, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(list.get(i).toFU());
        }
        return sb.toString();
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ColumnWidth").textNode(writeUnitList(columnWidthList, Math.max(getColumnCount(), columnWidthList.size()))).end();
        writer.startTAG("RowHeight").textNode(writeUnitList(rowHeightList, Math.max(getRowCount(), rowHeightList.size()))).end();
        if (reportPageAttr instanceof XMLable) {
            ((XMLable) reportPageAttr).writeXML(writer);
        }
        writer.startTAG("CellElementList");
        for (Iterator it = cellIterator(); it.hasNext(); ) {
            ((XMLable) it.next()).writeXML(writer);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractElementCase cloned = (AbstractElementCase) super.clone();
        cloned.cellCase = new DefaultCellCase();
        for (Iterator it = cellIterator(); it.hasNext(); ) {
            cloned.cellCase.add((CellElement) ((CellElement) it.next()).clone(), true);
        }
        cloned.columnWidthList = (DynamicUnitList) columnWidthList.clone();
        cloned.rowHeightList = (DynamicUnitList) rowHeightList.clone();
        cloned.floatElementList = new ArrayList<FloatElement>();
        for (int i = 0; i < floatElementList.size(); i++) {
            cloned.floatElementList.add((FloatElement) floatElementList.get(i).clone());
        }
        return cloned;
    }
}
