package com.fr.report.cell;

import com.fr.base.Style;
import com.fr.base.present.Present;
import com.fr.form.ui.Widget;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.core.attribute.WriteCellElementAttribute;
import com.fr.report.core.execute.BoxCellElement;
import com.fr.report.core.execute.ExpandBox;
import com.fr.stable.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * A written cell. A cell that belongs to a box takes the style, the GUI attributes, the present and the control
 * of the template cell of its box, unless it was given its own.
 */
public abstract class AbstractWriteCellElement extends AbstractCellElement implements WriteCellElement {

    private Object oriValue = Constants.INIT_NULL;
    private boolean del;
    private boolean colDel;
    private Present present;
    private Object presentValue;
    private Map optionalAttributes;

    protected AbstractWriteCellElement() {
    }

    protected AbstractWriteCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        super(column, row, columnSpan, rowSpan, value);
    }

    private TemplateCellElement templateCell() {
        ExpandBox box = this instanceof BoxCellElement ? ((BoxCellElement) this).getBeFrom() : null;
        return box == null ? null : box.get_ce_from();
    }

    /**
     * @return whether an append added the cell
     */
    public boolean isNewInsert() {
        return false;
    }

    public Style getStyle() {
        Style style = super.getStyle();
        return style == Style.DEFAULT_STYLE && templateCell() != null ? templateCell().getStyle() : style;
    }

    public CellGUIAttr getCellGUIAttr() {
        CellGUIAttr attr = super.getCellGUIAttr();
        return attr == null && templateCell() != null ? templateCell().getCellGUIAttr() : attr;
    }

    public CellExpandAttr getCellExpandAttr() {
        return templateCell() == null ? null : templateCell().getCellExpandAttr();
    }

    public Present getPresent() {
        return present == null && templateCell() != null ? templateCell().getPresent() : present;
    }

    public void setPresent(Present present) {
        this.present = present;
    }

    public void setPresentValue(Object presentValue) {
        this.presentValue = presentValue;
    }

    /**
     * @return the value the present gave, the value itself when it gave none
     */
    public Object getShowValue() {
        return presentValue == null ? getValue() : presentValue;
    }

    /**
     * @return the optional attributes, at first the control of the template cell
     */
    public Map getOptionalAttributes() {
        if (optionalAttributes == null) {
            optionalAttributes = new HashMap();
            if (templateCell() != null && templateCell().getWidget() != null) {
                optionalAttributes.put(WriteCellElementAttribute.WIDGET, templateCell().getWidget());
            }
        }
        return optionalAttributes;
    }

    public Widget getWidget() {
        return (Widget) getOptionalAttributes().get(WriteCellElementAttribute.WIDGET);
    }

    public Object getOriValue() {
        return oriValue;
    }

    public void setOriValue(Object oriValue) {
        this.oriValue = oriValue;
    }

    public boolean isDel() {
        return del;
    }

    public void setDel(boolean del) {
        this.del = del;
    }

    public boolean isColDel() {
        return colDel;
    }

    public void setColDel(boolean colDel) {
        this.colDel = colDel;
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractWriteCellElement cloned = (AbstractWriteCellElement) super.clone();
        cloned.optionalAttributes = optionalAttributes == null ? null : new HashMap(optionalAttributes);
        return cloned;
    }
}
