package com.fr.adhoc.report.core;

import com.fr.base.Formula;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.ColumnRow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A column a crossed ad-hoc report adds right of a cell of its cross: {"name", "formula", "percent": shown as a
 * percentage, "needparse": its summary row takes the formula too (else the sum of the column), "addcolumns":
 * the columns added right of it}. The formula names the cells of its row in braces, by their keys:
 * {@code {AMOUNT-:-col}/{AMOUNT-:-sum}} is the value of a row's AMOUNT cell over its total. A report keeps the
 * columns added to a cell as one of these named by the cell's key.
 */
public class ADHOCAddColumn extends SimpleADHOCColumn {

    private static final Pattern CELL = Pattern.compile("\\{([^}]+)\\}");

    private String formula = "";
    private boolean percentFormat;
    private boolean needParse;
    private List<ADHOCAddColumn> addColumns = new ArrayList<ADHOCAddColumn>();

    /**
     * @return the columns added right of this one, in order
     */
    public Iterator iterator() {
        return addColumns.iterator();
    }

    /**
     * @return the number of columns added right of this one, theirs counted in
     */
    public int getAddColumns() {
        int count = addColumns.size();
        for (int i = 0; i < addColumns.size(); i++) {
            count += addColumns.get(i).getAddColumns();
        }
        return count;
    }

    public boolean isPercentFormat() {
        return percentFormat;
    }

    public boolean isNeedParse() {
        return needParse;
    }

    /**
     * @param addedCellMap the column of each cell key of the report
     * @return the formula with the cells it names in the row
     */
    public Formula getFormula(Map addedCellMap, int row) {
        Matcher matcher = CELL.matcher(formula);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            Object column = addedCellMap.get(matcher.group(1));
            matcher.appendReplacement(sb, column instanceof Integer
                    ? ColumnRow.valueOf(((Integer) column).intValue(), row).toString() : Matcher.quoteReplacement(matcher.group()));
        }
        matcher.appendTail(sb);
        return new Formula(sb.toString());
    }

    /**
     * Puts this column and those added right of it into the map, by name.
     */
    public void register(Map map) {
        map.put(getColumnName(), this);
        for (int i = 0; i < addColumns.size(); i++) {
            addColumns.get(i).register(map);
        }
    }

    public void parseJSON(JSONObject jo) throws Exception {
        super.parseJSON(jo);
        formula = jo.optString("formula", "");
        percentFormat = jo.optBoolean("percent");
        needParse = jo.optBoolean("needparse");
        JSONArray ja = jo.optJSONArray("addcolumns");
        for (int i = 0; ja != null && i < ja.length(); i++) {
            ADHOCAddColumn column = new ADHOCAddColumn();
            column.parseJSON(ja.getJSONObject(i));
            addColumns.add(column);
        }
    }
}
