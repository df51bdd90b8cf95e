package com.fr.report.cell.cellattr.core.group;

import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups rows by their value. divideMode 0: equal values form one group, in the order they first appear;
 * 1: every row is a group (a list); 2: neighbouring equal values form a group.
 */
public class FunctionGrouper extends RecordGrouper {

    private int divideMode = 0;
    private boolean custom = false;

    public int getDivideMode() {
        return divideMode;
    }

    public void setDivideMode(int divideMode) {
        this.divideMode = divideMode;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public Group[] group(DataModel model, int column, int[] rows, Calculator calculator) {
        int[] all = allRows(model, rows);
        List<Group> groups = new ArrayList<Group>();
        if (divideMode == 1) {
            for (int i = 0; i < all.length; i++) {
                groups.add(new Group(valueAt(model, all[i], column), new int[]{all[i]}));
            }
        } else if (divideMode == 2) {
            List<Integer> current = null;
            Object currentValue = null;
            for (int i = 0; i < all.length; i++) {
                Object value = valueAt(model, all[i], column);
                if (current == null || !ComparatorUtils.equals(value, currentValue)) {
                    addGroup(groups, currentValue, current);
                    current = new ArrayList<Integer>();
                    currentValue = value;
                }
                current.add(Integer.valueOf(all[i]));
            }
            addGroup(groups, currentValue, current);
        } else {
            Map<Object, List<Integer>> byValue = new LinkedHashMap<Object, List<Integer>>();
            for (int i = 0; i < all.length; i++) {
                Object value = valueAt(model, all[i], column);
                List<Integer> list = byValue.get(value);
                if (list == null) {
                    list = new ArrayList<Integer>();
                    byValue.put(value, list);
                }
                list.add(Integer.valueOf(all[i]));
            }
            for (Map.Entry<Object, List<Integer>> entry : byValue.entrySet()) {
                addGroup(groups, entry.getKey(), entry.getValue());
            }
        }
        return groups.toArray(new Group[groups.size()]);
    }

    private static void addGroup(List<Group> groups, Object value, List<Integer> rows) {
        if (rows == null) {
            return;
        }
        int[] array = new int[rows.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = rows.get(i).intValue();
        }
        groups.add(new Group(value, array));
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            divideMode = reader.getAttrAsInt("divideMode", 0);
            custom = reader.getAttrAsBoolean("custom", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Attr").attr("divideMode", divideMode).attr("custom", custom).end();
    }

    public boolean equals(Object o) {
        return o instanceof FunctionGrouper && o.getClass() == getClass()
                && ((FunctionGrouper) o).divideMode == divideMode && ((FunctionGrouper) o).custom == custom;
    }

    public int hashCode() {
        return divideMode;
    }
}
