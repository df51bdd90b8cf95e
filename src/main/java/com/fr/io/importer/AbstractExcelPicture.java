package com.fr.io.importer;

import com.fr.stable.ColumnRow;
import org.apache.poi.ddf.EscherClientAnchorRecord;

/**
 * A picture of an Excel sheet: its bytes and the anchor that places it on the cells.
 */
public abstract class AbstractExcelPicture {

    protected EscherClientAnchorRecord clientAnchor;

    public abstract byte[] getData();

    /**
     * @return the cell of the picture's top left corner, null when it has no anchor
     */
    public ColumnRow getLeftTopColumnRow() {
        return clientAnchor == null ? null : ColumnRow.valueOf(clientAnchor.getCol1(), clientAnchor.getRow1());
    }

    /**
     * @return the cell the picture stands in: that of its top left corner
     */
    public ColumnRow getColumnRow() {
        return getLeftTopColumnRow();
    }
}
