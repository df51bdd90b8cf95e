package com.fr.report.web.button.write;

import com.fr.form.ui.Widget;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A button in a written cell that appends count copies of the record of its fix cell, the template cell whose
 * copy in the button's record the copies follow. Written as {@code <Widget class=".." fixCell="A3" count="1"/>}.
 */
public class AppendRowButton extends Widget {

    private ColumnRow fixCell;
    private int count = 1;

    public ColumnRow getFixCell() {
        return fixCell;
    }

    public int getCount() {
        return count;
    }

    public JSONObject createJSONConfig(Repository repository, Calculator calculator) throws JSONException {
        return new JSONObject().put("type", "append").put("count", count);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (!reader.isChildNode()) {
            String cell = reader.getAttrAsString("fixCell", null);
            fixCell = cell == null ? null : ColumnRow.valueOf(cell);
            count = reader.getAttrAsInt("count", 1);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (fixCell != null) {
            writer.attr("fixCell", fixCell.toString());
        }
        writer.attr("count", count);
    }
}
