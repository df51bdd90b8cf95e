package com.fr.report.cell.cellattr;

import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * How a cell expands: its direction (0 down, 1 right, 2 none) and its left and up parent cells.
 * A default parent is worked out from the cells around (SheetUtils.calculateDefaultParent).
 */
public class CellExpandAttr implements XMLable, Cloneable, Serializable {

    public static final String XML_TAG = "Expand";

    private byte direction = 0;
    private ColumnRow leftParentColumnRow;
    private ColumnRow upParentColumnRow;
    private boolean leftParentDefault = true;
    private boolean upParentDefault = true;

    public byte getDirection() {
        return direction;
    }

    public void setDirection(byte direction) {
        this.direction = direction;
    }

    public ColumnRow getLeftParentColumnRow() {
        return leftParentColumnRow;
    }

    public void setLeftParentColumnRow(ColumnRow leftParentColumnRow) {
        this.leftParentColumnRow = leftParentColumnRow;
    }

    public ColumnRow getUpParentColumnRow() {
        return upParentColumnRow;
    }

    public void setUpParentColumnRow(ColumnRow upParentColumnRow) {
        this.upParentColumnRow = upParentColumnRow;
    }

    public boolean isLeftParentDefault() {
        return leftParentDefault;
    }

    public boolean isUpParentDefault() {
        return upParentDefault;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            return;
        }
        direction = (byte) reader.getAttrAsInt("dir", 0);
        String left = reader.getAttrAsString("leftParent", null);
        if (left != null) {
            leftParentDefault = false;
            leftParentColumnRow = left.length() == 0 ? null : ColumnRow.valueOf(left);
        }
        String up = reader.getAttrAsString("upParent", null);
        if (up != null) {
            upParentDefault = false;
            upParentColumnRow = up.length() == 0 ? null : ColumnRow.valueOf(up);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("dir", direction);
        if (!leftParentDefault) {
            writer.attr("leftParent", leftParentColumnRow == null ? "" : leftParentColumnRow.toString());
        }
        if (!upParentDefault) {
            writer.attr("upParent", upParentColumnRow == null ? "" : upParentColumnRow.toString());
        }
        writer.end();
    }
}
