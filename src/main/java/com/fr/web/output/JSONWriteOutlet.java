/*
 * Builds the JSON sent to the browser for a write-mode report page: the session ID, a content
 * object and, when settings define one, a background style. The content holds row heights, column
 * widths, row and column counts, the frozen cell position, per-row cell data and, for paged cases,
 * the first real row. Cells are serialized by one JSONCellOutlet, set up once with a fixed list of
 * build actions and reused for every cell. For each cell it is given the cell's spanned size, then
 * reset to that cell, then asked for its output.
 */
package com.fr.web.output;

import com.fr.base.DynamicNumberList;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.stable.ColumnRow;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;
import com.fr.web.core.reportcase.WebReportCase;
import com.fr.web.core.reportcase.WebWriteByPageReportCase;
import com.fr.web.output.adapter.StyleTagAdapter;
import com.fr.web.output.exception.OutputException;
import com.fr.web.output.json.cell.CellBuildAction;
import com.fr.web.output.json.cell.CellColRowBuildAction;
import com.fr.web.output.json.cell.CellNameHyperlinkGroupBuildAction;
import com.fr.web.output.json.cell.CellStyleBuildAction;
import com.fr.web.output.json.cell.JSONCellOutlet;
import com.fr.write.web.output.json.cell.CellWidgetBuildAction;
import com.fr.write.web.output.json.cell.WriteCellValueBuildAction;

import java.awt.Dimension;
import java.util.Iterator;

@SuppressWarnings("unchecked")
public class JSONWriteOutlet extends AbstractOutlet<JSONObject> {


    private WebReportCase reportCase;

    private Repository repository;
    
    private ColumnRow frozenColumnRow;

    private ReportSettingsProvider reportSettings;
    
    /**
     * Created at field initialisation, before the constructor body runs, so the constructor can
     * hand it the repository; the same instance serves every cell.
     */
    private JSONCellOutlet cellOutlet = createWriteJSONCellOutlet();

    public JSONWriteOutlet(WebReportCase reportCase, Repository repository, ColumnRow frozenColumnRow,  ReportSettingsProvider reportSettings){

		this.reportCase = reportCase;

		this.repository = repository;
		
		this.frozenColumnRow = frozenColumnRow;
		
		this.reportSettings = reportSettings;
		
		this.cellOutlet.setRepository(repository);
	}

    @Override
    public  JSONObject out() throws Exception {
        JSONObject widgetJSON = new JSONObject();
        widgetJSON.put("sessionID", repository.getSessionID());
        widgetJSON.put("content", writeContent(reportCase));
        // The background key is written only when settings exist and define a background.
        if(reportSettings != null && reportSettings.getBackground() != null) {
            widgetJSON.put("background", createBackground());
        }
        return widgetJSON;
    }

    
    private JSONObject writeContent(WebReportCase wrc) throws OutputException, JSONException {
    	//填充内容		
    	JSONObject contentJSON = new JSONObject();

    	//行高，列宽
    	fillRowHeightAndColWidth(wrc, contentJSON);
    	//行，列的数量
    	fillRowAndColCount(wrc, contentJSON);

    	//冻结格的行列
    	fillFrozenInfo(contentJSON);

    	//内容细节
    	contentJSON.put("cellData", detail(wrc));

    	// realStartRow is added only for paged write cases, taken from the page's start row.
    	if(reportCase instanceof WebWriteByPageReportCase){
    	    contentJSON.put("realStartRow", ((WebWriteByPageReportCase)reportCase).getPageStartRow());
    	}

    	return contentJSON;
	}
    
    private void fillFrozenInfo(JSONObject targetJSON) throws JSONException {
        // Both frozen keys are left out when no frozen cell is given.
        if(frozenColumnRow != null) {
            targetJSON.put("frozenColumn", frozenColumnRow.getColumn());
            targetJSON.put("frozenRow", frozenColumnRow.getRow());
        }
    }
    
    /**
     * Produces {"rows": [...]} with one {row, cells} object per row index from 0 to rowCount-1; a
     * case with no rows gives an empty array.
     */
    public JSONObject detail(WebReportCase wrc) throws OutputException, JSONException{
    	JSONObject detailJSON = new JSONObject();
		JSONArray jsonRowArray = new JSONArray();

		int rowCount = wrc.getRowCount();

    	for(int i = 0; i < rowCount; i++) {
    		jsonRowArray.put(rowOutput(wrc, i));
    	}
    	
    	detailJSON.put("rows", jsonRowArray);
    	
    	return detailJSON;
    }
    
	private void fillRowHeightAndColWidth(WebReportCase wrc, JSONObject contentJSON) throws JSONException {
		contentJSON.put("rowHeight", getPixJsonArray(wrc.getRowHeightDynamicPixList()));
		contentJSON.put("colWidth", getPixJsonArray(wrc.getColumnWidthDynamicPixList()));
	}
	
    private void fillRowAndColCount(WebReportCase wrc, JSONObject contentJSON) throws JSONException {
		contentJSON.put("rowCount", wrc.getRowCount());
		contentJSON.put("colCount", wrc.getColumnCount());
	}

	/**
	 * Copies each number in order into a JSON array; it serves both row heights and column widths.
	 */
	private JSONArray getPixJsonArray(DynamicNumberList heightPixList) {
		JSONArray heightJSONArray = new JSONArray();
		
		for(int i = 0; i < heightPixList.size(); i++) {
			Number height = heightPixList.get(i);
			
			heightJSONArray.put(height);
		}
		
		return heightJSONArray;
	}

	private JSONObject rowOutput(WebReportCase wrc, int row) throws OutputException, JSONException {
    	Iterator rowIterator = wrc.getRow(row);
    	JSONObject jsonRowObject = new JSONObject();
    	
    	jsonRowObject.put("row", row);
    	
    	JSONArray jsonCellArray = new JSONArray();
    	while(rowIterator.hasNext()) {
    		CellElement ce = (CellElement) rowIterator.next();

    		// The size covers the whole merged area: a cell at column 2 with column span 3 gets
    		// the combined width of columns 2 to 4, and likewise for rows.
    		int colSpanWidth = wrc.getColumnWidth(ce.getColumn(), ce.getColumnSpan());
    		int rowSpanHeight = wrc.getRowPixHeight(ce.getRow(), ce.getRowSpan());
    		
    		Dimension d = new Dimension(colSpanWidth, rowSpanHeight);
    		// The size must be set before resetCell and out() must follow at once, because the
    		// shared outlet's state is overwritten by the next cell.
    		cellOutlet.setCellDimension(d);
    		cellOutlet.resetCell(ce);
    	
    		jsonCellArray.put(cellOutlet.out());
    	}

    	jsonRowObject.put("cells", jsonCellArray);
    	
    	return jsonRowObject;
    }
    
    private JSONObject createBackground() throws JSONException {
        // Sizes are clamped to at least 1px, so an empty case still yields a 1x1 area for the
        // background.
        int width = Math.max(reportCase.getColWidth(), 1);
        int height = Math.max(reportCase.getRowHeight(), 1);
        StyleTagAdapter bgTag = new StyleTagAdapter();
        BaseHTMLWriterUtils.writeBackground(bgTag, reportSettings.getBackground(), new Dimension(width,height), false, repository);
        return bgTag.getStyleJson();
    }
    
    private JSONCellOutlet createWriteJSONCellOutlet() {
    	JSONCellOutlet cellOutlet = new JSONCellOutlet();
    	
    	// The actions are registered in this order: position, written value, style, name
    	// hyperlinks, widget.
    	CellBuildAction[] actions = new CellBuildAction[] {
    		new CellColRowBuildAction(),
    		new WriteCellValueBuildAction(),
    		new CellStyleBuildAction(),
    		new CellNameHyperlinkGroupBuildAction(),
    		new CellWidgetBuildAction(),
    	};
    	
    	for(CellBuildAction action : actions) {
    		cellOutlet.addCellPutAction(action);
    	}
    	
    	return cellOutlet;
	}
}
