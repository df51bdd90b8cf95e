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
 * A button in a written cell that deletes the record of its fix cell. Written as
 * {@code <Widget class=".." fixCell="A3"/>}.
 */
public class DeleteRowButton extends Widget {

    private ColumnRow fixCell;

    public ColumnRow getFixCell() {
        return fixCell;
    }

    public JSONObject createJSONConfig(Repository repository, Calculator calculator) throws JSONException {
        return new JSONObject().put("type", "delete");
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (!reader.isChildNode()) {
            String cell = reader.getAttrAsString("fixCell", null);
            fixCell = cell == null ? null : ColumnRow.valueOf(cell);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (fixCell != null) {
            writer.attr("fixCell", fixCell.toString());
        }
    }
}
