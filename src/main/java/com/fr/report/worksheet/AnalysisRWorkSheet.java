package com.fr.report.worksheet;

import com.fr.cache.list.IntList;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.core.box.BoxElementBox;
import com.fr.stable.ColumnRow;
import com.fr.web.core.actions.FilterItem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An executed sheet of a report viewed for analysis: each of its cells knows the box of its template cell.
 */
public class AnalysisRWorkSheet extends PageRWorkSheet {

    private final WorkSheet template;
    private final Map<TemplateCellElement, BoxElementBox> boxes = new HashMap<TemplateCellElement, BoxElementBox>();

    public AnalysisRWorkSheet(WorkSheet template, PageRWorkSheet executed) throws CloneNotSupportedException {
        this.template = template;
        cloneWithoutCellCase(executed);
        template.copyReadOnlyAttr(this);
        setCellCase(executed.getCellCase());
        setMappingArrays(executed.getRowMappingArray(), executed.getColumnMappingArray());
        setResultWorkBook(executed.getResultWorkBook());
    }

    /**
     * @return the box of the template cell of the place (column, row) of the sheet
     */
    public BoxElementBox getBEB(int column, int row) {
        return boxOf(template.getTemplateCellElement(getColumnMappingArray()[column], getRowMappingArray()[row]));
    }

    private BoxElementBox boxOf(TemplateCellElement cell) {
        if (cell == null) {
            return new BoxElementBox(null, null, null);
        }
        BoxElementBox box = boxes.get(cell);
        if (box == null) {
            box = new BoxElementBox(cell, parentBox(cell.getCellExpandAttr().getLeftParentColumnRow(), cell),
                    parentBox(cell.getCellExpandAttr().getUpParentColumnRow(), cell));
            boxes.put(cell, box);
        }
        return box;
    }

    private BoxElementBox parentBox(ColumnRow cr, TemplateCellElement cell) {
        TemplateCellElement parent = cr == null ? null : template.getTemplateCellElement(cr.column, cr.row);
        return parent == null || parent == cell ? null : boxOf(parent);
    }

    /**
     * @return for each box that can be filtered, its filter items: a value of its copies each, with the rows of the
     * sheet showing it, all selected
     */
    public Map<BoxElementBox, FilterItem[]> createFilterItems() {
        Map<BoxElementBox, Map<Object, IntList>> values = new LinkedHashMap<BoxElementBox, Map<Object, IntList>>();
        for (Iterator it = cellIterator(); it.hasNext(); ) {
            CellElement cell = (CellElement) it.next();
            BoxElementBox box = getBEB(cell.getColumn(), cell.getRow());
            if (box.getAnalysisType() == 1) {
                if (!values.containsKey(box)) {
                    values.put(box, new LinkedHashMap<Object, IntList>());
                }
                if (!values.get(box).containsKey(cell.getValue())) {
                    values.get(box).put(cell.getValue(), new IntList());
                }
                values.get(box).get(cell.getValue()).add(cell.getRow());
            }
        }
        Map<BoxElementBox, FilterItem[]> items = new HashMap<BoxElementBox, FilterItem[]>();
        for (Map.Entry<BoxElementBox, Map<Object, IntList>> entry : values.entrySet()) {
            FilterItem[] array = new FilterItem[entry.getValue().size()];
            int i = 0;
            for (Map.Entry<Object, IntList> value : entry.getValue().entrySet()) {
                array[i++] = new FilterItem(value.getKey(), value.getValue().toArray(), true);
            }
            items.put(entry.getKey(), array);
        }
        return items;
    }
}
