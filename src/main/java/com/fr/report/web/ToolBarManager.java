package com.fr.report.web;

import com.fr.form.ui.ToolBar;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;

/**
 * A toolbar of a report's page.
 */
public class ToolBarManager {

    private final ToolBar toolBar;

    public ToolBarManager(ToolBar toolBar) {
        this.toolBar = toolBar;
    }

    /**
     * @return the toolbar of an offline filled report's page, before the page adds its own buttons: empty
     */
    public static ToolBarManager createDefaultWriteOfflineToolbar() {
        return new ToolBarManager(new ToolBar());
    }

    public ToolBar getToolBar() {
        return toolBar;
    }

    /**
     * @return {items: [the configuration of each widget]}
     */
    public JSONObject toJSONConfig(Repository repository, Calculator calculator) throws JSONException {
        JSONArray items = new JSONArray();
        for (int i = 0; i < toolBar.getWidgetSize(); i++) {
            items.put(toolBar.getWidget(i).createJSONConfig(repository, calculator));
        }
        return new JSONObject().put("items", items);
    }
}
