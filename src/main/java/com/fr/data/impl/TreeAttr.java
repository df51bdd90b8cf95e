package com.fr.data.impl;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * How a tree widget selects and loads: {@code <TreeAttr multiple="false" ajax="true" selectLeafOnly="false"
 * returnFullPath="false"/>}.
 */
public class TreeAttr implements XMLable {

    private boolean multipleSelection;
    private boolean ajax;
    private boolean selectLeafOnly;
    private boolean returnFullPath;

    public TreeAttr() {
    }

    public TreeAttr(boolean multipleSelection) {
        this.multipleSelection = multipleSelection;
    }

    public boolean isMultipleSelection() {
        return multipleSelection;
    }

    public void setMultipleSelection(boolean multipleSelection) {
        this.multipleSelection = multipleSelection;
    }

    /**
     * @return whether the sons of a node are loaded when it is opened
     */
    public boolean isAjax() {
        return ajax;
    }

    public void setAjax(boolean ajax) {
        this.ajax = ajax;
    }

    public boolean isSelectLeafOnly() {
        return selectLeafOnly;
    }

    public void setSelectLeafOnly(boolean selectLeafOnly) {
        this.selectLeafOnly = selectLeafOnly;
    }

    /**
     * @return whether a selected node's value is the path of values from the top
     */
    public boolean isReturnFullPath() {
        return returnFullPath;
    }

    public void setReturnFullPath(boolean returnFullPath) {
        this.returnFullPath = returnFullPath;
    }

    public void readXML(XMLableReader reader) {
        multipleSelection = reader.getAttrAsBoolean("multiple", multipleSelection);
        ajax = reader.getAttrAsBoolean("ajax", ajax);
        selectLeafOnly = reader.getAttrAsBoolean("selectLeafOnly", selectLeafOnly);
        returnFullPath = reader.getAttrAsBoolean("returnFullPath", returnFullPath);
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("TreeAttr").attr("multiple", multipleSelection).attr("ajax", ajax)
                .attr("selectLeafOnly", selectLeafOnly).attr("returnFullPath", returnFullPath).end();
    }

    public boolean equals(Object o) {
        return o instanceof TreeAttr && multipleSelection == ((TreeAttr) o).multipleSelection && ajax == ((TreeAttr) o).ajax
                && selectLeafOnly == ((TreeAttr) o).selectLeafOnly && returnFullPath == ((TreeAttr) o).returnFullPath;
    }
}
