package com.fr.page;

import com.fr.base.DynamicNumberList;

/**
 * Paints the cells and floating elements of a page.
 */
public interface PagePainterProvider {

    void prepareCell(ClippedPageProvider page, DynamicNumberList columnWidthList, DynamicNumberList rowHeightList, int offsetX, int offsetY);

    void prepareFloat(ClippedPageProvider page, DynamicNumberList columnWidthList, DynamicNumberList rowHeightList, int offsetX, int offsetY);
}
