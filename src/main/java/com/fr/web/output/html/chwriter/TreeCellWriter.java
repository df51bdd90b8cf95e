package com.fr.web.output.html.chwriter;

import com.fr.page.ReportSettingsProvider;
import com.fr.report.web.button.form.TreeNodeToogleButton;
import com.fr.stable.web.Repository;

/**
 * Writes cells that may hold the toggle buttons of a tree: a button's td names the cells of its sons.
 */
public abstract class TreeCellWriter extends CellHtmlWriter {

    public TreeCellWriter(Repository repo, int index, ReportSettingsProvider reportSettings) {
        super(repo, index, reportSettings);
    }

    protected boolean hasChild(TreeNodeToogleButton button) {
        return button.getSons().length > 0;
    }

    protected void dealWithTreeNodeSonList(TreeNodeToogleButton button) {
        resTag.attr("sonList", button.sonList());
    }
}
