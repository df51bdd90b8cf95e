package com.fr.report.core.box;

import com.fr.base.Formula;
import com.fr.report.cell.TemplateCellElement;
import com.fr.stable.ColumnRow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What a cell of a written sheet knows of its box: the box it came from, the boxes of its sons, its place in the
 * sheet and among the copies of its box.
 */
public class BoxCore implements Cloneable, Serializable {

    private BE beFrom;
    private List leftSonBes = new ArrayList();
    private List upSonBes = new ArrayList();
    private int column;
    private int row;
    private int columnSpan = 1;
    private int rowSpan = 1;
    private int resultIndex;

    public BoxCore(BE beFrom) {
        this.beFrom = beFrom;
    }

    public BE getBeFrom() {
        return beFrom;
    }

    public void setBeFrom(BE beFrom) {
        this.beFrom = beFrom;
    }

    public void addLeftSonBe(BE be) {
        leftSonBes.add(be);
    }

    public List getLeftSonBes() {
        return leftSonBes;
    }

    public void setLeftSonBe(List leftSonBes) {
        this.leftSonBes = leftSonBes;
    }

    public void addUpSonBe(BE be) {
        upSonBes.add(be);
    }

    public List getUpSonBes() {
        return upSonBes;
    }

    public PE getLeftPE() {
        return beFrom == null ? null : (PE) beFrom.getLeftPE();
    }

    public PE getUpPE() {
        return beFrom == null ? null : (PE) beFrom.getUpPE();
    }

    /**
     * @return the place of the template cell, null when the cell has no box yet
     */
    public ColumnRow getColumnRowFrom() {
        TemplateCellElement cell = beFrom == null ? null : beFrom.get_ce_from();
        return cell == null ? null : ColumnRow.valueOf(cell.getColumn(), cell.getRow());
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumnSpan() {
        return columnSpan;
    }

    public void setColumnSpan(int columnSpan) {
        this.columnSpan = columnSpan;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    public void markResultIndex(int resultIndex) {
        this.resultIndex = resultIndex;
    }

    public int getResultIndex() {
        return resultIndex;
    }

    /**
     * @return the formula of the template cell, null when it holds none
     */
    public Object getBoxValueFormula() {
        TemplateCellElement cell = beFrom == null ? null : beFrom.get_ce_from();
        return cell != null && cell.getValue() instanceof Formula ? cell.getValue() : null;
    }

    public Object clone() throws CloneNotSupportedException {
        BoxCore cloned = (BoxCore) super.clone();
        cloned.leftSonBes = new ArrayList(leftSonBes);
        cloned.upSonBes = new ArrayList(upSonBes);
        return cloned;
    }
}
