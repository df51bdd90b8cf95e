package com.fr.form.data;

import com.fr.general.FArray;

import java.util.Arrays;
import java.util.List;

/**
 * The filter of a tree: texts separated by ";", each a path of texts separated by ","; the text of a layer below the
 * last of its path is the last.
 */
public class FilterTreeComboData {

    private FilterTreeComboData() {
    }

    /**
     * Adds the paths of the filter text to the list (one empty path, which every node passes, for none).
     */
    public static void createFilterArrayList(String text, List filterArrayList) {
        String[] filters = (text == null ? "" : text).split(";");
        for (int i = 0; i < filters.length; i++) {
            filterArrayList.add(filters[i].split(","));
        }
    }

    /**
     * @return whether the node of the layer passes the path: its value or its text holds the path's text of the layer
     */
    public static boolean fixFilterValueOrText(String[] filter, String value, String text, int layer) {
        String part = filter.length == 0 ? "" : filter[Math.min(layer, filter.length - 1)];
        return indexOfIgnoreCase(value, part) || indexOfIgnoreCase(text, part);
    }

    public static boolean indexOfIgnoreCase(String src, String text) {
        return text == null || src.toUpperCase().indexOf(text.toUpperCase()) > -1;
    }

    /**
     * Fills valueList with the values chosen (an array, an FArray, or texts separated by ";" or ","), and filterList
     * with the paths of the filter.
     */
    public static void createArrayList(Object newValue, List valueList, String filter, List filterList) {
        if (newValue instanceof Object[]) {
            valueList.addAll(Arrays.asList((Object[]) newValue));
        } else if (newValue instanceof FArray) {
            valueList.addAll(((FArray) newValue).toList());
        } else if (newValue != null) {
            valueList.addAll(Arrays.asList(newValue.toString().split("[;,]")));
        }
        createFilterArrayList(filter, filterList);
    }

    /**
     * Says of the node of the id whether it is shown (result[0]: it passes a path of the filter, or it is chosen)
     * and whether the nodes above it open to show it (result[1]: likewise).
     */
    public static void checkItem(String id, String value, String key, String filter, List filterList, Object newValue, List valueList, boolean[] result) {
        boolean passes = false;
        for (int i = 0; i < filterList.size() && !passes; i++) {
            String[] path = (String[]) filterList.get(i);
            passes = fixFilterValueOrText(path, key, value, path.length - 1);
        }
        result[0] = (filter != null && filter.length() > 0 && passes) || valueList.contains(key);
        result[1] = result[0];
    }
}
