package com.fr.base;

import antlr.ANTLRException;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.stable.ColumnRow;
import com.fr.stable.ColumnRowRelated;
import com.fr.stable.FCloneable;
import com.fr.stable.FormulaProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.CalculatorUtils;

/**
 * A formula value of a cell or a setting. Its content is kept with a leading "=", whether it was
 * given with one or not; the result is that of its last evaluation, null before.
 */
public class Formula implements FormulaProvider, ColumnRowRelated, FCloneable {

    private String content;
    private Object result;

    public Formula() {
        this("");
    }

    public Formula(String content) {
        setContent(content);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content == null || !content.startsWith("=") ? "=" + (content == null ? "" : content) : content;
    }

    public String getPureContent() {
        return content.substring(1);
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    /**
     * @return whether a copy of the formula, not its value, goes into a row appended to a filled report: it does
     */
    public boolean isReserveOnWriteOrAnaly() {
        return true;
    }

    /**
     * @return the cells the formula reads, none when it can't be read
     */
    public ColumnRow[] getRelatedColumnRows() {
        try {
            return CalculatorUtils.relatedColumnRowArray(content);
        } catch (ANTLRException e) {
            return new ColumnRow[0];
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return content;
    }

    /**
     * @return whether the formula is written into exports as a formula: templates mark none, so its result is
     */
    public boolean isReserveInResult() {
        return false;
    }

    /**
     * Rewrites the cell references of the content after a change of the columns or rows.
     */
    public void modColumnRow(MOD_COLUMN_ROW mod) {
        mod.mod_object(this);
    }

    /**
     * @return the names of the parameters the content depends on
     */
    public String[] dependence(CalculatorProvider calculator) {
        return BaseScriptUtils.getDependenceByFormula(getPureContent());
    }

    /**
     * Two formulas are equal when their contents are.
     */
    public boolean equals(Object o) {
        return o instanceof Formula && ComparatorUtils.equals(content, ((Formula) o).content);
    }

    public int hashCode() {
        return content.hashCode();
    }
}
