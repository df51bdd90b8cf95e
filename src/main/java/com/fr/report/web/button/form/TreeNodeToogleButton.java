package com.fr.report.web.button.form;

import com.fr.form.ui.Widget;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A button in a form's cell that folds and unfolds the cells of its tree node's sons. Written as
 * {@code <Widget class=".." sons="A3,A4"/>}.
 */
public class TreeNodeToogleButton extends Widget {

    private ColumnRow[] sons = new ColumnRow[0];

    public ColumnRow[] getSons() {
        return sons;
    }

    public JSONObject createJSONConfig(Repository repository, Calculator calculator) throws JSONException {
        return new JSONObject().put("type", "treenode");
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (!reader.isChildNode()) {
            String[] cells = StringUtils.isBlank(reader.getAttrAsString("sons", null))
                    ? new String[0] : reader.getAttrAsString("sons", null).split(",");
            sons = new ColumnRow[cells.length];
            for (int i = 0; i < cells.length; i++) {
                sons[i] = ColumnRow.valueOf(cells[i].trim());
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (sons.length > 0) {
            writer.attr("sons", sonList());
        }
    }

    /**
     * @return the sons' cells, joined by commas
     */
    public String sonList() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sons.length; i++) {
            sb.append(i == 0 ? "" : ",").append(sons[i]);
        }
        return sb.toString();
    }
}
