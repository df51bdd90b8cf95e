package com.fr.web.core.reportcase;

import com.fr.base.DynamicNumberList;
import com.fr.base.DynamicUnitList;
import com.fr.report.elementcase.ElementCase;
import com.fr.stable.web.Repository;

/**
 * A whole sheet being filled in, in pixels: all its rows, uncut by pages. The offline page selects no cell when it
 * opens.
 */
public class WebWriteElementReportCase extends PageReportCase {

    public WebWriteElementReportCase(ElementCase ec, Repository repository) {
        super(ec, pixels(ec.getColumnWidthList_DEC(), ec.getColumnCount(), repository.getResolution()),
                pixels(ec.getRowHeightList_DEC(), ec.getRowCount(), repository.getResolution()));
    }

    private static DynamicNumberList pixels(DynamicUnitList units, int count, int resolution) {
        DynamicNumberList list = new DynamicNumberList(count);
        for (int i = 0; i < count; i++) {
            list.set(i, units.get(i).toPixI(resolution));
        }
        return list;
    }
}
